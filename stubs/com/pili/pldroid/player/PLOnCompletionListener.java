// Stand-in for the PLDroid player's PLOnCompletionListener (com.pili.pldroid.player): the stream has ended.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
