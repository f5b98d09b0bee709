// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib): the pinyin work of the index bar, done with the
// served pinyin4j. Each Chinese character becomes its (first) toneless pinyin in upper case, other characters
// are kept upper-cased; a few place names whose first character has several readings are spelt out. The tag
// is the first letter A-Z, or "#" for anything else; sorting puts "#" after Z.
package com.mcxtzhang.indexlib.indexbar.helper;

import com.mcxtzhang.indexlib.indexbar.bean.BaseIndexPinyinBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the pinyin work with pinyin4j, taking only the first reading of each Han character, where
 * the library uses a different converter with no table of fixed place readings; the tags and the
 * sort order ("#" after Z) follow the same pattern.
 */
public class IndexBarDataHelperImpl implements IIndexBarDataHelper {
    /**
     * The fixed readings exist only in this stub. When a text starts with a key, that key's
     * reading replaces the prefix, and only the first matching key in insertion order is used. For
     * example, "重庆市" gives "CHONGQING" followed by "SHI" from pinyin4j.
     */
    private static final Map<String, String> PLACE_READINGS = new LinkedHashMap<>();

    static {
        PLACE_READINGS.put("重庆", "CHONGQING");
        PLACE_READINGS.put("厦门", "XIAMEN");
        PLACE_READINGS.put("成都", "CHENGDU");
        PLACE_READINGS.put("首都", "SHOUDU");
        PLACE_READINGS.put("长", "CHANG");
        PLACE_READINGS.put("蚌埠", "BENGBU");
        PLACE_READINGS.put("六安", "LUAN");
        PLACE_READINGS.put("六盘水", "LIUPANSHUI");
        PLACE_READINGS.put("乐山", "LESHAN");
        PLACE_READINGS.put("台州", "TAIZHOU");
        PLACE_READINGS.put("曾", "ZENG");
        PLACE_READINGS.put("单县", "SHANXIAN");
        PLACE_READINGS.put("大都", "DADU");
    }

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public IndexBarDataHelperImpl() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** The upper-case pinyin of a text. */
    public String toPinyin(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> e : PLACE_READINGS.entrySet()) {
            if (text.startsWith(e.getKey())) {
                sb.append(e.getValue());
                i = e.getKey().length();
                break;
            }
        }
        for (; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception ignored) {
                    readings = null;
                }
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    @Override
    public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null) return this;
        for (BaseIndexPinyinBean bean : datas) {
            if (bean != null && bean.isNeedToPinyin()) {
                bean.setBaseIndexPinyin(toPinyin(bean.getTarget()));
            }
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null) return this;
        for (BaseIndexPinyinBean bean : datas) {
            if (bean != null && bean.isNeedToPinyin()) {
                String pinyin = bean.getBaseIndexPinyin();
                String tag = "#";
                if (pinyin != null && !pinyin.isEmpty()) {
                    char first = pinyin.charAt(0);
                    if (first >= 'A' && first <= 'Z') tag = String.valueOf(first);
                }
                bean.setBaseIndexTag(tag);
            }
        }
        return this;
    }

    @Override
    public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null || datas.isEmpty()) return this;
        convert(datas);
        fillInexTag(datas);
        Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
                // Fixed entries (headers) stay in front, in their own order.
                if (a.isNeedToPinyin() != b.isNeedToPinyin()) return a.isNeedToPinyin() ? 1 : -1;
                if (!a.isNeedToPinyin()) return 0;
                String ta = a.getBaseIndexTag() == null ? "#" : a.getBaseIndexTag();
                String tb = b.getBaseIndexTag() == null ? "#" : b.getBaseIndexTag();
                boolean ha = ta.equals("#");
                boolean hb = tb.equals("#");
                if (ha != hb) return ha ? 1 : -1;
                String pa = a.getBaseIndexPinyin() == null ? "" : a.getBaseIndexPinyin();
                String pb = b.getBaseIndexPinyin() == null ? "" : b.getBaseIndexPinyin();
                return pa.compareTo(pb);
            }
        });
        return this;
    }

    @Override
    public IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indexDatas) {
        if (sourceDatas == null || indexDatas == null) return this;
        for (BaseIndexPinyinBean bean : sourceDatas) {
            String tag = bean == null ? null : bean.getBaseIndexTag();
            if (tag != null && !indexDatas.contains(tag)) indexDatas.add(tag);
        }
        return this;
    }
}
