/*
 * Routes method calls from several channels to native handling, with the kind fixed at
 * construction deciding which channel an instance serves. Kinds 0 to 2 delegate to MainActivity's
 * widget, alarm and storage handlers, kind 3 reports connectivity state, and kind 4 answers build
 * and package queries. Every other kind serves crash and exit diagnostics. Each branch replies
 * through the result cast to MethodResult, and unknown method names get notImplemented.
 */
package app.diagnostics2;

import app.platform.ConnectivityBinding;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.diagnostics.SystemCompat;

import app.velretro.CrashReportHelper;

import kotlin.jvm.internal.Intrinsics;


import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import ir.zalbenix.app.MainActivity;

import kotlin.text.StringsKt;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;

public final class DiagnosticsCallHandler implements MethodCallHandler {
    /**
     * Selects the branch in onMethodCall; any value other than 0 to 4 falls through to the
     * diagnostics branch.
     */
    public final int kind;
    public final MainActivity activity;

    public DiagnosticsCallHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // The result must be a MethodResult in every branch, otherwise the cast throws
                // ClassCastException.
                MainActivity.handleWidgetMethodCall(activity, call, result);
                break;
            case 1:
                try { MainActivity.handleAlarmMethodCall(activity, call, result); } catch (JSONException e) { throw new RuntimeException(e); }
                break;
            case 2:
                MainActivity.handleStorageMethodCall(activity, call, result);
                break;
            case 3:
                if (Intrinsics.areEqual(call.method, "check")) {
                    ConnectivityBinding binding = activity.connectivityBinding;
                    // When there is no connectivity binding, the reply is an empty map rather than
                    // null.
                    Map state = binding != null ? binding.currentState() : MapsKt.emptyMap();
                    result.success(state);
                } else {
                    result.notImplemented();
                }
                break;
            case 4:
                String methodName = call.method;
                boolean installed = false;
                if (methodName != null) {
                    // Dispatches on the name's hashCode and confirms with equals, because
                    // different strings can share a hash. A hash hit with a different name breaks
                    // out and gets notImplemented, and so does a null method name.
                    switch (methodName.hashCode()) {
                        case 1102145835:
                            // Always answers with the same fixed string, whatever the arguments.
                            if (methodName.equals("getBuildChannel")) {
                                result.success("bazaar");
                                return;
                            }
                            break;
                        case 268490427:
                            if (methodName.equals("getPackageName")) {
                                String packageName = activity.getPackageName();
                                result.success(packageName);
                                return;
                            }
                            break;
                        case 467685150:
                            if (methodName.equals("isPackageInstalled")) {
                                String packageName = ((java.lang.String) call.argument("packageName"));
                                // A null or empty name is rejected with an INVALID error before
                                // the package manager is queried.
                                if ((packageName == null) || (packageName.length() == 0)) {
                                    result.error("INVALID", "Missing packageName", null);
                                    return;
                                }
                                try {
                                    // getPackageInfo throws NameNotFoundException when the package
                                    // is not visible, which leaves installed false; otherwise the
                                    // reply is true.
                                    activity.getPackageManager().getPackageInfo(packageName, 0);
                                    installed = true;
                                } catch (PackageManager.NameNotFoundException e) {
                                }
                                result.success(Boolean.valueOf(installed));
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
                result.notImplemented();
                break;
            default:
                String method = call.method;
                // Any Throwable from the handlers below is caught by the outer catch, logged with
                // the method name, and answered with success(null). The caller then sees a null
                // value rather than an error.
                try {
                    if (method == null) {
                        result.notImplemented();
                        break;
                    }
                    switch (method.hashCode()) {
                        case -1606615429:
                            if (!method.equals("getExitReasons")) {
                                result.notImplemented();
                                break;
                            } else {
                                List items = EmptyList.INSTANCE;
                                // Collection is attempted only on SDK 30 and up. Below that, or if
                                // collection throws, the reply is the empty list and the failure
                                // is only logged.
                                if (Build.VERSION.SDK_INT >= 30) {
                                    try {
                                        items = SystemCompat.collectExitReports(activity);
                                    } catch (Throwable e) {
                                        Log.w("Lumora.Diagnostics", "exit reasons failed: " + e);
                                    }
                                }

                                result.success(items);
                                break;
                            }
                        case -1426063730:
                            if (!method.equals("getCrashReports")) {
                                result.notImplemented();
                                break;
                            } else {
                                // Pending reports are loaded and returned as they are; a failure
                                // inside the helper reaches the outer catch and produces a null
                                // reply.
                                List reports = CrashReportHelper.loadPendingCrashReports(activity);
                                result.success(reports);
                                break;
                            }
                        case -14344861:
                            if (!method.equals("deleteCrashReports")) {
                                result.notImplemented();
                                break;
                            } else {
                                // A missing ids argument becomes an empty list, and the reply is
                                // true whatever was actually deleted.
                                List ids = ((List) call.argument("ids"));
                                if (ids == null) {
                                    ids = EmptyList.INSTANCE;
                                }

                                CrashReportHelper.deleteCrashReports(activity, ids);
                                result.success(true);
                                break;
                            }
                        case 488580099:
                            if (!method.equals("setStartupStage")) {
                                result.notImplemented();
                                break;
                            } else {
                                String stage = ((String) call.argument("stage"));
                                if (stage == null) {
                                    stage = "";
                                }

                                // The stage (empty if absent) is stored under startup_stage in the
                                // private native_diagnostics preferences after passing through
                                // truncate with a limit of 64. apply writes asynchronously, and
                                // any failure is swallowed, so the reply is still true.
                                try {
                                    SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("native_diagnostics", 0);
                                    prefs.edit().putString("startup_stage", StringsKt.take(stage, 64)).apply();
                                } catch (Throwable e) {

                                }
                                result.success(true);
                                break;
                            }
                        case 851797864:
                            if (!method.equals("ackExitReasons")) {
                                result.notImplemented();
                                break;
                            } else {
                                // A missing timestamp is passed on as 0. If the value is present
                                // but not a Long, the cast throws ClassCastException, which the
                                // outer catch turns into success(null).
                                Long timestamp = ((Long) call.argument("timestampMs"));
                                long timestampMs = timestamp != null ? timestamp.longValue() : 0L;

                                SystemCompat.acknowledgeExitReasons(activity, timestampMs);
                                result.success(true);
                                break;
                            }
                        default:
                            result.notImplemented();
                            break;
                    }
                } catch (Throwable e) {
                    Log.w("MainActivity", "[diagnostics] " + method + " failed: " + e);
                    result.success(null);
                }
                break;
        }
    }
}
