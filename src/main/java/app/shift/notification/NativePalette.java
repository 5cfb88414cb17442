/*
 * Immutable value holder for one color theme: a dark-mode flag plus eleven packed color ints, all
 * set once by the constructor and read directly as public final fields. Equality compares every
 * field, and hashCode folds the same fields, so two palettes built from identical values are equal
 * and hash alike; toString lists every field by name. NativePalettes supplies the two shared
 * instances, and WeekNotifications reads the fields when coloring the week view.
 */
package app.shift.notification;


public final class NativePalette {
    /**
     * When true, WeekNotifications.populateWeekViews picks the dark background drawable; the other
     * fields only supply colors.
     */
    public final boolean isDark;
    public final int background;
    public final int textPrimary;
    public final int textSecondary;
    public final int textHint;
    public final int textOnPrimary;
    public final int divider;
    public final int primary;
    public final int secondary;
    public final int error;
    public final int warning;
    public final int info;

    /**
     * Arguments are stored exactly as given with no range check, so any int, including one from
     * Color.parseColor, is accepted as a color.
     */
    public NativePalette(boolean isDark, int background, int textPrimary, int textSecondary, int textHint, int textOnPrimary, int divider, int primary, int secondary, int error, int warning, int info) {
        this.isDark = isDark;
        this.background = background;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.textHint = textHint;
        this.textOnPrimary = textOnPrimary;
        this.divider = divider;
        this.primary = primary;
        this.secondary = secondary;
        this.error = error;
        this.warning = warning;
        this.info = info;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Only another NativePalette can be equal; a subclass of nothing is possible here because
        // the class is final.
        if (!(obj instanceof NativePalette)) return false;
        NativePalette other = (NativePalette) obj;
        return this.isDark == other.isDark && this.background == other.background && this.textPrimary == other.textPrimary && this.textSecondary == other.textSecondary && this.textHint == other.textHint && this.textOnPrimary == other.textOnPrimary && this.divider == other.divider && this.primary == other.primary && this.secondary == other.secondary && this.error == other.error && this.warning == other.warning && this.info == other.info;
    }

    public int hashCode() {
        // Starts from the flag's hash times 31 and threads each color through p.a in declaration
        // order; info is added last without a multiplier.
        int isDark = Boolean.hashCode(this.isDark) * 31;
        int background = (isDark + Integer.hashCode(this.background)) * 31;
        int textPrimary = (background + Integer.hashCode(this.textPrimary)) * 31;
        int textSecondary = (textPrimary + Integer.hashCode(this.textSecondary)) * 31;
        int textHint = (textSecondary + Integer.hashCode(this.textHint)) * 31;
        int textOnPrimary = (textHint + Integer.hashCode(this.textOnPrimary)) * 31;
        int divider = (textOnPrimary + Integer.hashCode(this.divider)) * 31;
        int primary = (divider + Integer.hashCode(this.primary)) * 31;
        int secondary = (primary + Integer.hashCode(this.secondary)) * 31;
        int error = (secondary + Integer.hashCode(this.error)) * 31;
        int warning = (error + Integer.hashCode(this.warning)) * 31;
        // Every field compared in equals is folded in above, which keeps equal palettes hashing
        // alike; a new field has to be added to both methods.
        return Integer.hashCode(this.info) + warning;
    }

    public String toString() {
        return "NativePalette(isDark=" + this.isDark + ", background=" + this.background + ", textPrimary=" + this.textPrimary + ", textSecondary=" + this.textSecondary + ", textHint=" + this.textHint + ", textOnPrimary=" + this.textOnPrimary + ", divider=" + this.divider + ", primary=" + this.primary + ", secondary=" + this.secondary + ", error=" + this.error + ", warning=" + this.warning + ", info=" + this.info + ')';
    }
}
