/*
 * A single callback type whose kind, fixed at construction, selects one of six bodies that invoke
 * runs against the stored target. The bodies produce a value, drive alarm-screen drag visuals,
 * store a job, attach an engine to a widget-settings screen, report a connection failure over a
 * method channel, or complete a target. Bodies that act only for their side effect return Unit.
 */
package app.sequences;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import android.view.View;

import app.callbacks.DeferredTask;

import completion.CompletionSource;
import completion.CompletionTarget;

import connection.ConnectionHandler;

import dispatch.DispatchHandler;

import holders.JobHolder;

import ir.zalbenix.app.alarm.AlarmActivity;
import ir.zalbenix.app.widget.WidgetSettingsActivity;

import jobs.JobHandle;

import producers.Producer;

public final class CallbackFunction implements Function1 {
    public final int kind;
    public final Object target;
    /**
     * Builds kind 5, which falls to the default branch; the second argument is not stored.
     */
    public CallbackFunction(CompletionTarget target, CompletionSource source) {
        super();
        this.kind = 5;
        this.target = target;
    }
    public CallbackFunction(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }
    // The kind chosen at construction selects which callback body runs.
    @Override
    public final Object invoke(Object p1) {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object obj = this.target;
        switch (kind) {
            // Ignores the argument and returns the Producer's next value, so this kind can serve
            // as a SequenceIterator transform.
            case 0: {
                Producer producer = (Producer)obj;
                return producer.produce();
            }
            case 1: {
                AlarmActivity activity = (AlarmActivity)obj;
                float dragY = (Float) p1;
                float ratio = ((Number) activity.stopAction.getValue()).floatValue();
                float stopProgress = 0.0F;
                float amount = 1.0F;
                // Normalises the drag distance by the stop threshold and clamps it to 0 to 1; for
                // example, a drag of 150 against a threshold of 300 gives 0.5.
                ratio =  dragY / ratio;
                if (amount >= stopProgress) {
                    if (ratio < stopProgress) {
                        ratio = stopProgress;
                    } else if (ratio > amount) {
                        ratio = amount;
                    }
                    stopProgress = ratio;
                    // The dots rise 3.4 times the drag, capped at the snooze threshold, so a drag
                    // of 150 moves them 510 unless the snooze threshold is smaller.
                    amount = dragY * 3.4F;
                    float snoozeY = ((Number) activity.snoozeAction.getValue()).floatValue();
                    amount = amount > snoozeY ? snoozeY : amount;
                    View dotsLayout = activity.dotsLayout;
                    if (dotsLayout != null) {
                        dotsLayout.setTranslationY(-amount);
                    }
                    dotsLayout = activity.dotsLayout;
                    if (dotsLayout != null) {
                        // The scale grows from 1.0 to 1.25 as progress goes from 0 to 1, so a
                        // progress of 0.5 gives 1.125.
                        dotsLayout.setScaleX(0.25F * stopProgress + 1.0F);
                    }
                    dotsLayout = activity.dotsLayout;
                    if (dotsLayout != null) {
                        dotsLayout.setScaleY(0.25F * stopProgress + 1.0F);
                    }
                    View footerLayout = activity.footerLayout;
                    if (footerLayout != null) {
                        // The footer fades from fully opaque to half transparent as progress
                        // reaches 1.
                        footerLayout.setAlpha(1.0F - 0.5F * stopProgress);
                    }
                    return unit;
                }
                throw new IllegalArgumentException(
                        "Cannot coerce value to an empty range: maximum " + amount + " is less than " +
                                "minimum " + stopProgress + ".");
            }
            case 2: {
                JobHolder holder = (JobHolder)obj;
                JobHandle job = (JobHandle)p1;
                // Replaces any earlier job on the holder with the one passed in.
                holder.job = job;
                return unit;
            }
            case 3: {
                WidgetSettingsActivity activity = (WidgetSettingsActivity)obj;
                FlutterEngine engine = (FlutterEngine)p1;
                Log.d("WidgetSettingsHost", "[onCreate] engine ready, attaching");
                activity.flutterEngine = engine;
                // engineAttached guards the attach, so a repeated engine callback neither creates
                // a second channel nor resends the open call.
                if (!activity.engineAttached) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[attachEngine] resumed=");
                    sb.append(activity.resumed);
                    Log.d("WidgetSettingsHost", sb.toString());
                    activity.engineAttached = true;
                    // Only a resumed activity tells the engine's lifecycle channel that the app is resumed.
                    if (activity.resumed) {
                        engine.getLifecycleChannel().appIsResumed();
                    }
                    MethodChannel alarmMethodChannel =
                            new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "ir" +
                                    ".zalbenix.app/widget_settings");
                    activity.methodChannel = alarmMethodChannel;
                    // Installing the handler before calling openWidgetSettings means calls
                    // arriving on this channel are dispatched from the start.
                    alarmMethodChannel.setMethodCallHandler(new DispatchHandler(activity, 5));
                    sb = new StringBuilder();
                    sb.append("[attachEngine] sending openWidgetSettings type=");
                    sb.append(activity.widgetType);
                    Log.d("WidgetSettingsHost", sb.toString());
                    alarmMethodChannel.invokeMethod("openWidgetSettings", activity.widgetType, null);
                    // The follow-up task runs 300 ms later on the activity's handler.
                    activity.handler.postDelayed(new DeferredTask(activity, 9), 300L);
                }
                return unit;
            }
            case 4: {
                ConnectionHandler connectionHandler = (ConnectionHandler)obj;
                Throwable error = (Throwable)p1;
                MethodChannel methodChannel = connectionHandler.channel;
                // An unset channel is reported as an uninitialized property before any call is
                // attempted.
                if (methodChannel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
                // Sends the error's string form as the connectionFailed argument, with no result
                // callback.
                methodChannel.invokeMethod("connectionFailed", error.toString(), null);
                return unit;
            }
            default: {
                CompletionTarget completionTarget = (CompletionTarget)obj;
                Throwable error = (Throwable)p1;
                // Completes the target with null; the error argument is not passed on.
                completionTarget.complete(null);
                return unit;
            }
        }
    }
}
