/*
 * Models the feed home response: banners, consultation timing with up to three header cards,
 * popular-science items, a special-disease block and a recommendation block. Getters read through
 * the nested Data and return null or an empty string when a level is missing. fitData() must run
 * before any image URL is built, because it copies the recommendation block's host and hot URL
 * into static fields of Htg. Heads.getImgUrl, Recommend's URL getters and newMoreRecommend all
 * read those fields. The statics are shared by every instance, so the last result fitted wins.
 */
package cn.fenvatec.huanzhe.result;

import android.content.Context;
import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.huanzhe.R;

import com.google.gson.internal.LinkedTreeMap;
import com.dalritec.core.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import unnamed.BannerItem;

public class FeedHomeResult extends YLResult {
    @SuppressWarnings("unused")
    private Data data;

    public static class Data {
        @SuppressWarnings("unused")
        private List<Banner> banner;
        @SuppressWarnings("unused")
        private Time time;
        @SuppressWarnings("unused")
        private List<KPItem> popular_science;
        @SuppressWarnings("unused")
        private KS special_disease;
        @SuppressWarnings("unused")
        private Htg htg_info;

        private Data() {
        }

        /**
         * Only the Htg block needs fitting. When htg_info is null the static host and more-URL
         * keep whatever an earlier fitted result stored.
         */
        private void fitData() {
            if (htg_info != null) {
                htg_info.fitData();
            }
        }

        /**
         * Null when special_disease is absent; the list inside it may also be null.
         */
        private List<KSItem> getKSItems() {
            return special_disease == null ? null : special_disease.list;
        }
    }

    /**
     * Call once after the response is read and before building recommend or header image URLs.
     * Until then Htg.sHost is null, and String.format writes the text null where the host should
     * be.
     */
    public void fitData() {
        if (data != null) {
            data.fitData();
        }
    }

    public List<Banner> getBanners() {
        return data == null ? null : data.banner;
    }

    /**
     * A banner whose equality covers only id, title, url and litpic, so two banners that differ
     * just in sort, status or posttime compare and hash as equal.
     */
    public static class Banner implements BannerItem {
        @SuppressWarnings("unused")
        private String id;
        @SuppressWarnings("unused")
        private String title;
        @SuppressWarnings("unused")
        private String litpic;
        @SuppressWarnings("unused")
        private String content;
        @SuppressWarnings("unused")
        private String url;
        @SuppressWarnings("unused")
        private String sort;
        @SuppressWarnings("unused")
        private String posttime;
        @SuppressWarnings("unused")
        private String status;
        @SuppressWarnings("unused")
        private String module1_id;
        @SuppressWarnings("unused")
        private String module2_id;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Banner banner = (Banner) obj;
            // Id, title, url and litpic must all match, a missing one matching only another
            // missing one.
            return Objects.equals(id, banner.id) && Objects.equals(title, banner.title)
                    && Objects.equals(url, banner.url) && Objects.equals(litpic, banner.litpic);
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getImageUrl() {
            return checkUrl(litpic);
        }

        @Override
        public String getTargetUrl() {
            return checkUrl(url);
        }

        public String getTitle() { return title; }

        @Override
        public int hashCode() {
            return Objects.hash(id, title, url, litpic);
        }

        private String checkUrl(String url) {
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                return String.format(Locale.CHINESE, "https://%s", url);
            }
            return url;
        }

