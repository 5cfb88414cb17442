/*
 * Serves update requests for week-centered home-screen widgets. Every id is redrawn by
 * VeldaVexScheduler.updateWeekCenteredWidget. Then the widget_weekCentered_bitmap key in
 * HomeWidgetPreferences decides whether a forced WidgetUpdateHelper update for the weekCentered
 * type is also requested.
 */
package ir.zalbenix.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import veldavex.VeldaVexScheduler;

import app.widget.WidgetUpdateHelper;

public final class WeekCenteredWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "WeekCenteredWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "[onUpdate] " + appWidgetIds.length + " week-centered widgets");

        // An empty id array skips this loop but still reaches the bitmap check, so a forced update
        // can be requested even when no ids are passed.
        for (int appWidgetId : appWidgetIds) {
            VeldaVexScheduler.updateWeekCenteredWidget(context, appWidgetManager, appWidgetId);
        }

        // If no bitmap exists yet (first placement), request an immediate
        // render from Flutter.
        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        String existingBitmap = prefs.getString(
            "widget_weekCentered_bitmap", null);
        if (existingBitmap == null) {
            Log.d(TAG, "[onUpdate] no bitmap yet → triggering Flutter update for first load");
            WidgetUpdateHelper.triggerUpdate(context, true,
                "weekCentered", null,
                8);
        }
    }
}
