/*
 * Serves update requests for week home-screen widgets. Each id is redrawn by
 * VeldaVexScheduler.updateWeekWidget. A forced WidgetUpdateHelper update for the week type is
 * added while HomeWidgetPreferences lacks widget_week_bitmap.
 */
package ir.zalbenix.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import veldavex.VeldaVexScheduler;

import app.widget.WidgetUpdateHelper;

public final class WeekWidgetProvider extends AppWidgetProvider {
    
    private static final String TAG = "WeekWidgetProvider";
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "[onUpdate] " + appWidgetIds.length + " week widgets");
        
        for (int appWidgetId : appWidgetIds) {
            VeldaVexScheduler.updateWeekWidget(context, appWidgetManager, appWidgetId);
        }

        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        String existingBitmap = prefs.getString(
            "widget_week_bitmap", null);
        // While widget_week_bitmap stays absent, every onUpdate call requests another forced
        // update, not just the first one.
        if (existingBitmap == null) {
            Log.d(TAG, "[onUpdate] no bitmap yet → triggering Flutter update for first load");
            WidgetUpdateHelper.triggerUpdate(context, true,
                "week", null,
                8);
        }
    }
}