        /**
         * Always null: this banner type supplies no background colour.
         */
        @Override
        public String getBackColor() {
            return null;
        }
    }

    /**
     * Consultation timing block. num and unit_name feed getFastConsTimeDesc, doc_num feeds
     * getProConsDesc, and the three Heads are the cards that getHeads gathers.
     */
    public static class Time {
        @SuppressWarnings("unused")
        private String num;
        @SuppressWarnings("unused")
        private String unit_name;
        @SuppressWarnings("unused")
        private String doc_num;

        @SuppressWarnings("unused")
        private Heads speedy_consultation;
        @SuppressWarnings("unused")
        private Heads expert_consultation;
        @SuppressWarnings("unused")
        private Heads mc_consultation;

        private Time() {
        }
    }

    /**
     * One consultation card. A placeholder card is recognised only by its img_url equalling
     * emptyImgUrl, and Recommend reuses that same marker.
     */
    public static class Heads {
        @SuppressWarnings("unused")
        private String img_url;
        @SuppressWarnings("unused")
        private String title;
        @SuppressWarnings("unused")
        private String content;
        @SuppressWarnings("unused")
        private String color_content;
        // 跳转链接
        @SuppressWarnings("unused")
        private String route_url;
        @SuppressWarnings("unused")
        private String has_header;

        /**
         * Resource URI built from the drawable id. It is both the placeholder image and the marker
         * that isEmptyHeads compares against.
         */
        private static final String emptyImgUrl = "res:///" + R.drawable.feed_empty_placeholder;
        /**
         * Builds a placeholder card whose text fields are empty strings rather than null.
         * has_header stays null, so showToolbar() returns false for it.
         */
        public static Heads newEmptyHeads() {
            Heads heads = new Heads();
            heads.img_url = emptyImgUrl;
            heads.title = "";
            heads.content = "";
            heads.color_content = "";
            heads.route_url = "";
            return heads;
        }

        public boolean isEmptyHeads() {
            return emptyImgUrl.equals(img_url);
        }

        /**
         * Only the exact string 1 enables the toolbar; null, 0 or any other value gives false.
         */
        public boolean showToolbar() { return "1".equals(has_header); }

        /**
         * Relative server paths starting with cnkfile or /cnkfile are joined to Htg.sHost with a
         * slash. With host h, cnkfile/a.png becomes h/cnkfile/a.png. Any other value, including
         * null, is returned unchanged.
         */
        public String getImgUrl() {
            if (!TextUtils.isEmpty(img_url) && (img_url.startsWith("cnkfile") || img_url.startsWith("/cnkfile"))) {
                return String.format(Locale.CHINESE, "%s/%s", Htg.sHost, img_url);
            }
            return img_url;
        }

        public String getTitle() { return title; }

        /**
         * When color_content is set, it is wrapped in an HTML font tag with colour #FA9621 and
         * placed before content. For example, color_content 5 and content x gives the tagged 5
         * followed by x. Callers must render the result as HTML to get the colour.
         */
        public String getContent() {
            if (TextUtils.isEmpty(color_content)) {
                return content;
            } else {
                return "<font color='#FA9621'>" + color_content + "</font>" + content;
            }
        }

        public String getUrl() {
            return route_url;
        }
    }

    /**
     * Concatenates num, unit_name and the character 内, so num 10 and unit_name u give 10u内. An
     * absent data or time block gives an empty string.
     */
    public String getFastConsTimeDesc() {
        if (data == null || data.time == null) {
            return "";
        } else {
            return data.time.num + data.time.unit_name + "内";
        }
    }

    /**
     * Returns an empty string when any level is missing or doc_num is empty, so callers never get
     * null here.
     */
    public String getProConsDesc() {
        if (data == null || data.time == null || TextUtils.isEmpty(data.time.doc_num)) {
            return "";
        } else {
            return data.time.doc_num;
        }
    }

    /**
     * Adds the cards in a fixed order (speedy, expert, then mc) and skips null ones. The list can
     * therefore hold zero to three entries, and a position does not identify a card type. Returns
     * null, not an empty list, when data or time is absent.
     */
    public List<Heads> getHeads() {
        if (data == null || data.time == null) {
            return null;
        } else {
            List<Heads> list = new ArrayList<>();
            if (data.time.speedy_consultation != null)
                list.add(data.time.speedy_consultation);//1.急速诊:
            if (data.time.expert_consultation != null)
                list.add(data.time.expert_consultation);//2.专家诊:
            if (data.time.mc_consultation != null)
                list.add(data.time.mc_consultation);//3.慢病诊:
            return list;
        }
    }

    public List<KPItem> getKPItems() {
        return data == null ? null : data.popular_science;
    }

    /**
     * Gives an empty string when the block is missing, but all_url itself may still be null.
     */
    public String getKSAllUrl() {
        return data == null || data.special_disease == null ? "" : data.special_disease.all_url;
    }

    public List<KSItem> getKSItems() {
        return data == null ? null : data.getKSItems();
    }

    /**
     * Holds all_url and the item list; its contents are read only through getKSAllUrl and
     * getKSItems.
     */
    public static class KS {
        @SuppressWarnings("unused")
        private String all_url;
        @SuppressWarnings("unused")
        private List<KSItem> list;

        private KS() {
        }
    }

    public static class KSItem {
        @SuppressWarnings("unused")
        private String name;
        @SuppressWarnings("unused")
        private String img_url;
        @SuppressWarnings("unused")
        private String route_url;

        /**
         * Builds an item from a raw Gson map, reading the keys name, img_url and route_url. Each
         * value is cast to String, so a key holding a number or nested object throws
         * ClassCastException. A missing key or a null map leaves the field null.
         */
        public static KSItem newKSItem(LinkedTreeMap map) {
            KSItem ksItem = new KSItem();
            if (map != null) {
                ksItem.name = (String) map.get("name");
                ksItem.img_url = (String) map.get("img_url");
                ksItem.route_url = (String) map.get("route_url");
            }
            return ksItem;
        }

        /**
         * Builds an item without route_url, so getUrl returns null for it.
         */
        public static KSItem newKSItem(String name, String img_url) {
            KSItem ksItem = new KSItem();
            ksItem.name = name;
            ksItem.img_url = img_url;
            return ksItem;
        }

        public String getTitle() { return name; }

        public String getImgUrl() { return img_url; }

        public String getUrl() { return route_url; }
    }

    public static class KPItem {
        @SuppressWarnings("unused")
        private String name;
        @SuppressWarnings("unused")
        private String decr;
        @SuppressWarnings("unused")
        private String img_url;
        @SuppressWarnings("unused")
        private String route_url;

        /**
         * route_url is left null here, so getUrl returns null for items built this way.
         */
        public static KPItem newKPItem(String name, String decr, String img_url) {
            KPItem kpItem = new KPItem();
            kpItem.name = name;
            kpItem.decr = decr;
            kpItem.img_url = img_url;
            return kpItem;
        }

        public String getTitle() { return name; }

        public String getDesc() { return decr; }

        public String getImgUrl() { return img_url; }

        public String getUrl() { return route_url; }
    }

    /**
     * Recommendation block. sHost and sMoreUrl are static copies filled by fitData and read by
     * Heads and Recommend, which hold no reference back to this object.
     */
    public static class Htg {
        /**
         * Host without its trailing slash, shared across the whole process. It is null until the
         * first fitData on a result that has htg_info.
         */
        private static String sHost;
        private static String sMoreUrl;

        @SuppressWarnings("unused")
        private int num;
        @SuppressWarnings("unused")
        private String host_url;
        @SuppressWarnings("unused")
        private String hot_url;
        @SuppressWarnings("unused")
        private int has_more;
        @SuppressWarnings("unused")
        private List<Recommend> list;
        @SuppressWarnings("unused")
        private List<Heads> heads;

        private Htg() {
        }

        /**
         * Copies the normalised host and hot URL into the statics. Both getters turn missing
         * values into empty strings, so after this call neither static is null.
         */
        private void fitData() {
            sHost = getHost();
            sMoreUrl = getHotUrl();
        }

        /**
         * Removes at most one trailing slash: h/ becomes h, and h// becomes h/. Null or empty
         * gives an empty string.
         */
        public String getHost() {
            if (TextUtils.isEmpty(host_url)) {
                return "";
            } else {
                return host_url.endsWith("/") ? host_url.substring(0, host_url.length() - 1) : host_url;
            }
        }

        public String getHotUrl() {
            return TextUtils.isEmpty(hot_url) ? "" : hot_url;
        }
    }

    /**
     * True only when has_more is exactly 1. An unset int field is 0, so a missing value reads as
     * false.
     */
    public boolean hasMoreRecommend() {
        return data != null && data.htg_info != null && data.htg_info.has_more == 1;
    }

    public List<Recommend> getRecommends() {
        return data == null || data.htg_info == null ? null : data.htg_info.list;
    }

    /**
     * One recommendation tile. Besides server items there are two built kinds, an empty
     * placeholder and a more tile, told apart only by the img_url marker each is built with.
     */
    public static class Recommend {
        @SuppressWarnings("unused")
        private String id;
        @SuppressWarnings("unused")
        private String title;
        @SuppressWarnings("unused")
        private String img_url;
        @SuppressWarnings("unused")
        private String url; // 跳转链接
        @SuppressWarnings("unused")
        private String is_delete;
        @SuppressWarnings("unused")
        private String sort;
        @SuppressWarnings("unused")
        private String url_type;
        @SuppressWarnings("unused")
        private String ios_url;
        @SuppressWarnings("unused")
        private String app_url;
        @SuppressWarnings("unused")
        private String has_app_header;// 判断APP内部的跳转详情方式
        @SuppressWarnings("unused")
        private String icon_img;// icon 表示
        @SuppressWarnings("unused")
        private String create_time;
        @SuppressWarnings("unused")
        private String update_time;

        /**
         * The marker of Heads.emptyImgUrl; isEmptyRecommend() relies on it.
         */
        private static final String emptyImgUrl = Heads.emptyImgUrl;
        /**
         * Placeholder tile that isEmptyRecommend recognises. Its marker equals Heads.emptyImgUrl,
         * so both placeholders show the same image.
         */
        public static Recommend newEmptyRecommend() {
            Recommend recommend = new Recommend();
            recommend.img_url = emptyImgUrl;
            recommend.title = "";
            recommend.url = "";
            return recommend;
        }

        public boolean isEmptyRecommend() {
            return emptyImgUrl.equals(img_url);
        }

        private static final String moreImgUrl = "res:///" + R.drawable.feed_recommend_more;
        /**
         * Builds the more tile from an app string resource and the static Htg.sMoreUrl, so fitData
         * must have run first for the URL to be set. With no app context the tile comes back with
         * every field null, and isMoreRecommend is then false for it.
         */
        public static Recommend newMoreRecommend() {
            Recommend recommend = new Recommend();
            Context context = BaseApplication.getAppContext();
            if (context != null) {
                recommend.img_url = moreImgUrl;
                recommend.title = context.getString(R.string.feed_home_7);
                recommend.url = Htg.sMoreUrl;
            }
            return recommend;
        }

        public boolean isMoreRecommend() {
            return moreImgUrl.equals(img_url);
        }

        /**
         * Public and never assigned in this class; it starts at 0.
         */
        public int index;

        public String getId() { return id; }

        public String getUrl() { return url; }

        public String getUrlType() { return url_type; }

        public boolean showToolbar() { return "1".equals(has_app_header); }

        /**
         * Same host-joining rule as getImgUrl, applied to icon_img.
         */
        public String getIconImgUrl() {
            if (!TextUtils.isEmpty(icon_img) && (icon_img.startsWith("cnkfile") || icon_img.startsWith("/cnkfile"))) {
                return String.format(Locale.CHINESE, "%s/%s", Htg.sHost, icon_img);
            }
            return icon_img;
        }

        public String getImgUrl() {
            if (!TextUtils.isEmpty(img_url) && (img_url.startsWith("cnkfile") || img_url.startsWith("/cnkfile"))) {
                return String.format(Locale.CHINESE, "%s/%s", Htg.sHost, img_url);
            }
            return img_url;
        }

        public String getTitle() { return title; }

        public String getAppUrl() { return app_url; }
    }
}
