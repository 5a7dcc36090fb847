// Stand-in for the PLDroid player's PLOnInfoListener (com.pili.pldroid.player): a player event (what) with its value (extra).
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
