/*
 * All instances are equal and share one cache key, so Glide caches one result for all of them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Crops the image to the view's shape and darkens it, so that text over it stays readable. */
public class BackgroundTransformation extends BitmapTransformation {
    private static final byte[] ID = "unnamed.BackgroundTransformation".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // The cropped bitmap can be the source itself or otherwise immutable. Canvas needs a
        // mutable bitmap, so it is copied first.
        if (!result.isMutable()) result = result.copy(Bitmap.Config.ARGB_8888, true);
        // Alpha 150 of 255 covers the image with about 59% black.
        new Canvas(result).drawColor(Color.argb(150, 0, 0, 0));
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // These bytes identify the transformation in the disk cache. Changing the drawing without
        // changing ID keeps serving old cached images.
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BackgroundTransformation;
    }

    @Override
    public int hashCode() {
        return BackgroundTransformation.class.hashCode();
    }
}
