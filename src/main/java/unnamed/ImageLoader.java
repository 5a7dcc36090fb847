/*
 * Builds one Glide load per chain: with keeps the context, load records the URL, and into starts
 * the request for the given ImageView.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Short form for loading a picture into an ImageView through Glide:
 * ImageLoader.with(context).load(url).into(imageView).
 */
public final class ImageLoader {
    private final Context context;
    private String url;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView imageView) {
        // Starts a new Glide request from the stored context and URL; load must be called first,
        // or url is still null.
        Glide.with(context).load(url).into(imageView);
    }
}
