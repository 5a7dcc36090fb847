/*
 * Server response for the user home screen, built from nested Data and UserInfo blocks. Every
 * getter checks data first and falls back to 0 for counts or "" for strings when it is missing.
 * The three user getters also guard user_info, so callers can bind views without null checks on
 * the blocks themselves. When data is present, a string field is returned as it stands, so a field
 * absent from an otherwise present block can still come back null.
 */
package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;

public class UserHomeResult extends YLResult {

    /**
     * Identity block inside Data, read only through getUserName, getUserAvatar and getUserId.
     */
    public static class UserInfo {
        private String username;
        private String head_image;
        private String cuid;

        private UserInfo() {}
    }

    /**
     * Counters and page URLs; no setters exist, so values reach these fields only from outside
     * construction.
     */
    public static class Data {
        private String share_url;
        private String read_url;
        private String follow_url;
        private String comment_url;
        private int share_num;
        private int read_num;
        private int comment_num;
        private int attention_num;
        private String go_order_info_url;
        private String prescription;
        private String go_user_info_url;
        private String my_news_url;
        private String qrcode_url;
        private UserInfo user_info;

        private Data() {}
    }

    /**
     * Null when the response has no data; each getter tests it before reading any field.
     */
    private Data data;

    public int getShareNum() {
        return data == null ? 0 : data.share_num;
    }

    public int getReadNum() {
        return data == null ? 0 : data.read_num;
    }

    public int getCommentNum() {
        return data == null ? 0 : data.comment_num;
    }

    /**
     * The follow count is read from attention_num.
     */
    public int getFollowNum() {
        return data == null ? 0 : data.attention_num;
    }

    public String getQRCodeUrl() {
        return data == null ? "" : data.qrcode_url;
    }

    /**
     * user_info may be missing even when data is present, hence the two-level guard.
     */
    public String getUserName() {
        return data == null || data.user_info == null ? "" : data.user_info.username;
    }

    public String getUserAvatar() {
        return data == null || data.user_info == null ? "" : data.user_info.head_image;
    }

    public String getUserId() {
        return  data == null || data.user_info == null ? "" : data.user_info.cuid;
    }

    public String getMsgUrl() {
        return  data == null ? "" : data.my_news_url;
    }

    public String getUserInfoUrl() {
        return  data == null ? "" : data.go_user_info_url;
    }

    public String getOrderInfoUrl() {
        return  data == null ? "" : data.go_order_info_url;
    }

    /**
     * The prescription URL is read from the field named prescription.
     */
    public String getPresInfoUrl() {
        return  data == null ? "" : data.prescription;
    }

    public String getReadUrl() {
        return  data == null ? "" : data.read_url;
    }

    public String getFollowUrl() {
        return  data == null ? "" : data.follow_url;
    }

    public String getCommentUrl() {
        return  data == null ? "" : data.comment_url;
    }

    public String getShareUrl() {
        return  data == null ? "" : data.share_url;
    }
}
