package com.dortavia.tourists.repository.bean;

import com.mcxtzhang.indexlib.indexbar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * A header row of the city list. It is not sorted by pinyin: it keeps its place, shows
 * suspensionTag as its floating title and indexBarTag in the index bar.
 */
public class PinHeaderBean extends BaseIndexPinyinBean {

    private List<?> cityList;
    private String suspensionTag;

    public PinHeaderBean(List<?> cityList, String suspensionTag, String indexBarTag) {
        this.cityList = cityList;
        this.suspensionTag = suspensionTag;
        this.setBaseIndexTag(indexBarTag);
    }

    public List<?> getCityList() {
        return cityList;
    }

    @Override
    public String getTarget() {
        return null;
    }

    @Override
    public boolean isNeedToPinyin() {
        return false;
    }

    @Override
    public String getSuspensionTag() {
        return suspensionTag;
    }
}
