/*
 * Names the two audio sources, the current music and the media music.
 */
package com.dalritec.core.media.audio;

public enum AudioSource {
    /**
     * 当前音乐
     */
    CURRENT,

    /**
     * 媒体音乐
     */
    MEDIA
}
