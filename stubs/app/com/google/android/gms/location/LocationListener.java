// Stand-in for fused location's LocationListener (play-services-location needs Google Play
// services on the device, which are not rebuilt here).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
