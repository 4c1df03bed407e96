package com.bumptech.glide.load.p.h;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n.v;
import com.bumptech.glide.load.p.c.q;

import i.b.a.s.j_2;

/**
 * Transcodes a bitmap resource into a drawable resource.
 */
public class b implements e_2<Bitmap, BitmapDrawable> {
    private final Resources a;

    /**
     * j_2.d is called on the resources before they are stored; the cast that follows changes
     * nothing.
     */
    public b(Resources resources) {
        j_2.d(resources);
        this.a = (Resources) resources;
    }

    @Override
    public v<BitmapDrawable> a(v<Bitmap> toTranscode, i_2 options) {
        // The options are not used; the result depends only on the stored resources and the
        // bitmap.
        return q.f(this.a, toTranscode);
    }
}
