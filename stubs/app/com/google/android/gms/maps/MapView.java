// Stand-in for Google Maps' MapView (play-services-maps needs Google's map service and renderer,
// which are not rebuilt here): a blank view whose map (the GoogleMap stand-in) is made by
// onCreate and handed to each getMapAsync callback on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        waiting.add(callback);
        if (map != null) {
            deliver();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        deliver();
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        waiting.clear();
        map = null;
    }

    /**
     * Does nothing here, while the real MapView passes low memory on to its map so that it can
     * free resources.
     */
    public void onLowMemory() {
    }

    public boolean isResumed() {
        return resumed;
    }

    private void deliver() {
        final GoogleMap ready = map;
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        if (callbacks.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map != ready) {
                    return;
                }
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(ready);
                }
            }
        });
    }
}
