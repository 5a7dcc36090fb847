package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoManager (not served by any registry), under the short name
 * the app calls it by: one player plays at a time; r() pauses it (GSYVideoManager.onPause) and s()
 * releases it (GSYVideoManager.releaseAllVideos). No media is decoded: the players only record
 * their state.
 */
public final class b {
    private static StandardGSYVideoPlayer current;

    private b() {
    }

    /**
     * Pauses the playing player, if any.
     */
    public static void r() {
        if (current != null) {
            current.onVideoPause();
        }
    }

    /**
     * Releases the current player, if any; no player is current afterwards.
     */
    public static void s() {
        StandardGSYVideoPlayer player = current;
        current = null;
        if (player != null) {
            player.release();
        }
    }

    /**
     * Makes player the current one; the one before it is released.
     */
    public static void setCurrent(StandardGSYVideoPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }
}
