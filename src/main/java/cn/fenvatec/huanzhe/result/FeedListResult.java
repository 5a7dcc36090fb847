/*
 * Models a feed list response: a total, a list of feeds and a type. When type is 0,
 * checkHotFollowType() overwrites every feed's a_type with hot_follow, which getType() then maps
 * to image. The overwrite is not applied on its own, so callers must run it before reading types.
 */
package cn.fenvatec.huanzhe.result;

import android.text.TextUtils;

import cn.fenvatec.common.result.YLResult;

import java.util.List;

public class FeedListResult extends YLResult {
    @SuppressWarnings("unused")
    private Data data;

    public static class Data {
        @SuppressWarnings("unused")
        private int total;
        @SuppressWarnings("unused")
        private List<Feed> list;
        @SuppressWarnings("unused")
        private String type;

        private Data() {
        }

        /**
         * Runs only when type is exactly 0 and the list is non-empty. It changes the feeds in
         * place, so running it twice has no further effect.
         */
        private void checkHotFollowType() {
            if ("0".equals(type) && list != null && list.size() > 0) {
                for (Feed feed : list) {
                    feed.setHotFollowType();
                }
            }
        }
    }

    public void checkHotFollowType() {
        if (data != null) {
            data.checkHotFollowType();
        }
    }

    public List<Feed> getFeeds() {
        return data == null ? null : data.list;
    }

    public static class Feed {
        @SuppressWarnings("unused")
        private String a_id;
        @SuppressWarnings("unused")
        private String title;
        @SuppressWarnings("unused")
        private String litpic;
        @SuppressWarnings("unused")
        private String content;
        @SuppressWarnings("unused")
        private String url; // 详情
        @SuppressWarnings("unused")
        private String media_url;
        @SuppressWarnings("unused")
        private String route_url;
        @SuppressWarnings("unused")
        private String duration;
        @SuppressWarnings("unused")
        private String a_type;
        @SuppressWarnings("unused")
        private Doctor doctor_info;
        @SuppressWarnings("unused")
        private String has_app_header;// 判断APP内部的跳转详情方式

        private void setHotFollowType() {
            // 设置内容类型
            a_type = "hot_follow";
        }

        public String getId() { return a_id; }

        public String getTitle() { return title; }

        /**
         * Prefers route_url and falls back to url only when route_url is null or empty.
         */
        public String getUrl() {
            return TextUtils.isEmpty(route_url) ? url : route_url;
        }

        public String getLitpic() { return litpic; }

        /**
         * Maps server codes to view kinds: 2 is video, 3 voice, 4 article and hot_follow image.
         * Any other value, or null, gives an empty string.
         */
        public String getType() {
            if ("2".equals(a_type)) {
                return "video";
            } else if ("3".equals(a_type)) {
                return "voice";
            } else if ("4".equals(a_type)) {
                return "article";
            } else if ("hot_follow".equals(a_type)) {
                return "image";
            } else {
                return "";
            }
        }

        public boolean showToolbar() { return "1".equals(has_app_header); }

        /**
         * Empty string when there is no doctor, but head_image itself may be null.
         */
        public String getAvatarUrl() {
            return doctor_info == null ? "" : doctor_info.head_image;
        }

        /**
         * Joins name, title and hospital with single spaces and uses empty strings for missing
         * parts, so both spaces are always there. For example, a doctor with only name n gives n
         * followed by two spaces. Returns empty when doctor_info is absent.
         */
        public String getDesc() {
            if (doctor_info == null) {
                return "";
            } else {
                String desc = "";
                desc += TextUtils.isEmpty(doctor_info.doctor_name) ? "" : doctor_info.doctor_name;
                desc += " " + (TextUtils.isEmpty(doctor_info.medical_title) ? "" : doctor_info.medical_title);
                desc += " " + (TextUtils.isEmpty(doctor_info.hospital_name) ? "" : doctor_info.hospital_name);
                return desc;
            }
        }

        public String getContent() { return content; }

        public Doctor getDoctor() { return doctor_info; }

        public String getDuration() { return duration; }

        public String getVoiceUrl() { return media_url; }
    }

    public static class Doctor {
        @SuppressWarnings("unused")
        private String doctor_name;
        @SuppressWarnings("unused")
        private String head_image;
        @SuppressWarnings("unused")
        private String medical_title;
        @SuppressWarnings("unused")
        private String hospital_name;
    }
}
