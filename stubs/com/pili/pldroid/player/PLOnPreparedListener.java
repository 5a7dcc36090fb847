// Stand-in for the PLDroid player's PLOnPreparedListener (com.pili.pldroid.player): the stream is ready to play.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
