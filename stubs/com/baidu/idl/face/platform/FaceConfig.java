// Stand-in for the Baidu face SDK's FaceConfig (com.baidu.idl.face.platform): the capture settings
// the app copies in, read back by the liveness stand-in and the app.
package com.baidu.idl.face.platform;

import java.util.List;

public class FaceConfig {
    private float blurnessValue;
    private float brightnessValue;
    private float brightnessMaxValue;
    private float occlusionLeftEyeValue;
    private float occlusionRightEyeValue;
    private float occlusionNoseValue;
    private float occlusionMouthValue;
    private float occlusionLeftContourValue;
    private float occlusionRightContourValue;
    private float occlusionChinValue;
    private int headPitchValue;
    private int headYawValue;
    private int headRollValue;
    private List<LivenessTypeEnum> livenessTypeList;
    private boolean livenessRandom;
    private int secType;
    private int minFaceSize;
    private float notFaceValue;
    private float eyeClosedValue;
    private int cacheImageNum = 3;
    private float scale = 1.0f;
    private int cropHeight = 640;
    private int cropWidth = 480;
    private float enlargeRatio = 1.5f;
    private int outputImageType;
    private long timeDetectModule = 15000L;
    private float faceFarRatio;
    private float faceClosedRatio;

    public void setBlurnessValue(float value) { blurnessValue = value; }
    public void setBrightnessValue(float value) { brightnessValue = value; }
    public void setBrightnessMaxValue(float value) { brightnessMaxValue = value; }
    public void setOcclusionLeftEyeValue(float value) { occlusionLeftEyeValue = value; }
    public void setOcclusionRightEyeValue(float value) { occlusionRightEyeValue = value; }
    public void setOcclusionNoseValue(float value) { occlusionNoseValue = value; }
    public void setOcclusionMouthValue(float value) { occlusionMouthValue = value; }
    public void setOcclusionLeftContourValue(float value) { occlusionLeftContourValue = value; }
    public void setOcclusionRightContourValue(float value) { occlusionRightContourValue = value; }
    public void setOcclusionChinValue(float value) { occlusionChinValue = value; }
    public void setHeadPitchValue(int value) { headPitchValue = value; }
    public void setHeadYawValue(int value) { headYawValue = value; }
    public void setHeadRollValue(int value) { headRollValue = value; }
    public void setLivenessTypeList(List<LivenessTypeEnum> list) { livenessTypeList = list; }
    public void setLivenessRandom(boolean random) { livenessRandom = random; }
    public void setSecType(int type) { secType = type; }
    public void setMinFaceSize(int size) { minFaceSize = size; }
    public void setNotFaceValue(float value) { notFaceValue = value; }
    public void setEyeClosedValue(float value) { eyeClosedValue = value; }
    public void setCacheImageNum(int num) { cacheImageNum = num; }
    public void setScale(float value) { scale = value; }
    public void setCropHeight(int height) { cropHeight = height; }
    public void setCropWidth(int width) { cropWidth = width; }
    public void setEnlargeRatio(float ratio) { enlargeRatio = ratio; }
    public void setOutputImageType(int type) { outputImageType = type; }
    public void setTimeDetectModule(long millis) { timeDetectModule = millis; }
    public void setFaceFarRatio(float ratio) { faceFarRatio = ratio; }
    public void setFaceClosedRatio(float ratio) { faceClosedRatio = ratio; }

    public int getSecType() { return secType; }
    public int getCacheImageNum() { return cacheImageNum; }
    public int getOutputImageType() { return outputImageType; }
    public long getTimeDetectModule() { return timeDetectModule; }
}
