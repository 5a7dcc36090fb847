// Stand-in for RongCloud push's RongPushClient (io.rong.push); only its ConversationType is used.
package io.rong.push;

public class RongPushClient {
    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM
    }
}
