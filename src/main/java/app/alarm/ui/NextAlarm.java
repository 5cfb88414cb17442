/*
 * Value pairing an alarm id with its trigger time in milliseconds; equality and hashing use both
 * fields.
 */
package app.alarm.ui;

public final class NextAlarm {
    public final int alarmId;
    public final long triggerAtMillis;

    /**
     * The constructor takes the time first and the id second, the reverse of the field order.
     */
    public NextAlarm(long triggerAtMillis, int alarmId) {
        this.alarmId = alarmId;
        this.triggerAtMillis = triggerAtMillis;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NextAlarm)) {
            return false;
        }
        NextAlarm nextAlarm = (NextAlarm) other;
        if (this.alarmId != nextAlarm.alarmId) {
            return false;
        }
        return this.triggerAtMillis == nextAlarm.triggerAtMillis;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash combines both fields that equals compares. For example, id 2 with time 0 gives
        // 2 * 31 + 0 = 62.
        int result = Integer.hashCode(this.alarmId) * 31;
        return Long.hashCode(this.triggerAtMillis) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "NextAlarm(alarmId=" + this.alarmId + ", triggerAtMillis=" + this.triggerAtMillis + ")";
    }
}
