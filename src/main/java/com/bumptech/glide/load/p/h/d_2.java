package com.bumptech.glide.load.p.h;

import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n.v;

import java.nio.ByteBuffer;

/**
 * Transcodes an animated image resource into the bytes of its buffer.
 */
public class d_2 implements e_2<com.bumptech.glide.load.p.g.c_2, byte[]> {
    @Override
    public v<byte[]> a(v<com.bumptech.glide.load.p.g.c_2> resource, i_2 options) {
        // The bytes come from the buffer returned by c(); nothing is re-encoded here.
        ByteBuffer buffer = resource.get().c();
        return new com.bumptech.glide.load.p.d.b(i.b.a.s.a.c(buffer));
    }
}
