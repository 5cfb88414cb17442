package refresh;

import android.content.Context;
import android.util.Log;

import app.widget.WidgetRefreshState;

/**
 * Posted by WidgetRefreshState 60 s after a widget type was marked refreshing: if no update
 * ended it by then, the flag is cleared so the widget stops showing its spinner.
 */
public final class RefreshTimeoutTask implements Runnable {
    public final String widgetType;
    public final Context context;
    public final int kind;

    public RefreshTimeoutTask(String widgetType, Context context, int kind) {
        this.widgetType = widgetType;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        Log.w("WidgetRefreshState", "[timeout] " + widgetType + " still refreshing after 60 s");
        WidgetRefreshState.pendingRefreshTimeouts.remove(widgetType);
        WidgetRefreshState.setRefreshing(context, widgetType, false);
    }
}
