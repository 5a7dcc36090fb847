package com.dalritec.core.base;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads images into Fresco views. The address may be a web URL or any URI Fresco knows
 * (res:///id, file://, ...).
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void display(SimpleDraweeView view, String uri) {
        if (view != null) view.setImageURI(uri);
    }

    public void loadImage(SimpleDraweeView view, String url) {
        display(view, url);
    }
}
