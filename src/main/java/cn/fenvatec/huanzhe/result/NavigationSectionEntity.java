/*
 * Row for a sectioned list adapter: a header row carries a title, and a body row carries a list of
 * navigation entries.
 */
package cn.fenvatec.huanzhe.result;

import com.chad.library.adapter.base.entity.JSectionEntity;

import java.util.List;

public class NavigationSectionEntity extends JSectionEntity {

    public String title;
    public List<NavigationResult.DataBean.ListBean> beanList;
    private boolean isHeader;

    public NavigationSectionEntity(boolean isHeader, String header) {
        this.title = header;
        this.isHeader = isHeader;
    }

    /**
     * Body constructor: isHeader stays false and title stays null.
     */
    public NavigationSectionEntity(List<NavigationResult.DataBean.ListBean> beanList) {
        this.beanList = beanList;
    }


    @Override
    public boolean isHeader() {
        return isHeader;
    }


}
