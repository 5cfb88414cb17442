package app.util;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.EdgeEffect;
import ir.zalbenix.app.alarm.AlarmActivity;
import ir.zalbenix.app.alarm.AlarmForegroundService;
import app.widget.WidgetColors;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;








/**
 * Holds no fields of its own. The static helpers need no instance; only setActive and writeString
 * require a subclass.
 */
public abstract class CoreUtils {
    /**
     * Compares prefix against the start of bytes. A null prefix gives false, an empty prefix gives
     * true, and a prefix longer than bytes gives false. For example, {1,2,3} starts with {1,2} but
     * not with {2}. A null bytes array throws NullPointerException.
     */
    public static boolean startsWith(byte[] bytes, byte[] prefix) {
        if (prefix == null) return false;
        if (bytes.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) return false;
        }
        return true;
    }
    /**
     * Returns three strings: toString(), the simple class name, and the cause followed by the full
     * stack trace. For new IOException("x") the first two are "java.io.IOException: x" and
     * "IOException", and the third starts with "Cause: null".
     */
    public static ArrayList describeThrowable(Throwable errorMessage) {
        ArrayList details = new ArrayList(3);
        details.add(errorMessage.toString());
        details.add(errorMessage.getClass().getSimpleName());
        details.add("Cause: " + errorMessage.getCause() + ", Stacktrace: " + Log.getStackTraceString(errorMessage));
        return details;
    }
    /**
     * Builds the same three entries as describeThrowable, in the same order.
     */
    public static ArrayList describeFailure(Throwable failure) {
        ArrayList details = new ArrayList(3);
        details.add(failure.toString());
        details.add(failure.getClass().getSimpleName());
        details.add("Cause: " + failure.getCause() + ", Stacktrace: " + Log.getStackTraceString(failure));
        return details;
    }
    /**
     * Returns bitmap mirrored according to an EXIF orientation value from 1 to 8, or null for a
     * null bitmap. Cases 2 and 7 mirror left to right, and cases 4 and 5 mirror top to bottom,
     * each about the bitmap's centre. Cases 1, 3, 6 and 8 return the input object itself.
     */
    public static Bitmap applyExifOrientation(Bitmap bitmap, int exifOrientation) {
        if (bitmap == null) return null;
        switch (exifOrientation) {
            case 1: return bitmap;
            case 2: {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.setScale(-1f, 1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // When a new bitmap is created, the input is recycled, so callers must use only
                // the returned bitmap afterwards.
                if (mirrored != bitmap) bitmap.recycle();
                return mirrored;
            }
            // Rotations are not applied here.
            case 3: return bitmap;
            case 4: {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.setScale(1f, -1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (mirrored != bitmap) bitmap.recycle();
                return mirrored;
            }
            case 5: {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.setScale(1f, -1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (mirrored != bitmap) bitmap.recycle();
                return mirrored;
            }
            case 6: return bitmap;
            case 7: {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.setScale(-1f, 1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap mirrored = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (mirrored != bitmap) bitmap.recycle();
                return mirrored;
            }
            case 8: return bitmap;
            // Values outside 1 to 8 are logged and the input is returned unchanged.
            default: {
                Log.e("ImageUtils", "Unknown EXIF orientation: " + exifOrientation);
                return bitmap;
            }
        }
    }
    /**
     * Builds an explicit intent for AlarmActivity. Extras are keyed by position: the fourth
     * argument is stored as "description" and the fifth as "shift_name", so callers must pass them
     * in that order.
     */
    public static Intent createAlarmIntent(Context intent, int alarmId, String title, String titleLeftKey, String description, String type) {
        Intent builtIntent = new Intent(intent, AlarmActivity.class);
        builtIntent.putExtra("alarm_id", alarmId);
        builtIntent.putExtra("title", title);
        builtIntent.putExtra("description", titleLeftKey);
        builtIntent.putExtra("shift_name", description);
        builtIntent.putExtra("type", type);
        // addFlags ORs these bits into any flags already set on the intent rather than replacing
        // them.
        builtIntent.addFlags(0x34040000);
        return builtIntent;
    }
    /**
     * Closes closeable if it is non-null. Checked exceptions from close are dropped, while
     * RuntimeExceptions are rethrown to the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * Clamps value into [minimumValue, maximumValue], and an inverted range throws
     * IllegalArgumentException. Example: in [0, 10], 15 gives 10, -3 gives 0, and 7 stays 7.
     */
    public static long coerceInRange(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            StringBuilder sb = new StringBuilder("Cannot coerce value to an empty range: maximum ");
            sb.append(maximumValue);
            sb.append(" is less than minimum ");
            sb.append(minimumValue);
            sb.append('.');
            throw new IllegalArgumentException(sb.toString());
        }
        if (value < minimumValue) {
            return minimumValue;
        }
        if (value > maximumValue) {
            return maximumValue;
        }
        return value;
    }
    /**
     * An int[] is widened element by element into a new long[]. A long[] is returned as the same
     * array, so writes through the result reach the original. Anything else, including null, gives
     * null.
     */
    public static long[] toLongArray(Serializable serializable) {
        if (serializable instanceof int[]) {
            int[] intArray = (int[]) serializable;
            long[] longArray = new long[intArray.length];
            for (int i = 0; i < intArray.length; i++) {
                longArray[i] = intArray[i];
            }
            return longArray;
        } else if (serializable instanceof long[]) {
            return (long[]) serializable;
        } else {
            return null;
        }
    }
    /**
     * Copies in 8192-byte chunks until read returns -1. Neither stream is flushed or closed here;
     * ownership stays with the caller.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        int bufferSize = 8192;
        byte[] buffer = new byte[bufferSize];
        for (; ; ) {
            int read = in.read(buffer);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
        }
    }
    // No-op by default; subclasses may override.
    public void setEnabled(boolean enabled) {
    }
    public abstract void setActive(boolean active);

    public abstract int writeString(String message, byte[] buffer, int initialPos, int initialValue);
    /**
     * Maps a theme name to a WidgetColors built from seven parsed colors, passed in the same
     * argument order for every theme. A null name throws NullPointerException, because switching
     * on a null String does.
     */
    public static WidgetColors themeColors(String name) {
        switch (name) {
            case "lavender":
                return new WidgetColors(Color.parseColor("#F5F3FF"), Color.parseColor("#FFFFFF"), Color.parseColor("#2E1065"),
                        Color.parseColor("#6D28D9"), Color.parseColor("#EDE9FE"), Color.parseColor("#8B5CF6"),
                        Color.parseColor("#EF4444"));
            case "dark":
                return new WidgetColors(Color.parseColor("#0F1115"), Color.parseColor("#1A1D23"), Color.parseColor("#F0F0F0"),
                        Color.parseColor("#B0B0B0"), Color.parseColor("#2E3038"), Color.parseColor("#7B7FEF"),
                        Color.parseColor("#FF6B6B"));
            case "mint":
                return new WidgetColors(Color.parseColor("#F0FDF9"), Color.parseColor("#FFFFFF"), Color.parseColor("#064E3B"),
                        Color.parseColor("#047857"), Color.parseColor("#D1FAE5"), Color.parseColor("#10B981"),
                        Color.parseColor("#EF4444"));
            case "amber":
                return new WidgetColors(Color.parseColor("#FFFBEB"), Color.parseColor("#FFFFFF"), Color.parseColor("#451A03"),
                        Color.parseColor("#92400E"), Color.parseColor("#FEF3C7"), Color.parseColor("#F59E0B"),
                        Color.parseColor("#EF4444"));
            case "coral":
                return new WidgetColors(Color.parseColor("#FFF1F2"), Color.parseColor("#FFFFFF"), Color.parseColor("#4C0519"),
                        Color.parseColor("#9F1239"), Color.parseColor("#FEE2E2"), Color.parseColor("#F43F5E"),
                        Color.parseColor("#EF4444"));
            case "ocean":
                return new WidgetColors(Color.parseColor("#0A1628"), Color.parseColor("#0F1F35"), Color.parseColor("#E8F4FD"),
                        Color.parseColor("#8BB8D6"), Color.parseColor("#1E3A58"), Color.parseColor("#38BDF8"),
                        Color.parseColor("#F87171"));
            case "dracula":
                return new WidgetColors(Color.parseColor("#282A36"), Color.parseColor("#2F3142"), Color.parseColor("#F8F8F2"),
                        Color.parseColor("#CDCDBF"), Color.parseColor("#44475A"), Color.parseColor("#BD93F9"),
                        Color.parseColor("#FF5555"));
            default:
                break;
        }
        // Unknown names fall through the switch to this default palette.
        return new WidgetColors(Color.parseColor("#F7F8FC"), Color.parseColor("#FFFFFF"), Color.parseColor("#171717"),
                Color.parseColor("#6B7280"), Color.parseColor("#E5E7EB"), Color.parseColor("#5B5FEF"),
                Color.parseColor("#EF4444"));
    }


    /**
     * Reports how far the edge effect is stretched, using the API 31 call when it is available;
     * older versions always report 0.
     */
    public static float getEdgeDistance(EdgeEffect effect) {
        if (Build.VERSION.SDK_INT >= 31) {
            return effect.getDistance();
        } else {
            return 0f;
        }
    }
    /**
     * Returns true only when the screen is interactive and the keyguard is not locked.
     */
    public static boolean isDeviceInUse(Context context) {
        try {
            Object systemService = context.getSystemService("power");
            // getClass() on a missing service throws NullPointerException, which the catch below
            // turns into false, like any other failure.
            systemService.getClass();
            PowerManager powerManager = (PowerManager) systemService;
            boolean isScreenOn = powerManager.isInteractive();
            Object systemService2 = context.getSystemService("keyguard");
            systemService2.getClass();
            KeyguardManager keyguardManager = (KeyguardManager) systemService2;
            boolean isLocked = keyguardManager.isKeyguardLocked();
            return isScreenOn && !isLocked;
        } catch (Exception ex) {
            Log.w("ZalbeNix.Alarm", "isDeviceInUse failed — assuming not in use", (Throwable) ex);
            return false;
        }
    }


    /**
     * Reads a boolean meta-data flag from the application's manifest. A missing package entry,
     * missing meta-data or missing key all give false.
     */
    public static boolean isContentSizingEnabled(Context context) {
        Bundle metaData = null;
        Context applicationContext = context.getApplicationContext();
        try {
            ApplicationInfo appInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("ContentSizingFlag", "Could not get metadata", ex);
        }
        if (metaData != null) {
            return metaData.getBoolean("io.flutter.embedding.android.EnableContentSizing", false);
        }
        return false;
    }
    /**
     * Applies a pull to the edge effect and returns the distance it consumed.
     */
    public static float onPullEdge(EdgeEffect effect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 31) {
            return effect.onPullDistance(deltaDistance, displacement);
        } else {
            effect.onPull(deltaDistance, displacement);
            // Before API 31, onPull returns nothing, so the whole deltaDistance is reported as
            // consumed.
            return deltaDistance;
        }
    }
    /**
     * Returns the notification prepared ahead of time, read from AlarmForegroundService's static
     * fields. This happens only when it was prepared for this alarmId and triggerMillis and both
     * variants exist; otherwise the result is null.
     */
    public static Notification getPreparedNotification(Context context, int alarmId, long triggerMillis) {
        if (
                alarmId == AlarmForegroundService.preparedId
                        && triggerMillis == AlarmForegroundService.preparedTriggerMillis
                        && (AlarmForegroundService.preparedNotification != null)
                        && (AlarmForegroundService.preparedQuietNotification != null)
        ) {
            // When the device is unlocked and interactive, the quiet variant is chosen; otherwise
            // the full one is.
            boolean deviceInUse = isDeviceInUse(context);
            if (deviceInUse) {
                return AlarmForegroundService.preparedQuietNotification;
            }
            return AlarmForegroundService.preparedNotification;
        }
        // A mismatch is logged only when preparedId is not -1; null is returned either way.
        if (AlarmForegroundService.preparedId != -1) {
            Log.d("ZalbeNix.Alarm", "Prepared notification mismatch — will build at fire time");
        }
        return null;
    }
    /**
     * Reads reader to the end in 8192-char chunks and returns the accumulated text. The reader is
     * not closed here.
     */
    public static final String readAll(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        int bytesRead = reader.read(buffer);
        while (bytesRead >= 0) {
            writer.write(buffer, 0, bytesRead);
            bytesRead = reader.read(buffer);
        }
        String output = writer.toString();
        output.getClass();
        return output;
    }
    /**
     * Stores the flag in the private "alarm_recovery" preferences. apply() writes asynchronously,
     * so the call returns before the value reaches disk.
     */
    public static void setAlarmActive(Context context, boolean active) {
        try {
            context.getSharedPreferences("alarm_recovery", 0).edit().putBoolean("alarm_active", active).apply();
        } catch (Exception ignored) {
            // A failed write is ignored.
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as it is and the
        // method never returns. Its RuntimeException return type only lets callers write throw
        // sneakyThrow(x).
        throw (T) thrown;
    }
}
