/*
 * Data bean for a page response whose DataBean holds banners, special services, big special areas,
 * ranks, a rank selection and search-below links. Every nested type is a plain getter and setter
 * holder. The one exception is BannerBean, which adapts its fields to BannerItem. getData()
 * returns the live DataBean with no null substitution, so callers must null-check each level.
 */
package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

import unnamed.BannerItem;

/**
 * 发现页
 */
public class FindHomeResult extends YLResult {


    /**
     * Null when absent from the response. getData hands back this same object, so changes made
     * through its setters show in this result.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Any list may be null if absent, and no getter substitutes an empty list.
     */
    public static class DataBean {
        private List<BannerBean> banner;
        private List<SpecialServiceBean> special_service;
        private List<BigSpecialAreaBean> big_special_area;
        private List<RankBean> rank;
        /**
         * A single object, not a list like the other fields.
         */
        private RankSelectBean rank_select;
        private List<SearchBelowBean> search_below;

        /**
         * Returns the stored list itself, so a caller that adds or removes items changes this
         * bean.
         */
        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<SpecialServiceBean> getSpecial_service() {
            return special_service;
        }

        public List<BigSpecialAreaBean> getBig_special_area() {
            return big_special_area;
        }

        public List<RankBean> getRank() {
            return rank;
        }

        public RankSelectBean getRank_select() {
            return rank_select;
        }

        public List<SearchBelowBean> getSearch_below() {
            return search_below;
        }

        /**
         * Setters store the given reference directly; no copy is made here.
         */
        public void setBanner(List<BannerBean> banner) {
            this.banner = banner;
        }

        public void setSpecial_service(List<SpecialServiceBean> special_service) {
            this.special_service = special_service;
        }

        public void setBig_special_area(List<BigSpecialAreaBean> big_special_area) {
            this.big_special_area = big_special_area;
        }

        public void setRank(List<RankBean> rank) {
            this.rank = rank;
        }

        public void setRank_select(RankSelectBean rank_select) {
            this.rank_select = rank_select;
        }

        public void setSearch_below(List<SearchBelowBean> search_below) {
            this.search_below = search_below;
        }

        /**
         * Adapts to BannerItem: getImageUrl returns litpic, getTargetUrl returns url and
         * getBackColor returns background, each unchanged. Unlike FeedHomeResult.Banner, it adds
         * no https prefix and does not override equals or hashCode, so two beans compare by
         * identity.
         */
        public static class BannerBean implements BannerItem {
            private String id;
            private String title;//标题
            private String litpic;//图片路径
            private String content;
            private String url;
            private String sort;
            private String posttime;
            private String status;
            private String module1_id;
            private String module2_id;
            /**
             * Returned by getBackColor exactly as stored; no colour parsing happens here.
             */
            private String background;
            private String cover;
            /**
             * A String here, but an int in SpecialServiceBean and BigSpecialAreaBean, so checks
             * compare against the string 1 here and the int 1 there.
             */
            private String has_app_header;//1 使用APP内部； 0 使用浏览器打开
            private String weapp_url;

            public String getWeapp_url() {
                return weapp_url;
            }

            public void setWeapp_url(String weapp_url) {
                this.weapp_url = weapp_url;
            }

            public String getBackground() {
                return background;
            }

