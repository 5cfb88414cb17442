package app.shift.notification;

/**
 * How WeekBitmapNotifier posts a picture notification: its id, the channel (created or
 * recreated as needed), its group and whether a quieter existing channel is recreated silently.
 * The last constructor argument marks the defaulted values, one bit per argument: 16 importance
 * (2, low), 32 channel group (none), 64 group key (none), 128 recreateSilent (true; an explicit
 * configuration sets false).
 */
public final class BitmapNotificationConfig {
    public final int id;
    public final String channelId;
    public final String channelName;
    public final String channelDescription;
    public final int importance;
    public final String groupId;
    public final String groupKey;
    public final boolean recreateSilent;

    public BitmapNotificationConfig(int id, String channelId, String channelName, String channelDescription,
                                    int importance, String groupId, String groupKey, int defaults) {
        this.id = id;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.importance = (defaults & 16) != 0 ? 2 : importance;
        this.groupId = (defaults & 32) != 0 ? null : groupId;
        this.groupKey = (defaults & 64) != 0 ? null : groupKey;
        this.recreateSilent = (defaults & 128) != 0;
    }
}
