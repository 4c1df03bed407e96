package com.bumptech.glide.load.p.h;

import android.graphics.Bitmap;

import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n.v;

import java.io.ByteArrayOutputStream;

/**
 * Transcodes a bitmap resource into its compressed bytes.
 */
public class a implements e_2<Bitmap, byte[]> {
    /**
     * Format and quality are passed to Bitmap.compress unchanged; quality is on Android's 0–100
     * scale, and lossless formats such as PNG ignore it.
     */
    private final Bitmap.CompressFormat a;
    private final int b;

    // Defaults to JPEG at full quality.
    public a() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public a(Bitmap.CompressFormat format, int quality) {
        this.a = format;
        this.b = quality;
    }

    @Override
    public v<byte[]> a(v<Bitmap> resource, i_2 options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resource.get().compress(this.a, this.b, stream);
        // The bitmap is compressed before d() is called on the source resource, so these two lines
        // must keep their order.
        resource.d();
        return new com.bumptech.glide.load.p.d.b(stream.toByteArray());
    }
}