            public void setBackground(String background) {
                this.background = background;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public String getHas_app_header() {
                return has_app_header;
            }

            public void setHas_app_header(String has_app_header) {
                this.has_app_header = has_app_header;
            }

            @Override
            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getLitpic() {
                return litpic;
            }

            /**
             * The BannerItem methods delegate through getters rather than fields, so a subclass
             * overriding getLitpic, getUrl or getBackground changes what BannerItem consumers see.
             */
            @Override
            public String getImageUrl() {
                return getLitpic();
            }

            public String getContent() {
                return content;
            }

            @Override
            public String getBackColor() {
                return getBackground();
            }

            @Override
            public String getTargetUrl() {
                return getUrl();
            }

            public void setLitpic(String litpic) {
                this.litpic = litpic;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getSort() {
                return sort;
            }

            public void setSort(String sort) {
                this.sort = sort;
            }

            public String getPosttime() {
                return posttime;
            }

            public void setPosttime(String posttime) {
                this.posttime = posttime;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getModule1_id() {
                return module1_id;
            }

            public void setModule1_id(String module1_id) {
                this.module1_id = module1_id;
            }

            public String getModule2_id() {
                return module2_id;
            }

            public void setModule2_id(String module2_id) {
                this.module2_id = module2_id;
            }
        }

        /**
         * Service entry with four int flags: has_app_header, is_jisu, order_type and need_login.
         * Each starts at 0 when the response leaves it unset, so a missing flag reads the same as
         * an explicit 0.
         */
        public static class SpecialServiceBean {
            private String title;
            private String desc;
            private String icon_url;
            private String route_url;
            private String background_color;
            private String anchor_point_key;
            private String top_title;
            private String top_icon;
            /**
             * Int here, while BannerBean's has_app_header is a String.
             */
            private int has_app_header;
            private int is_jisu;
            /**
             * Int here, but NavigationResult's ListBean keeps order_type as a String, so the same
             * value needs different comparisons in the two places.
             */
            private int order_type;
            private int need_login;

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getIcon_url() {
                return icon_url;
            }

            public String getRoute_url() {
                return route_url;
            }

            public String getBackground_color() {
                return background_color;
            }

            public String getAnchor_point_key() {
                return anchor_point_key;
            }

            public String getTop_title() {
                return top_title;
            }

            public String getTop_icon() {
                return top_icon;
            }

            public int getHas_app_header() {
                return has_app_header;
            }

            public int getIs_jisu() {
                return is_jisu;
            }

            public int getOrder_type() {
                return order_type;
            }

            public int getNeed_login() {
                return need_login;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setIcon_url(String icon_url) {
                this.icon_url = icon_url;
            }

            public void setRoute_url(String route_url) {
                this.route_url = route_url;
            }

            public void setBackground_color(String background_color) {
                this.background_color = background_color;
            }

            public void setAnchor_point_key(String anchor_point_key) {
                this.anchor_point_key = anchor_point_key;
            }

            public void setTop_title(String top_title) {
                this.top_title = top_title;
            }

            public void setTop_icon(String top_icon) {
                this.top_icon = top_icon;
            }

            public void setHas_app_header(int has_app_header) {
                this.has_app_header = has_app_header;
            }

            public void setIs_jisu(int is_jisu) {
                this.is_jisu = is_jisu;
            }

            public void setOrder_type(int order_type) {
                this.order_type = order_type;
            }

            public void setNeed_login(int need_login) {
                this.need_login = need_login;
            }
        }

        /**
         * Shares route_url, has_app_header and anchor_point_key with SpecialServiceBean, but has
         * one image instead of icons and colours.
         */
        public static class BigSpecialAreaBean {
            private String title;
            private String route_url;
            private String img_url;
            private int has_app_header;
            private String anchor_point_key;

            public String getTitle() {
                return title;
            }

            public String getRoute_url() {
                return route_url;
            }

            public String getImg_url() {
                return img_url;
            }

            public int getHas_app_header() {
                return has_app_header;
            }

            public String getAnchor_point_key() {
                return anchor_point_key;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setRoute_url(String route_url) {
                this.route_url = route_url;
            }

            public void setImg_url(String img_url) {
                this.img_url = img_url;
            }

            public void setHas_app_header(int has_app_header) {
                this.has_app_header = has_app_header;
            }

            public void setAnchor_point_key(String anchor_point_key) {
                this.anchor_point_key = anchor_point_key;
            }
        }

        /**
         * Stores both url and url_tpl. This class does no substitution on the template.
         */
        public static class RankBean {
            private String title;
            private String desc;
            private String url;
            private String url_tpl;
            private String background;

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getUrl() {
                return url;
            }

            public String getUrl_tpl() {
                return url_tpl;
            }

            public String getBackground() {
                return background;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrl_tpl(String url_tpl) {
                this.url_tpl = url_tpl;
            }

            public void setBackground(String background) {
                this.background = background;
            }
        }

        /**
         * A single object holding name, province and city, each of which may be null.
         */
        public static class RankSelectBean {
            private String name;
            private String province;
            private String city;

            public String getName() {
                return name;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public void setCity(String city) {
                this.city = city;
            }
        }

        /**
         * Link row under the search box; textColor is returned exactly as stored, with no colour
         * parsing.
         */
        public static class SearchBelowBean {
            private String title;
            private String textColor;
            private String route_url;

            public String getTitle() {
                return title;
            }

            public String getTextColor() {
                return textColor;
            }

            public String getRoute_url() {
                return route_url;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setTextColor(String textColor) {
                this.textColor = textColor;
            }

            public void setRoute_url(String route_url) {
                this.route_url = route_url;
            }
        }
    }
}
