// Stand-in for the Mastercard Gateway SDK's GatewayCallback (a payment service, not rebuilt here).
package com.mastercard.gateway.android.sdk;

public interface GatewayCallback {

    void onSuccess(GatewayMap response);

    void onError(Throwable throwable);
}
