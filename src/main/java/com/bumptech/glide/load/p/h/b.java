package com.bumptech.glide.load.p.h;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

/**
 * Transcodes a bitmap resource into a drawable resource.
 */
public class b implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources a;

    /**
     * Preconditions.checkNotNull is called on the resources before they are stored; the cast that follows changes
     * nothing.
     */
    public b(Resources resources) {
        Preconditions.checkNotNull(resources);
        this.a = (Resources) resources;
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // The options are not used; the result depends only on the stored resources and the
        // bitmap.
        return LazyBitmapDrawableResource.obtain(this.a, toTranscode);
    }
}
