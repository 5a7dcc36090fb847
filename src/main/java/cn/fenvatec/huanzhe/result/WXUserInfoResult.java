/*
 * Each getter reads one field of the nested data object and returns null when the reply carried no
 * data, so callers never touch data directly; sex is kept as a String.
 */
package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;

/**
 * Reply of getWXUserInfo: data {openid, unionid, nickname, sex, province, city, country,
 * headimgurl}, as WeChat gives them. sex is passed on as text ("1", "2" or "0").
 */
public class WXUserInfoResult extends YLResult {
    /**
     * Nothing here assigns it, so it stays null unless the reply fills it.
     */
    private Data data;

    /**
     * Field names follow the reply's keys as they stand, so renaming one loses its value.
     */
    public static class Data {
        private String openid;
        private String unionid;
        private String nickname;
        private String sex;
        private String province;
        private String city;
        private String country;
        private String headimgurl;
    }

    public String getOpenId() {
        return data == null ? null : data.openid;
    }

    public String getUnionId() {
        return data == null ? null : data.unionid;
    }

    public String getNickName() {
        return data == null ? null : data.nickname;
    }

    public String getHeadImgUrl() {
        return data == null ? null : data.headimgurl;
    }

    public String getSex() {
        return data == null ? null : data.sex;
    }

    public String getCountry() {
        return data == null ? null : data.country;
    }

    public String getProvince() {
        return data == null ? null : data.province;
    }

    public String getCity() {
        return data == null ? null : data.city;
    }
}
