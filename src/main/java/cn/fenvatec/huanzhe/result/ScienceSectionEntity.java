/*
 * Row for a sectioned list: the two-argument constructor makes a header or plain row carrying a
 * title, and the list constructor makes a content row holding DataX items, with isHeader left
 * false and no title.
 */
package cn.fenvatec.huanzhe.result;

import com.chad.library.adapter.base.entity.JSectionEntity;

import java.util.List;

public class ScienceSectionEntity extends JSectionEntity {

    private boolean isHeader;

    public List<ScienceHomeResult.Data.HotSuggestInfo.DataX> beanList;

    public String title;

    public ScienceSectionEntity(boolean isHeader, String header) {
        this.title = header;
        this.isHeader = isHeader;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public ScienceSectionEntity(List<ScienceHomeResult.Data.HotSuggestInfo.DataX> beanList){
        this.beanList=beanList;
    }
}
