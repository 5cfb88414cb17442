/*
 * Immutable value that ShiftScheduleReader.readSchedule returns and the notification code reads:
 * the present and next shift, plus two epoch-millisecond boundaries that time the refresh alarms.
 * equals, hashCode and toString cover all four fields.
 */
package app.shift.notification;
import kotlin.jvm.internal.Intrinsics;


/** Snapshot of the present/next-shift schedule: either may be null (rest / nothing upcoming). */
public final class CurrentNextShiftResult {
    /**
     * When null, buildCollapsedView shows the rest state.
     */
    public final ShiftInfo current;
    /**
     * When null, buildCollapsedView shows a muted placeholder and no time line.
     */
    public final ShiftInfo next;
    /** Epoch millis at which the next shift starts, or null. */
    public final Long nextStartMillis;
    /** Epoch millis at which the current shift ends, or null. */
    public final Long currentEndMillis;

    public CurrentNextShiftResult(ShiftInfo current, ShiftInfo next, Long nextStartMillis, Long currentEndMillis) {
        this.current = current;
        this.next = next;
        this.nextStartMillis = nextStartMillis;
        this.currentEndMillis = currentEndMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CurrentNextShiftResult)) {
            return false;
        }
        CurrentNextShiftResult currentNextShiftResult = (CurrentNextShiftResult) obj;
        // Equal only to another CurrentNextShiftResult whose four fields all match under Intrinsics.areEqual.
        return Intrinsics.areEqual(this.current, currentNextShiftResult.current) && Intrinsics.areEqual(this.next, currentNextShiftResult.next) && Intrinsics.areEqual(this.nextStartMillis, currentNextShiftResult.nextStartMillis) && Intrinsics.areEqual(this.currentEndMillis, currentNextShiftResult.currentEndMillis);
    }

    @Override
    public final int hashCode() {
        // Combines the field hashes with multiplier 31 in declaration order, counting null as 0.
        // With only currentEndMillis set to 5L the result is 5; with only current set, it is 29791
        // times current's hash.
        ShiftInfo shiftInfo = this.current;
        int currentHash = (shiftInfo == null ? 0 : shiftInfo.hashCode()) * 31;
        ShiftInfo nextShiftInfo = this.next;
        int nextHash = (currentHash + (nextShiftInfo == null ? 0 : nextShiftInfo.hashCode())) * 31;
        Long nextStart = this.nextStartMillis;
        int startHash = (nextHash + (nextStart == null ? 0 : nextStart.hashCode())) * 31;
        Long currentEnd = this.currentEndMillis;
        return startHash + (currentEnd != null ? currentEnd.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CurrentNextShiftResult(current=" + this.current + ", next=" + this.next + ", nextStartMillis=" + this.nextStartMillis + ", currentEndMillis=" + this.currentEndMillis + ")";
    }
}
