// Stand-in for the PLDroid player's PlayerState (com.pili.pldroid.player): the state a player is in.
package com.pili.pldroid.player;

public enum PlayerState {
    IDLE, PREPARING, PREPARED, PLAYING, PAUSED, ERROR
}
