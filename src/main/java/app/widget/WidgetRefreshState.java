/*
 * Tracks a boolean widget_refreshing_<type> flag for each widget type in the HomeWidgetPreferences
 * file and uses it to switch a widget between its normal view and a refreshing view. setRefreshing
 * writes the flag, manages a per-type RefreshTimeoutTask in pendingRefreshTimeouts on the main
 * looper, and pushes a redraw to every placed widget of that type. applyRefreshingState is the
 * read side, used while building RemoteViews. At most one pending timeout per type is kept,
 * because each new one cancels and replaces the previous one.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import veldavex.VeldaVexScheduler;

import app.work.impl.StreamUtils;

import refresh.RefreshTimeoutTask;

import ir.zalbenix.app.widget.MonthWidgetProvider;
import ir.zalbenix.app.widget.WeekCenteredWidgetProvider;
import ir.zalbenix.app.widget.WeekWidgetProvider;

import java.util.LinkedHashMap;
import java.util.List;
import kotlin.collections.CollectionsKt;

/**
 * Owns the per-widget "currently refreshing" flag stored in the home widget
 * preferences. While a widget is marked as refreshing, a 60-second timeout task
 * is scheduled for it.
 */
public abstract class WidgetRefreshState {

    /**
     * The three type keys handled by setRefreshing's redraw switch. WidgetUpdateHelper iterates
     * this list to flag every widget when no single type is given.
     */
    public static final List<String> widgetTypes =
            CollectionsKt.listOf(new String[]{"week", "weekCentered", "month"});

    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by type, this holds the one timeout currently posted on handler for that type. Keeping
     * it lets the timeout be cancelled before a new one is posted or when refreshing ends.
     */
    public static final LinkedHashMap<String, Runnable> pendingRefreshTimeouts = new LinkedHashMap<>();

    public static void applyRefreshingState(Context context, String type, RemoteViews views, int normalViewId, int refreshingViewId, boolean forceNormal) {
        // forceNormal shows the normal view without reading preferences and leaves any pending
        // timeout alone.
        if (forceNormal) {
            views.setViewVisibility(refreshingViewId, View.GONE);
            views.setViewVisibility(normalViewId, View.VISIBLE);
            return;
        }
        boolean refreshing = context
                .getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
                .getBoolean("widget_refreshing_" + type, false);
        if (refreshing) {
            views.setViewVisibility(normalViewId, View.GONE);
            views.setViewVisibility(refreshingViewId, View.VISIBLE);
            // Each render of a refreshing widget restarts the 60-second timeout. For example, two
            // renders 20 s apart cancel the first task, so the timeout fires 60 s after the second
            // render, which is 80 s after the first.
            Runnable existing = pendingRefreshTimeouts.remove(type);
            if (existing != null) handler.removeCallbacks(existing);
            final Context appContext = context.getApplicationContext();
            final String timeoutType = type;
            RefreshTimeoutTask timeout = new RefreshTimeoutTask(timeoutType, appContext, 9);
            pendingRefreshTimeouts.put(timeoutType, timeout);
            handler.postDelayed(timeout, 60000L);
        } else {
            views.setViewVisibility(refreshingViewId, View.GONE);
        }
    }

    public static void setRefreshing(Context context, String type, boolean refreshing) {
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        // An unchanged value returns before logging, rescheduling or redrawing, so repeated
        // setRefreshing(true) calls do not extend the timeout.
        if (prefs.getBoolean("widget_refreshing_" + type, false) != refreshing) {
            prefs.edit().putBoolean("widget_refreshing_" + type, refreshing).apply();
        } else {
            return;
        }
        Log.d("WidgetRefreshState", "[set] " + type + " \u2192 " + refreshing);
        if (refreshing) {
            Runnable existing = pendingRefreshTimeouts.remove(type);
            if (existing != null) handler.removeCallbacks(existing);
            final Context appContext = context.getApplicationContext();
            final String timeoutType = type;
            RefreshTimeoutTask timeout = new RefreshTimeoutTask(timeoutType, appContext, 9);
            pendingRefreshTimeouts.put(timeoutType, timeout);
            handler.postDelayed(timeout, 60000L);
        } else {
            // Turning refreshing off cancels the pending timeout, so it does not fire after a
            // normal completion.
            Runnable existing = pendingRefreshTimeouts.remove(type);
            if (existing != null) handler.removeCallbacks(existing);
        }
        try {
            // Any other type string matches no case and redraws nothing. A failure while redrawing
            // is only logged, and the preference write above has already been queued.
            switch (type) {
                case "week": {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = mgr.getAppWidgetIds(new ComponentName(context, WeekWidgetProvider.class));
                    for (int appWidgetId : ids) {
                        VeldaVexScheduler.updateWeekWidget(context, mgr, appWidgetId);
                    }
                    return;
                }
                case "month": {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = mgr.getAppWidgetIds(new ComponentName(context, MonthWidgetProvider.class));
                    for (int appWidgetId : ids) {
                        VeldaVexScheduler.updateMonthWidget(context, mgr, appWidgetId);
                    }
                    return;
                }
                case "weekCentered": {
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    int[] ids = mgr.getAppWidgetIds(new ComponentName(context, WeekCenteredWidgetProvider.class));
                    for (int appWidgetId : ids) {
                        VeldaVexScheduler.updateWeekCenteredWidget(context, mgr, appWidgetId);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            Log.w("WidgetRefreshState", "[push] " + type + " FAILED: " + e);
        }
    }
}
