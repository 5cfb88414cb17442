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

import androidx.datastore.preferences.protobuf.z_2;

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
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.work.impl.StreamUtils;

import builders.GrowableList;
import checks.ArityCheck;
import collections.CollectionsUtil;
import collections.IterableUtils;
import collections.MapUtils;
import comparators.FileComparator;
import companions.DurationCompanion;
import content.WeekContent;
import contexts.EmptyContext;
import continuations.ContinuationBase;
import durations.DurationChecks;
import durations.DurationUnitType;
import durations.DurationValue;
import edges.EdgeEffectApi31;
import errors.Failures;
import functions.NoArgFunction;
import functions.TwoArgFunction;
import futures.CompleterFuture;
import futures.FutureCompleter;
import futures.FutureResolver;
import futures.SettableSignal;
import jobs.CoroutineHelpers;
import jobs.DispatchFailure;
import jobs.FailedState;
import jobs.TimeoutFailure;
import metadata.MetadataTable;
import prefs.MutablePrefs;
import schema.ForeignKeyRow;
import schema.IndexDescription;
import scopes.ScopedCoroutine;
import sqlite.SqlConnection;
import sqlite.SqlStatement;
import streams.ByteOutputStream;
import streams.RandomInputStream;
import support.CloseableUtils;
import suspension.SuspendState;
import tasks.BlockingTask;
import threads.WorkerThreadFactory;

/**
 * Holds no fields of its own. The static helpers need no instance; only setActive, writeString and
 * parseBytes require a subclass.
 */
