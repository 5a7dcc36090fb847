// Stand-in for the Baidu face SDK UI module's LivenessVsIdcardResult
// (com.baidu.idl.face.platform.ui.uimodule): the answer of the online identity check.
package com.baidu.idl.face.platform.ui.uimodule;

public class LivenessVsIdcardResult {
    private final double score;
    private final String riskLevel;
    private final int verifyStatus;

    public LivenessVsIdcardResult(double score, String riskLevel, int verifyStatus) {
        this.score = score;
        this.riskLevel = riskLevel;
        this.verifyStatus = verifyStatus;
    }

    public double getScore() {
        return score;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }
}
