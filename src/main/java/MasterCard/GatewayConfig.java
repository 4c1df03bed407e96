package MasterCard;

import android.content.Context;

/** The payment gateway's settings, kept in the app's preferences under their names. */
public enum GatewayConfig {
    MERCHANT_ID,
    MERCHANT_URL,
    REGION;

    /** Unset, REGION is the Asia/Pacific gateway's, which serves the app's market (AED, the UAE). */
    public String getValue(Context context) {
        return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString(name(), this == REGION ? "ASIA_PACIFIC" : "");
    }

    public void setValue(Context context, String value) {
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString(name(), value).apply();
    }
}
