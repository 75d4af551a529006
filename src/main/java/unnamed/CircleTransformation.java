package unnamed;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/** Crops the image to a circle. */
public class CircleTransformation extends CircleCrop {
}
