/*
 * Rounds corners by passing the stored radius to TransformationUtils.roundedCorners, with 0 for
 * each corner that is switched off. equals, hashCode and updateDiskCacheKey all derive from the
 * radius plus a 4-bit corner mask. As a result, Glide's memory and disk caches keep differently
 * rounded versions of one image apart. Calling setCorners changes that key and equality, so it
 * belongs before the transformation is handed to a request.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds chosen corners of a picture with one radius (in pixels).
 * All four corners are rounded until setCorners picks others.
 */
public class RoundedTransformation extends BitmapTransformation {
    private static final String ID = "unnamed.RoundedTransformation";
    /**
     * Written first into the disk cache key, so this transformation's keys differ from those of
     * other transformations.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radius;
    private boolean topLeft = true;
    private boolean topRight = true;
    private boolean bottomLeft = true;
    private boolean bottomRight = true;

    /**
     * The radius is kept in pixels as given; the context is not stored.
     */
    public RoundedTransformation(Context context, int radius) {
        this.radius = radius;
    }

    public void setCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // roundedCorners takes topLeft, topRight, bottomRight, bottomLeft, so the two bottom flags
        // appear here in the reverse of setCorners' order.
        return TransformationUtils.roundedCorners(pool, toTransform, topLeft ? radius : 0, topRight ? radius : 0,
                bottomRight ? radius : 0, bottomLeft ? radius : 0);
    }

    /**
     * Packs the four flags into bits 0 to 3. For example, only the top corners give 1|2 = 3, and
     * all four give 15.
     */
    private int cornerBits() {
        return (topLeft ? 1 : 0) | (topRight ? 2 : 0) | (bottomLeft ? 4 : 0) | (bottomRight ? 8 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedTransformation)) {
            return false;
        }
        RoundedTransformation other = (RoundedTransformation) o;
        return radius == other.radius && cornerBits() == other.cornerBits();
    }

    @Override
    public int hashCode() {
        // radius*16 leaves the low four bits for the mask. For example, radius 10 with all corners
        // gives ID.hashCode()*31 + 160 + 15.
        return ID.hashCode() * 31 + radius * 16 + cornerBits();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Eight bytes: the radius, then the corner mask, each as a 4-byte big-endian int.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(cornerBits()).array());
    }
}
