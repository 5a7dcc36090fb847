// Stand-in for the PLDroid player's AVOptions (com.pili.pldroid.player): named integer options of a
// player (timeout, live-streaming, mediacodec, log-level ...). No decoder here takes them.
package com.pili.pldroid.player;

public class AVOptions {
    public void setInteger(String key, int value) {
    }
}
