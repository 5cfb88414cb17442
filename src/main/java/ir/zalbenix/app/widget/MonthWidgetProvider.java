/*
 * Serves update requests for month home-screen widgets. Each widget id is redrawn by
 * VeldaVexScheduler.updateMonthWidget. When HomeWidgetPreferences holds no widget_month_bitmap
 * yet, a forced WidgetUpdateHelper update for the month type is also requested, so that a first
 * render is produced.
 */
package ir.zalbenix.app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import veldavex.VeldaVexScheduler;

import app.widget.WidgetUpdateHelper;

public final class MonthWidgetProvider extends AppWidgetProvider {
    
    private static final String TAG = "MonthWidgetProvider";
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "[onUpdate] " + appWidgetIds.length + " month widgets");
        
        for (int appWidgetId : appWidgetIds) {
            VeldaVexScheduler.updateMonthWidget(context, appWidgetManager, appWidgetId);
        }

        SharedPreferences prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);
        String existingBitmap = prefs.getString(
            "widget_month_bitmap", null);
        // The check runs after the per-id redraws and fires only while the key is absent. Once a
        // value is stored, later onUpdate calls skip the forced update.
        if (existingBitmap == null) {
            Log.d(TAG, "[onUpdate] no bitmap yet → triggering Flutter update for first load");
            WidgetUpdateHelper.triggerUpdate(context, true,
                "month", null,
                8);
        }
    }
}
