/*
 * Both methods start a Glide request bound to the given context, show the placeholder drawable
 * while the URL loads and put the result into the view. The second one also applies a bitmap
 * transformation to the loaded image.
 */
package com.pelbeno.deutschlandradios.ypylibs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Loads images into views with Glide, showing the placeholder until the image is there. */
public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context).load(url).placeholder(context.getDrawable(placeholder)).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, String url, BitmapTransformation transform, int placeholder) {
        Glide.with(context).load(url).placeholder(context.getDrawable(placeholder)).transform(transform).into(imageView);
    }
}
