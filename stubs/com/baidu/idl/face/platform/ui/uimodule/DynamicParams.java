// Stand-in for the Baidu face SDK UI module's DynamicParams (com.baidu.idl.face.platform.ui.uimodule):
// the fields of one online identity check (APIService.policeVerify).
package com.baidu.idl.face.platform.ui.uimodule;

/**
 * Plain holder of fields. Only the image, name, ID number, risk flag and zid have getters, and
 * these are the five fields APIService.policeVerify reads.
 */
public class DynamicParams {
    private String imgType;
    private String base64Img;
    private String username;
    private String idCardNum;
    private String qualityControl;
    private String livenessControl;
    private String spoofingControl;
    private boolean riskIdentify;
    private String zid;
    private String ip;
    private boolean imageSec;
    private String app;
    private String ev;

    public void setImgType(String value) { imgType = value; }
    public void setBase64Img(String value) { base64Img = value; }
    public void setUsername(String value) { username = value; }
    public void setIdCardNum(String value) { idCardNum = value; }
    public void setQualityControl(String value) { qualityControl = value; }
    public void setLivenessControl(String value) { livenessControl = value; }
    public void setSpoofingControl(String value) { spoofingControl = value; }
    public void setRiskIdentify(boolean value) { riskIdentify = value; }
    public void setZid(String value) { zid = value; }
    public void setIp(String value) { ip = value; }
    public void setImageSec(boolean value) { imageSec = value; }
    public void setApp(String value) { app = value; }
    public void setEv(String value) { ev = value; }

    public String getBase64Img() { return base64Img; }
    public String getUsername() { return username; }
    public String getIdCardNum() { return idCardNum; }
    public boolean isRiskIdentify() { return riskIdentify; }
    public String getZid() { return zid; }
}
