/*
 * Response bean for a navigation menu. data is a list of labelled groups, and each group lists
 * entries holding a title, url, order type, two int flags and an anchor key.
 * NavigationSectionEntity can wrap these as section headers (a title) or bodies (a ListBean list).
 */
package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class NavigationResult extends YLResult {

    /**
     * Unlike the other results in this package, data is a list, and it is null when absent.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String label;
        private List<ListBean> list;

        public String getLabel() {
            return label;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String title;
            private String url;
            /**
             * A String here but an int in FindHomeResult's SpecialServiceBean, so the same value
             * needs different comparisons in the two places.
             */
            private String order_type;
            /**
             * Both int flags read 0 when the response leaves them unset.
             */
            private int is_jisu;
            private int need_login;
            private String anchor_point_key;

            public String getAnchor_point_key() {
                return anchor_point_key;
            }

            public void setAnchor_point_key(String anchor_point_key) {
                this.anchor_point_key = anchor_point_key;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getOrder_type() {
                return order_type;
            }

            public int getIs_jisu() {
                return is_jisu;
            }

            public int getNeed_login() {
                return need_login;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setOrder_type(String order_type) {
                this.order_type = order_type;
            }

            public void setIs_jisu(int is_jisu) {
                this.is_jisu = is_jisu;
            }

            public void setNeed_login(int need_login) {
                this.need_login = need_login;
            }
        }
    }
}
