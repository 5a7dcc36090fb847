// Stand-in for RongCloud calllib's RongCallSession (io.rong.calllib): one call, with its id, the
// other party and whether it carries video.
package io.rong.calllib;

public class RongCallSession {
    private final String callId;
    private final String targetId;
    private final boolean video;

    public RongCallSession(String callId, String targetId, boolean video) {
        this.callId = callId;
        this.targetId = targetId;
        this.video = video;
    }

    public String getCallId() {
        return callId;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isVideo() {
        return video;
    }
}
