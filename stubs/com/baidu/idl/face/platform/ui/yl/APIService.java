// Stand-in for the Baidu face SDK UI module's APIService (com.baidu.idl.face.platform.ui.yl), the
// online service that signs in with the console keys and checks a face against the identity
// record. No such service is reachable, so the answers are computed from the input: the token is a
// digest of the keys, and the check's score (0..100) is the mean brightness of the given image. A
// missing key, name, ID number or token, or an image that is not base64, is an error. Answers
// arrive on the main thread, after the call returns, as from the network.
package com.baidu.idl.face.platform.ui.yl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.idl.face.platform.ui.uimodule.AccessToken;
import com.baidu.idl.face.platform.ui.uimodule.DynamicParams;
import com.baidu.idl.face.platform.ui.uimodule.LivenessVsIdcardResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class APIService {
    private static final APIService INSTANCE = new APIService();

    private Handler handler;
    private String accessToken;

    public static APIService getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, String ak, String sk) {
        if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
            accessToken = null;
            post(() -> listener.onError(new FaceException(110, "api key or secret key is empty")));
            return;
        }
        accessToken = "24." + sha256(ak + "." + sk);
        final AccessToken token = new AccessToken(accessToken);
        post(() -> listener.onResult(token));
    }

    /**
     * type 1 marks the image as the "sec" image; the stand-in reads both the same way, so
     * verifyStatus is always 0. riskLevel is "1" when a risk check is asked for without a device id.
     */
    public void policeVerify(DynamicParams params, int type, final OnResultListener<LivenessVsIdcardResult> listener) {
        if (accessToken == null) {
            post(() -> listener.onError(new FaceException(110, "access token invalid")));
            return;
        }
        if (TextUtils.isEmpty(params.getUsername()) || TextUtils.isEmpty(params.getIdCardNum())) {
            post(() -> listener.onError(new FaceException(222201, "name or ID number missing")));
            return;
        }
        byte[] image;
        try {
            image = Base64.decode(params.getBase64Img(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            post(() -> listener.onError(new FaceException(222203, "image is not valid base64")));
            return;
        }
        long sum = 0;
        for (byte b : image) {
            sum += b & 0xff;
        }
        final double score = sum * 100.0 / (255.0 * image.length);
        final String riskLevel = params.isRiskIdentify() && TextUtils.isEmpty(params.getZid()) ? "1" : "0";
        post(() -> listener.onResult(new LivenessVsIdcardResult(score, riskLevel, 0)));
    }

    private void post(Runnable answer) {
        init();
        handler.post(answer);
    }

    public static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
