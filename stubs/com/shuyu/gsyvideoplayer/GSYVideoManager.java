package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoManager (not served by any registry): one player plays at
 * a time; onPause() pauses it and releaseAllVideos() releases it. No media is decoded: the players
 * only record their state.
 */
public final class GSYVideoManager {
    private static StandardGSYVideoPlayer current;

    private GSYVideoManager() {
    }

    /**
     * Pauses the playing player, if any.
     */
    public static void onPause() {
        if (current != null) {
            current.onVideoPause();
        }
    }

    /**
     * Releases the current player, if any; no player is current afterwards.
     */
    public static void releaseAllVideos() {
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
