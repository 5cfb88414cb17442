/*
 * Declares a constant that is always zero; on API 30 and above, the static initializer calls
 * SystemCompat.checkExtensionVersion once each for identifiers 30, 31, 33 and 1000000 when the
 * class loads.
 */
package app.velretro;

import android.os.Build;

import app.diagnostics.SystemCompat;

public abstract class SdkExtensionsGate {
    public static final int BASE_LEVEL;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        BASE_LEVEL = 0;
        if (sdkInt >= 30) {
            SystemCompat.checkExtensionVersion(30);
        }
        if (sdkInt >= 30) {
            SystemCompat.checkExtensionVersion(31);
        }
        if (sdkInt >= 30) {
            SystemCompat.checkExtensionVersion(33);
        }
        if (sdkInt >= 30) {
            SystemCompat.checkExtensionVersion(1000000);
        }
    }
}
