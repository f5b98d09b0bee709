// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib): an item sorted and indexed by the pinyin of
// getTarget() (e.g. a city name); beans returning false from isNeedToPinyin keep the tag they were given.
package com.mcxtzhang.indexlib.indexbar.bean;

public abstract class BaseIndexPinyinBean extends BaseIndexBean {
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public void setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
    }

    /** Whether the pinyin of getTarget() is to be worked out (false for fixed entries such as headers). */
    public boolean isNeedToPinyin() {
        return true;
    }

    /** The text whose pinyin orders and indexes this item. */
    public abstract String getTarget();
}
