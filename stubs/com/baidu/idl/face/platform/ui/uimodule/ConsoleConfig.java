// Stand-in for the Baidu face SDK UI module's ConsoleConfig (com.baidu.idl.face.platform.ui.uimodule):
// the capture and check settings from the console's JSON file (assets/console_config.json, read by
// ConsoleConfigManager). A key left out of the file keeps the default below.
package com.baidu.idl.face.platform.ui.uimodule;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the file with optX lookups, so a key that is missing or has the wrong type keeps its
 * default; for example, {"pitch":"x"} leaves pitch at 20. Apart from text that is not a JSON
 * object, only the actions list can make parse fail. Each action must match an enum name exactly,
 * so "eye" throws.
 */
public class ConsoleConfig {
    private float blur = 0.5f;
    private float illumination = 40f;
    private float maxIllumination = 220f;
    private float leftEyeOcclu = 0.8f;
    private float rightEyeOcclu = 0.8f;
    private float noseOcclu = 0.8f;
    private float mouthOcclu = 0.8f;
    private float leftCheekOcclu = 0.8f;
    private float rightCheekOcclu = 0.8f;
    private float chinOcclu = 0.6f;
    private int pitch = 20;
    private int yaw = 18;
    private int roll = 20;
    private final List<LivenessTypeEnum> actions = new ArrayList<>();
    private boolean faceVerifyRandom;
    private int secType;
    private String onlineImageQuality = "NORMAL";
    private String onlineLivenessQuality = "NORMAL";
    private boolean openRiskIdentify;
    private float riskScore = 80f;

    /**
     * Throws JSONException for text that is not a JSON object or an unknown action name.
     */
    public static ConsoleConfig parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        ConsoleConfig c = new ConsoleConfig();
        c.blur = (float) o.optDouble("blur", c.blur);
        c.illumination = (float) o.optDouble("illumination", c.illumination);
        c.maxIllumination = (float) o.optDouble("maxIllumination", c.maxIllumination);
        c.leftEyeOcclu = (float) o.optDouble("leftEyeOcclu", c.leftEyeOcclu);
        c.rightEyeOcclu = (float) o.optDouble("rightEyeOcclu", c.rightEyeOcclu);
        c.noseOcclu = (float) o.optDouble("noseOcclu", c.noseOcclu);
        c.mouthOcclu = (float) o.optDouble("mouthOcclu", c.mouthOcclu);
        c.leftCheekOcclu = (float) o.optDouble("leftCheekOcclu", c.leftCheekOcclu);
        c.rightCheekOcclu = (float) o.optDouble("rightCheekOcclu", c.rightCheekOcclu);
        c.chinOcclu = (float) o.optDouble("chinOcclu", c.chinOcclu);
        c.pitch = o.optInt("pitch", c.pitch);
        c.yaw = o.optInt("yaw", c.yaw);
        c.roll = o.optInt("roll", c.roll);
        JSONArray list = o.optJSONArray("actions");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    c.actions.add(LivenessTypeEnum.valueOf(list.getString(i)));
                } catch (IllegalArgumentException e) {
                    throw new JSONException("unknown action " + list.getString(i));
                }
            }
        }
        c.faceVerifyRandom = o.optBoolean("faceVerifyRandom", c.faceVerifyRandom);
        c.secType = o.optInt("secType", c.secType);
        c.onlineImageQuality = o.optString("onlineImageQuality", c.onlineImageQuality);
        c.onlineLivenessQuality = o.optString("onlineLivenessQuality", c.onlineLivenessQuality);
        c.openRiskIdentify = o.optBoolean("openRiskIdentify", c.openRiskIdentify);
        c.riskScore = (float) o.optDouble("riskScore", c.riskScore);
        return c;
    }

    public float getBlur() { return blur; }
    public float getIllumination() { return illumination; }
    public float getMaxIllumination() { return maxIllumination; }
    public float getLeftEyeOcclu() { return leftEyeOcclu; }
    public float getRightEyeOcclu() { return rightEyeOcclu; }
    public float getNoseOcclu() { return noseOcclu; }
    public float getMouthOcclu() { return mouthOcclu; }
    public float getLeftCheekOcclu() { return leftCheekOcclu; }
    public float getRightCheekOcclu() { return rightCheekOcclu; }
    public float getChinOcclu() { return chinOcclu; }
    public int getPitch() { return pitch; }
    public int getYaw() { return yaw; }
    public int getRoll() { return roll; }
    public List<LivenessTypeEnum> getActions() { return actions; }
    public boolean isFaceVerifyRandom() { return faceVerifyRandom; }
    public int getSecType() { return secType; }
    public String getOnlineImageQuality() { return onlineImageQuality; }
    public String getOnlineLivenessQuality() { return onlineLivenessQuality; }
    public boolean isOpenRiskIdentify() { return openRiskIdentify; }
    public float getRiskScore() { return riskScore; }
}
