// Stand-in for the Mastercard Gateway SDK's GatewayMap (a payment service, not rebuilt here): the
// values of a gateway request or response, each under its dotted path such as
// "sourceOfFunds.provided.card.number".
package com.mastercard.gateway.android.sdk;

import java.util.LinkedHashMap;

public class GatewayMap extends LinkedHashMap<String, Object> {

    public GatewayMap() {
    }

    public GatewayMap(GatewayMap values) {
        super(values);
    }

    public GatewayMap set(String path, Object value) {
        put(path, value);
        return this;
    }
}
