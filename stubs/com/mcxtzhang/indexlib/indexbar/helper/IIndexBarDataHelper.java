// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib): turns beans' targets into pinyin and index
// tags, sorts beans, and lists the index letters in use.
package com.mcxtzhang.indexlib.indexbar.helper;

import com.mcxtzhang.indexlib.indexbar.bean.BaseIndexPinyinBean;

import java.util.List;

public interface IIndexBarDataHelper {
    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> datas);

    IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> datas);

    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> datas);

    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indexDatas);
}
