// Stand-in for the PLDroid player's PLOnVideoSizeChangedListener (com.pili.pldroid.player): the video's size is known.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
