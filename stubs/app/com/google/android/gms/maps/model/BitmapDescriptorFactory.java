// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps needs Google's map service
// and renderer, which are not rebuilt here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
