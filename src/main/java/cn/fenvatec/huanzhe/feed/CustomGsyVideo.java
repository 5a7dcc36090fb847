package cn.fenvatec.huanzhe.feed;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The full-page player of one short video in VideoFragment's pager (id gsyVideo in
 * video_item_layout). VideoFragment sets its source, thumb, page position and looping, starts the
 * selected page's player and pauses or releases it through the player manager.
 */
public class CustomGsyVideo extends StandardGSYVideoPlayer {

    public CustomGsyVideo(Context context) {
        super(context);
    }

    public CustomGsyVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
