package app.work.impl;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Widget drawing helpers used by VeldaVexScheduler: which of a widget's picture and locked
 * message shows, and the theme name that the Dart side stores for a widget type.
 */
public final class StreamUtils {

    /** The picture is shown; the locked message is hidden; the settings and refresh icons show. */
    public static void showImage(RemoteViews views, int imageId, int lockedMessageId, int settingsId, int refreshId) {
        setShown(views, imageId, lockedMessageId, settingsId, refreshId);
    }

    /** No usable picture: the locked message takes the picture's place. */
    public static void showLockedMessage(RemoteViews views, int imageId, int lockedMessageId, int settingsId, int refreshId) {
        setShown(views, lockedMessageId, imageId, settingsId, refreshId);
    }

    private static void setShown(RemoteViews views, int shownId, int hiddenId, int settingsId, int refreshId) {
        views.setViewVisibility(shownId, View.VISIBLE);
        views.setViewVisibility(hiddenId, View.GONE);
        views.setViewVisibility(settingsId, View.VISIBLE);
        views.setViewVisibility(refreshId, View.VISIBLE);
    }

    /** The theme stored under widget_<type>_theme in HomeWidgetPreferences; "default" when unset. */
    public static String getThemeName(Context context, String widgetType) {
        String theme = context.getSharedPreferences("HomeWidgetPreferences", 0).getString("widget_" + widgetType + "_theme", null);
        return theme != null ? theme : "default";
    }
}
