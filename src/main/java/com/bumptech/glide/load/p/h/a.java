package com.bumptech.glide.load.p.h;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;

/**
 * Transcodes a bitmap resource into its compressed bytes.
 */
public class a implements ResourceTranscoder<Bitmap, byte[]> {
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
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resource.get().compress(this.a, this.b, stream);
        // The bitmap is compressed before recycle() is called on the source resource, so these two lines
        // must keep their order.
        resource.recycle();
        return new BytesResource(stream.toByteArray());
    }
}