public abstract class CoreUtils {
    /**
     * Runs block once, with intercepted as receiver and coroutine as completion, then settles the
     * coroutine from the outcome. It returns SuspendState.COROUTINE_SUSPENDED when the block
     * suspended or completeOnce reports WAITING_CHILDREN. On success it returns the unwrapped
     * state, and on failure it throws the failure's cause.
     */
    public static final Object runCoroutine(ScopedCoroutine coroutine, boolean isTerminating, ScopedCoroutine intercepted, TwoArgFunction block) {
        try {
            Object result;
            try {
                // The block may throw DispatchFailure without declaring it.
                if (false) {
                    throw (DispatchFailure) null;
                }
                // ContinuationBase blocks are invoked directly after checking that they take two
                // arguments; any other block goes through startWithReceiver.
                if (block instanceof ContinuationBase) {
                    ArityCheck.checkArity(2, block);
                    result = block.invoke(intercepted, coroutine);
                } else {
                    result = CloseableUtils.startWithReceiver(block, intercepted, coroutine);
                }
            } catch (DispatchFailure thrown) {
                // A DispatchFailure is not turned into a result: the coroutine is completed with
                // its cause, and that cause is rethrown to the caller.
                coroutine.completeWith(new FailedState(thrown.cause, false));
                throw thrown.cause;
            } catch (Throwable th) {
                // Any other throwable becomes a FailedState result, so completeOnce below records
                // it like a normal outcome.
                result = new FailedState(th, false);
            }
            SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
            Object state;
            // The || short-circuits, so completeOnce runs only when the block did not suspend;
            // state is assigned only in that case and is read only after this check.
            if (result == suspended || (state = coroutine.completeOnce(result)) == CoroutineHelpers.WAITING_CHILDREN) {
                return suspended;
            }
            // afterCompletion runs only once a final state exists, before the result is unwrapped
            // or thrown.
            coroutine.afterCompletion();
            if (!(state instanceof FailedState)) {
                return CoroutineHelpers.unwrapState(state);
            }
            Throwable exception = ((FailedState) state).cause;
            // A timeout raised for this same coroutine is not rethrown unless isTerminating is
            // true; the block's own result wins instead. For example, if the block returned "x"
            // but the state failed with such a TimeoutFailure, "x" is returned. If the block
            // itself failed, its cause is thrown.
            if (!isTerminating && (exception instanceof TimeoutFailure) && ((TimeoutFailure) exception).coroutine == coroutine) {
                if (result instanceof FailedState) {
                    throw ((FailedState) result).cause;
                }
                return result;
            }
            throw exception;
        } catch (Throwable undeclared) {
            // Every throwable, checked or not, leaves through sneakyThrow, so the method declares
            // nothing while still rethrowing the original object.
            throw sneakyThrow(undeclared);
        }
    }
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
     * Converts whole seconds straight to nanoseconds and packs them with the low bit 0, the same
     * format toDurationOf uses for small values.
     */
    public static final long durationOfSeconds(int i) {
        DurationUnitType sourceUnit = DurationUnitType.SECONDS;
        if (sourceUnit.compareTo(sourceUnit) <= 0) {
            TimeUnit targetUnit = TimeUnit.NANOSECONDS;
            long result = targetUnit.convert(i, TimeUnit.SECONDS);
            DurationCompanion companion = DurationValue.companion;
            int assertionLevel = DurationChecks.assertionLevel;
            // Example: 3 seconds become 3_000_000_000 ns and are returned as 6_000_000_000. Even
            // the largest int of seconds, about 2.1e18 ns, still fits in a long after the shift.
            return result << 1;
        }
        return toDurationOf((long) i, sourceUnit);
    }
    /**
     * Packs j units of sourceUnit into the shared duration format. Values that are small enough
     * are stored exactly as nanoseconds with the low bit 0. Larger ones are converted to
     * milliseconds, clamped to plus or minus 2^62 - 1 and packed by encodeRaw with the low bit 1.
     */
    public static final long toDurationOf(long j, DurationUnitType sourceUnit) {
        TimeUnit targetUnit = sourceUnit.timeUnit;
        TimeUnit targetNs = TimeUnit.NANOSECONDS;
        // Converts the nanosecond limit into sourceUnit, truncating. For SECONDS it becomes
        // 4_611_686_018, so any j up to that magnitude keeps full nanosecond precision.
        long limitNamos = targetUnit.convert(4611686018426999999L, targetNs);
        if (-limitNamos <= j && j <= limitNamos) {
            long rawResult = targetNs.convert(j, targetUnit);
            DurationCompanion companion = DurationValue.companion;
            int assertionLevel = DurationChecks.assertionLevel;
            return rawResult << 1;
        }
        // Units from MILLISECONDS upward are scaled by hand so the multiplication can saturate.
        // The multiplier is chosen by enum ordinal: ordinal 2 gives 1, 3 gives 1000, and so on up
        // to 6, which gives 86_400_000. Reordering DurationUnitType therefore changes results, and
        // any other ordinal fails.
        if (sourceUnit.compareTo(DurationUnitType.MILLISECONDS) >= 0) {
            long signum = Long.signum(j);
            // Long.MIN_VALUE is first raised to -Long.MAX_VALUE, because Math.abs(Long.MIN_VALUE)
            // stays negative.
            long abs = Math.abs(j < -9223372036854775807L ? -9223372036854775807L : j);
            long millisMultiplier;
            switch (sourceUnit.ordinal()) {
                case 2:
                    millisMultiplier = 1L;
                    break;
                case 3:
                    millisMultiplier = 1000L;
                    break;
                case 4:
                    millisMultiplier = 60000L;
                    break;
                case 5:
                    millisMultiplier = 3600000L;
                    break;
                case 6:
                    millisMultiplier = 86400000L;
                    break;
                default:
                    Failures.failWithValue(sourceUnit, "Wrong unit for millisMultiplier: ");
                    return 0L;
            }
            long rawResultValue;
            if (abs == 0) {
                rawResultValue = 0L;
            } else {
                // A magnitude of 1 needs no multiplication: the result is the multiplier, capped
                // at 2^62 - 1.
                if (abs == 1) {
                    rawResultValue = millisMultiplier <= 4611686018427387903L ? millisMultiplier : 4611686018427387903L;
                } else {
                    if (millisMultiplier == 1) {
                        rawResultValue = abs > 4611686018427387903L ? 4611686018427387903L : abs;
                    } else {
                        // Sum of bit lengths tells whether the product can exceed the range.
                        int bitLength = 128 - Long.numberOfLeadingZeros(abs) - Long.numberOfLeadingZeros(millisMultiplier);
                        // If the bit lengths add up to at most 62, the product is below 2^62 and
                        // fits. If they add up to more than 63, the product is at least 2^62 and
                        // saturates. At exactly 63 the product is below 2^63, so it cannot
                        // overflow and is clamped afterwards. Example: 5_000_000_000 s has 33 bits
                        // and 1000 has 10, giving 43, so 5_000_000_000_000 ms is exact.
                        if (bitLength < 63) {
                            rawResultValue = abs * millisMultiplier;
                        } else if (bitLength > 63) {
                            rawResultValue = 4611686018427387903L;
                        } else {
                            long longResult = abs * millisMultiplier;
                            rawResultValue = longResult > 4611686018427387903L ? 4611686018427387903L : longResult;
                        }
                    }
                }
            }
            // The sign taken before clamping is reapplied, so negative inputs saturate at -(2^62 -
            // 1).
            return encodeRaw(signum * rawResultValue);
        }
        // Units below MILLISECONDS reach here only with j outside the nanosecond limit. TimeUnit
        // converts them to milliseconds, truncating, before they are clamped and packed.
        return encodeRaw(coerceInRange(TimeUnit.MILLISECONDS.convert(j, targetUnit), -4611686018427387903L, 4611686018427387903L));
    }
    /**
     * Runs check and returns its Boolean answer, logging errorMessage under the ReflectionGuard
     * tag when the answer is false. ClassNotFoundException and NoSuchMethodException are logged
     * with a prefix and reported as false; any other exception propagates to the caller.
     */
    public static final boolean checkReflection(String errorMessage, NoArgFunction check) {
        try {
            // The check may throw these checked exceptions without declaring them.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            if (false) {
                throw (NoSuchMethodException) null;
            }
            boolean result = (Boolean) check.invoke();
            if (!result) {
                Log.e("ReflectionGuard", errorMessage);
            }
            return result;
        } catch (ClassNotFoundException e) {
            Log.e("ReflectionGuard", "ClassNotFound: ".concat(errorMessage));
            return false;
        } catch (NoSuchMethodException e) {
            Log.e("ReflectionGuard", "NoSuchMethod: ".concat(errorMessage));
            return false;
        }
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
        ArrayList arrayList = new ArrayList(3);
        arrayList.add(failure.toString());
        arrayList.add(failure.getClass().getSimpleName());
        arrayList.add("Cause: " + failure.getCause() + ", Stacktrace: " + Log.getStackTraceString(failure));
        return arrayList;
    }
    /**
     * Adds two raw values in which plus or minus 2^62 - 1 act as saturating bounds. A bound keeps
     * its value when the addend is finite or has the same sign, and adding opposite bounds returns
     * the fixed constant below. A bound passed as the addend always replaces a finite current
     * value.
     */
    public static final long addDurations(long currentDuration, long durationToAdd) {
        if ((currentDuration == 4611686018427387903L) || (currentDuration == -4611686018427387903L)) {
            // (a ^ b) >= 0 holds exactly when both values have the same sign bit.
            if ((-4611686018427387903L < durationToAdd && durationToAdd < 4611686018427387903L) || ((durationToAdd ^ currentDuration) >= 0)) {
                return currentDuration;
            }
            return 9223372036854759646L;
        }
        if ((durationToAdd == 4611686018427387903L) || (durationToAdd == -4611686018427387903L)) {
            return durationToAdd;
        }
        // With both operands inside the bounds, the sum stays below 2^63 in magnitude, so it
        // cannot overflow before it is clamped.
        return coerceInRange(currentDuration + durationToAdd, -4611686018427387903L, 4611686018427387903L);
    }
    /**
     * Sizes a fixed pool as cores minus one, kept between 2 and 4. For example, 1 or 3 cores give
     * 2 threads, 4 cores give 3, and 8 cores give 4. Threads come from a WorkerThreadFactory built
     * with isTaskExecutor.
     */
    public static final ExecutorService createThreadPool(boolean isTaskExecutor) {
        WorkerThreadFactory factory = new WorkerThreadFactory(isTaskExecutor);
        int cores = Runtime.getRuntime().availableProcessors();
        int poolSize = Math.max(2, Math.min(cores - 1, 4));
        ExecutorService executor = Executors.newFixedThreadPool(poolSize, factory);
        return executor;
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
                android.graphics.Matrix privateFlag = new android.graphics.Matrix();
                privateFlag.setScale(-1f, 1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap newFlag = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), privateFlag, true);
                // When a new bitmap is created, the input is recycled, so callers must use only
                // the returned bitmap afterwards.
                if (newFlag != bitmap) bitmap.recycle();
                return newFlag;
            }
            // Rotations are not applied here.
            case 3: return bitmap;
            case 4: {
                android.graphics.Matrix privateValues = new android.graphics.Matrix();
                privateValues.setScale(1f, -1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap newValues = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), privateValues, true);
                if (newValues != bitmap) bitmap.recycle();
                return newValues;
            }
            case 5: {
                android.graphics.Matrix privateGradient = new android.graphics.Matrix();
                privateGradient.setScale(1f, -1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap transposed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), privateGradient, true);
                if (transposed != bitmap) bitmap.recycle();
                return transposed;
            }
            case 6: return bitmap;
            case 7: {
                android.graphics.Matrix privateTransposed = new android.graphics.Matrix();
                privateTransposed.setScale(-1f, 1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                Bitmap newTransposed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), privateTransposed, true);
                if (newTransposed != bitmap) bitmap.recycle();
                return newTransposed;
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
    /**
     * Copies exactly numberOfBytes, at most 8192 per read. A read shorter than requested is
     * treated as a failure rather than retried.
     */
    public static void copyBytes(RandomInputStream input, ByteOutputStream output, int numberOfBytes) throws IOException {
        byte[] buffer = new byte[8192];
        while (numberOfBytes > 0) {
            int bufferSize = 8192;
            int toRead = Math.min(numberOfBytes, bufferSize);
            int read = input.read(buffer, 0, toRead);
            // On a short read the loop ends after the call below. The partial chunk is not
            // written, so output holds only the full chunks copied before it.
            if (read != toRead) {
                org.apache.tika.config.a_2.i(
                        "Failed to copy the given amount of bytes from the inputstream to the output stream.");
                break;
            }
            numberOfBytes -= read;
            output.write(buffer, 0, read);
        }
    }
    // No-op by default; subclasses may override.
    public void setEnabled(boolean enabled) {
    }
    public abstract void setActive(boolean active);

    public abstract int writeString(String message, byte[] buffer, int initialPos, int initialValue);
    public abstract String parseBytes(byte[] parseBytes, int bytesOffset, int bytesCount) throws z_2;
    // Packs a millisecond value with the low bit set.
    public static final long encodeRaw(long j) {
        // Example: 1500 ms packs to 3001. The shift drops the top bit, so j must stay within plus
        // or minus 2^62, which the clamping in toDurationOf ensures for its calls.
        long result = ((j << 1) + 1);
        DurationValue.companion.getClass();
        int assertionLevel = DurationChecks.assertionLevel;
        return result;
    }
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
            return EdgeEffectApi31.getDistance((EdgeEffect) effect);
        } else {
            return 0f;
        }
    }
    /**
     * Creates a future and hands its completer to action. The completer's future and cancellation
     * signal are set before attachCompleter is called. The future is returned whether or not the
     * action has completed it.
     */
    public static CompleterFuture runAndCapture(FutureResolver action) {
        FutureCompleter completer = new FutureCompleter();
        completer.cancellationFuture = new SettableSignal();
        CompleterFuture outputFuture = new CompleterFuture(completer);
        completer.future = outputFuture;
        // The tag defaults to the action's class and is replaced only by a non-null return from
        // attachCompleter.
        completer.tag = action.getClass();
        try {
            Object tag = action.attachCompleter(completer);
            if (tag != null) {
                completer.tag = tag;
            }
        } catch (Exception exception) {
            // An Exception from attachCompleter fails the returned future instead of propagating;
            // Errors are not caught.
            outputFuture.delegate.setFailure(exception);
        }
        return outputFuture;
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
     * Collects key/value pairs into a LinkedHashMap, presized by MapUtils.capacityFor, and wraps
     * it in MutablePrefs.
     */
    public static final MutablePrefs buildOptions(StreamUtils... optionToKey) {
        ArrayList list = new ArrayList(optionToKey.length);
        if (optionToKey.length > 0) {
            StreamUtils option = optionToKey[0];
            // Any given option ends in a NullPointerException.
            throw null;
        }
        WeekContent[] pairs = (WeekContent[]) list.toArray(new WeekContent[0]);
        WeekContent[] copiedPairs = (WeekContent[]) Arrays.copyOf(pairs, pairs.length);
        // With no options, the list, the pair array and the map are all empty, so the result wraps
        // an empty map.
        Map map = new LinkedHashMap(MapUtils.capacityFor(copiedPairs.length));
        MapUtils.putPairs(map, copiedPairs);
        return new MutablePrefs(map);
    }

    /**
     * Applies a pull to the edge effect and returns the distance it consumed.
     */
    public static float onPullEdge(EdgeEffect effect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 31) {
            return EdgeEffectApi31.onPullDistance((EdgeEffect) effect, deltaDistance, displacement);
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
                Notification notification = AlarmForegroundService.preparedQuietNotification;
                return notification;
            }
            Notification notification2 = AlarmForegroundService.preparedNotification;
            return notification2;
        }
        // A mismatch is logged only when preparedId is not -1; null is returned either way.
        if (AlarmForegroundService.preparedId != -1) {
            Log.d("ZalbeNix.Alarm", "Prepared notification mismatch — will build at fire time");
        }
        return null;
    }
    /**
     * Scans a table directory at the buffer's current position for one tag, then scans that
     * table's entry list for either of two tags. It returns a MetadataTable positioned on the
     * first matching entry. A table count over 100, a missing tag or no matching entry leads to
     * the call below and null.
     */
    public static MetadataTable readMetadataBox(MappedByteBuffer mappedBuffer) throws IOException {
        // Works on a duplicate, so the reads below do not move the mapped buffer's position. The
        // directory fields are read big-endian.
        ByteBuffer buffer = mappedBuffer.duplicate();
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(buffer.position() + 4);
        // Reads the table count unsigned, so 0xFFFF becomes 65535 rather than -1 and is rejected
        // by the limit.
        int tableCount = buffer.getShort() & 0xffff;
        if (tableCount > 100) {
            org.apache.tika.config.a_2.i("Cannot read metadata.");
            return null;
        }
        ((Buffer) buffer).position(buffer.position() + 6);
        // Look up the offset of the metadata table in the table directory.
        long metaOffset = -1L;
        // Each directory record is 16 bytes: a tag, four skipped bytes, an unsigned 32-bit offset
        // and four more skipped bytes. The scan stops at the first record whose tag matches.
        for (int i = 0; i < tableCount; i++) {
            int tag = buffer.getInt();
            ((Buffer) buffer).position(buffer.position() + 4);
            long offset = buffer.getInt() & 0xffffffffL;
            ((Buffer) buffer).position(buffer.position() + 4);
            if (1835365473 == tag) {
                metaOffset = offset;
                break;
            }
        }
        if (metaOffset != -1L) {
            // The offset is absolute, so moving there means skipping the distance from the current
            // position.
            int skip = (int) (metaOffset - buffer.position());
            ((Buffer) buffer).position(buffer.position() + skip);
            ((Buffer) buffer).position(buffer.position() + 12);
            long entryCount = buffer.getInt() & 0xffffffffL;
            // Each entry is 12 bytes: a tag, a data offset relative to the table's start, and a
            // value that is read and ignored.
            for (int i = 0; i < entryCount; i++) {
                int entryTag = buffer.getInt();
                long dataOffset = buffer.getInt() & 0xffffffffL;
                buffer.getInt();
                // Entries with other tags are skipped. The first entry with either accepted tag is
                // used, with its data offset added to the table's offset.
                if (1164798569 != entryTag && 1701669481 != entryTag) {
                    continue;
                }
                ((Buffer) buffer).position((int) (dataOffset + metaOffset));
                MetadataTable table = new MetadataTable();
                // The entry's contents are little-endian, unlike the directory, so the byte order
                // is switched before reading them.
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                // Absolute getInt calls leave the position where it is. The root lies rootOffset
                // bytes past the entry, and tableStart is the root minus the int stored there. For
                // example, a root at 100 holding 12 gives 88, and the short at 88 becomes
                // tableSize.
                int rootOffset = buffer.getInt(buffer.position());
                int tablePosition = buffer.position() + rootOffset;
                table.buffer = buffer;
                table.position = tablePosition;
                int tableStart = table.tableStart = tablePosition - buffer.getInt(tablePosition);
                table.tableSize = ((ByteBuffer) table.buffer).getShort(tableStart);
                return table;
            }
        }
        // Reached when no directory tag matched or no entry carried an accepted tag.
        org.apache.tika.config.a_2.i("Cannot read metadata.");
        return null;
    }

    /**
     * Reads rows with id, seq, from and to columns into ForeignKeyRow objects, narrowing id and
     * seq to int, and returns them sorted. The statement is stepped to its end but not closed; the
     * caller keeps ownership.
     */
    public static final List readIndexColumns(SqlStatement statement) {
        int indexColumnsSeqNo = StreamUtils.columnIndex(statement, "id");
        int indexColumnsSeqNo2 = StreamUtils.columnIndex(statement, "seq");
        int indexColumnsFrom = StreamUtils.columnIndex(statement, "from");
        int indexColumnsTo = StreamUtils.columnIndex(statement, "to");
        GrowableList indexColumns = StreamUtils.newListBuilder();
        while (statement.step()) {
            long seqNo = statement.getLong(indexColumnsSeqNo);
            long rootPageNumber = statement.getLong(indexColumnsSeqNo2);
            ForeignKeyRow indexColumn = new ForeignKeyRow(
                    (int) seqNo,
                    (int) rootPageNumber,
                    statement.getText(indexColumnsFrom),
                    statement.getText(indexColumnsTo)
            );
            indexColumns.add(indexColumn);
        }
        Iterable iterable = CollectionsUtil.sorted(StreamUtils.build(indexColumns));
        return (List<ForeignKeyRow>) iterable;
    }
    public static final IndexDescription readIndexInfo(SqlConnection connection, String name, boolean unique) {
        String sql = "PRAGMA index_xinfo(`" + name + "`)";
        SqlStatement statement = connection.prepare(sql);
        Throwable failure = null;
        try {
            int columnSeqno = StreamUtils.columnIndex(statement, "seqno");
            int columnCid = StreamUtils.columnIndex(statement, "cid");
            int columnName = StreamUtils.columnIndex(statement, "name");
            int columnDesc = StreamUtils.columnIndex(statement, "desc");
            if (columnSeqno == -1) {
                return null;
            } else if (columnCid == -1) {
                return null;
            } else if (columnName == -1) {
                return null;
            } else if (columnDesc == -1) {
                return null;
            }
            Map columnsMap = new LinkedHashMap();
            Map ordersMap = new LinkedHashMap();
            while (statement.step()) {
                int columnIdx = (int) statement.getLong(columnCid);
                // A negative cid marks a rowid or expression entry rather than a table column, so
                // such rows are left out of both lists.
                if (columnIdx < 0) {
                    continue;
                }
                int seq = (int) statement.getLong(columnSeqno);
                String columnNameString = statement.getText(columnName);
                boolean isDesc = statement.getLong(columnDesc) > 0L;
                String order = isDesc ? "DESC" : "ASC";

                // Both maps are keyed by seqno, so a repeated seqno keeps only its last name and
                // order.
                columnsMap.put(seq, columnNameString);
                ordersMap.put(seq, order);
            }
            // Only the values of the sorted entries are kept; the seqno keys are discarded.
            Iterable columnsSortedEntries = CollectionsUtil.sortedWith(columnsMap.entrySet(), new FileComparator(4));
            Collection entriesLite = new ArrayList(IterableUtils.sizeOrDefault(columnsSortedEntries));
            Iterator columnsIterator = columnsSortedEntries.iterator();
            while (columnsIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) columnsIterator.next();
                String key = (String) entry.getValue();
                entriesLite.add(key);
            }
            List columns = CollectionsUtil.toList(entriesLite);
            Iterable ordersSortedEntries = CollectionsUtil.sortedWith(ordersMap.entrySet(), new FileComparator(5));
            Collection ordersLite = new ArrayList(IterableUtils.sizeOrDefault(ordersSortedEntries));
            Iterator ordersIterator = ordersSortedEntries.iterator();
            while (ordersIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) ordersIterator.next();
                String key = (String) entry.getValue();
                ordersLite.add(key);
            }
            List orders = CollectionsUtil.toList(ordersLite);
            IndexDescription indexInfo = new IndexDescription(name, unique, columns, orders);
            return indexInfo;
        } catch (Throwable e) {
            failure = e;
            throw e;
        } finally {
            // closeFinally receives the statement together with any failure, so the statement is
            // closed on every return and throw, including the early null returns.
            CloseableUtils.closeFinally(statement, failure);
        }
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
     * Runs block on the calling thread through CoroutineHelpers.blockOn with an empty context and
     * returns its result.
     */
    public static final Object runBlocking(TwoArgFunction block) {
        // Thread.interrupted() clears the calling thread's interrupt status, discarding any
        // interrupt that arrived before this call.
        Thread.interrupted();
        BlockingTask task = new BlockingTask(block, null);
        EmptyContext context = EmptyContext.instance;
        return CoroutineHelpers.blockOn(context, task);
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
