package MasterCard;

import android.content.Context;

/** The payment gateway's settings, kept in the app's preferences under their names. */
public enum GatewayConfig {
    MERCHANT_ID,
    MERCHANT_URL,
    REGION;

    public String getValue(Context context) {
        return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString(name(), "");
    }

    public void setValue(Context context, String value) {
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString(name(), value).apply();
    }
}
