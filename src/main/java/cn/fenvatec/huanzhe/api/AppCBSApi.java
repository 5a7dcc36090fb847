/*
 * Retrofit interface for the app server: each method becomes one HTTP call whose path is resolved
 * against the base URL, wrapped in an ApiCall that the caller runs. The form methods send each
 * entry of the caller's map as a form field, so the map's keys must be the server's field names.
 * Retrofit rejects a null map, or a null key or value in it, so callers pass an empty map instead,
 * as SP.requestMsgTipFromFragment does. The type argument is the class the JSON reply is read
 * into.
 */
package cn.fenvatec.huanzhe.api;

import cn.fenvatec.common.result.YLResult;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.result.CityDataResult;
import cn.fenvatec.huanzhe.result.FeedFlagResult;
import cn.fenvatec.huanzhe.result.FeedHomeResult;
import cn.fenvatec.huanzhe.result.FeedListResult;
import cn.fenvatec.huanzhe.result.FindDoctorResult;
import cn.fenvatec.huanzhe.result.FindHomeResult;
import cn.fenvatec.huanzhe.result.FindRecommendResult;
import cn.fenvatec.huanzhe.result.FindSignResult;
import cn.fenvatec.huanzhe.result.GetIMTime;
import cn.fenvatec.huanzhe.result.LoginCodeResult;
import cn.fenvatec.huanzhe.result.MoreDeptResult;
import cn.fenvatec.huanzhe.result.NavigationResult;
import cn.fenvatec.huanzhe.result.ScienceHomeResult;
import cn.fenvatec.huanzhe.result.UserHomeResult;
import cn.fenvatec.huanzhe.result.VerificationCodeResult;
import cn.fenvatec.huanzhe.result.VideoHomeResult;
import cn.fenvatec.huanzhe.result.WXAccessTokenResult;
import cn.fenvatec.huanzhe.result.WXLoginResult;
import cn.fenvatec.huanzhe.result.WXUserInfoResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import unnamed.ApiCall;

/**
 * The app server's API. Every method name(params) is POST {base}/api/{name}, form-encoded with the
 * params; the reply is JSON {"code":200,"msg":"...","data":...} read into the result class.
 * Callers usually reach these by name through request(AppCBSApi.class, "name", params, callback).
 */
public interface AppCBSApi {

    // ---- login ----

    @FormUrlEncoded
    @POST("api/SendVerificationCode")
    ApiCall<VerificationCodeResult> SendVerificationCode(@FieldMap Map<String, String> params);

    /**
     * Paths here start with api/ and no slash, so they are appended to the base URL's own path
     * rather than replacing it.
     */
    @FormUrlEncoded
    @POST("api/appMobileLogin")
    ApiCall<LoginCodeResult> appMobileLogin(@FieldMap Map<String, String> params);

    /**
     * The WeChat steps go through the app server's api/ paths like the other calls, not to
     * WeChat's own hosts.
     */
    @FormUrlEncoded
    @POST("api/getWXAccessToken")
    ApiCall<WXAccessTokenResult> getWXAccessToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/getWXUserInfo")
    ApiCall<WXUserInfoResult> getWXUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/wxLogin")
    ApiCall<WXLoginResult> wxLogin(@FieldMap Map<String, String> params);

    // ---- home ----

    @FormUrlEncoded
    @POST("api/getNavigation")
    ApiCall<NavigationResult> getNavigation(@FieldMap Map<String, String> params);

    /**
     * Same form shape as the other home calls; an empty map sends a form body with no fields.
     */
    @FormUrlEncoded
    @POST("api/getFirstHomeBasicDataStatic")
    ApiCall<FindHomeResult> getFirstHomeBasicDataStatic(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/getHomeSignData")
    ApiCall<FindSignResult> getHomeSignData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/getHomeRecommendDoctorData")
    ApiCall<FindDoctorResult> getHomeRecommendDoctorData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/getHomeMoreDeptData")
    ApiCall<MoreDeptResult> getHomeMoreDeptData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/getCityData")
    ApiCall<CityDataResult> getCityData(@FieldMap Map<String, String> params);

    /** GET {base}/{path}, e.g. interface/patient_index_recommend_data_2.json for page 2. */
    @GET
    ApiCall<FindRecommendResult> getFirstHomerecommend1(@Url String path);

    @FormUrlEncoded
    @POST("api/getScienceDataStatic")
    ApiCall<ScienceHomeResult> getScienceDataStatic(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/getVideoDataStatic")
    ApiCall<VideoHomeResult> getVideoDataStatic(@FieldMap Map<String, String> params);

    // ---- feed ----

    @FormUrlEncoded
    @POST("api/getFeedHomeBasicDataStatic")
    ApiCall<FeedHomeResult> getFeedHomeBasicDataStatic(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/getFeedHomeFlagData")
    ApiCall<FeedFlagResult> getFeedHomeFlagData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/getFeedHomeListData")
    ApiCall<FeedListResult> getFeedHomeListData(@FieldMap Map<String, String> params);

    // ---- user ----

    @FormUrlEncoded
    @POST("api/getUserHomeUrl")
    ApiCall<UserHomeResult> getUserHomeUrl(@FieldMap Map<String, String> params);

    /**
     * Read into the same UserHomeResult as getUserHomeUrl, so that one class carries the fields of
     * both replies.
     */
    @FormUrlEncoded
    @POST("api/getUserHomeData")
    ApiCall<UserHomeResult> getUserHomeData(@FieldMap Map<String, String> params);

    /**
     * SP.requestMsgTipFromFragment calls this by name with an empty map and raises the message tip
     * only when the reply succeeds with unread above zero.
     */
    @FormUrlEncoded
    @POST("api/getMsgTip")
    ApiCall<SP.MsgTipResult> getMsgTip(@FieldMap Map<String, String> params);

    /** Closes the signed-in user's account for good. */
    @FormUrlEncoded
    @POST("api/appLogoff")
    ApiCall<YLResult> appLogoff(@FieldMap Map<String, String> params);

    /**
     * SP.checkVersionFromFragment sends platform=android and version=APP_VERSION; a reply version
     * of 1.1.76 compares above 1.1.75 and opens the reply's url. Callers reach it by the string
     * "checkVersion", so a rename must be matched there.
     */
    @FormUrlEncoded
    @POST("api/checkVersion")
    ApiCall<SP.VersionResult> checkVersion(@FieldMap Map<String, String> params);

    // ---- consultation ----

    @FormUrlEncoded
    @POST("api/faceVerifySucess")
    ApiCall<YLResult> faceVerifySucess(@FieldMap Map<String, String> params);

    /**
     * Posts the caller's map to api/getImTime and reads the reply into GetIMTime.
     */
    @FormUrlEncoded
    @POST("api/getImTime")
    ApiCall<GetIMTime> getImTime(@FieldMap Map<String, String> params);
}
