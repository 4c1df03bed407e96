// Stand-in for the Mastercard Gateway SDK's Gateway (a payment service, not rebuilt here): a billing
// stand-in. It answers on the caller's looper as an unpaid gateway: every session update is
// declined, unless a test's own call (setApproving) makes it approve; it keeps the data of each
// approved update, which the merchant's backend (stubs/backend) reads with getSessionData. An
// update made before the merchant id and the region are set fails as well.
package com.mastercard.gateway.android.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Gateway {

    public enum Region {
        ASIA_PACIFIC, EUROPE, NORTH_AMERICA, MTF
    }

    private static final Map<String, GatewayMap> sessions = new HashMap<>();
    private static boolean approving;

    private String merchantId;
    private Region region;

    public Gateway setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public Gateway setRegion(Region region) {
        this.region = region;
        return this;
    }

    /** Stand-in only, for a test's own call: whether session updates are approved (default: declined). */
    public static synchronized void setApproving(boolean approve) {
        approving = approve;
    }

    /** Stand-in only: a copy of what the session's approved updates have given it, or null. */
    public static synchronized GatewayMap getSessionData(String sessionId) {
        GatewayMap data = sessions.get(sessionId);
        return data == null ? null : new GatewayMap(data);
    }

    public void updateSession(String sessionId, String apiVersion, GatewayMap payload, final GatewayCallback callback) {
        if (sessionId == null || apiVersion == null || payload == null || callback == null) {
            throw new IllegalArgumentException("session id, api version, payload and callback are required");
        }
        final String missing = merchantId == null ? "Gateway has no merchant id"
                : region == null ? "Gateway has no region" : null;
        final GatewayMap response = new GatewayMap();
        final boolean approved;
        synchronized (Gateway.class) {
            approved = approving;
            if (missing == null && approved) {
                GatewayMap data = sessions.get(sessionId);
                if (data == null) {
                    data = new GatewayMap();
                    sessions.put(sessionId, data);
                }
                data.putAll(payload);
            }
        }
        response.set("merchant", merchantId).set("session.id", sessionId).set("version", apiVersion);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (missing != null) {
                    callback.onError(new IllegalStateException(missing));
                } else if (approved) {
                    response.set("session.updateStatus", "SUCCESS");
                    callback.onSuccess(response);
                } else {
                    callback.onError(new Exception("Payment declined: session " + response.get("session.id") + " was not updated"));
                }
            }
        });
    }
}
