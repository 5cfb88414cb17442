/*
 * Immutable value holding seven int color values for a widget, with equality, hashing and text
 * form all derived from the seven fields.
 */
package app.widget;


public final class WidgetColors {

    public final int background;
    public final int surface;
    public final int textPrimary;
    public final int textSecondary;
    public final int border;
    public final int primary;
    public final int error;

    public WidgetColors(int background, int surface, int textPrimary, int textSecondary, int border, int primary, int error) {
        this.background = background;
        this.surface = surface;
        this.textPrimary = textPrimary;
        this.textSecondary = textSecondary;
        this.border = border;
        this.primary = primary;
        this.error = error;
    }

    /**
     * Compares all seven ints exactly and returns false at the first mismatch. Because the class
     * is final, the instanceof test acts as an exact class check.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WidgetColors)) return false;
        WidgetColors that = (WidgetColors) other;
        if (this.background != that.background) return false;
        if (this.surface != that.surface) return false;
        if (this.textPrimary != that.textPrimary) return false;
        if (this.textSecondary != that.textSecondary) return false;
        if (this.border != that.border) return false;
        if (this.primary != that.primary) return false;
        return this.error == that.error;
    }

    @Override
    public final int hashCode() {
        // The hash starts from background times 31, folds in surface through primary via
        // Hashing.combine with 31 in declaration order, then adds error without a further
        // multiply. It must keep using the same field set as equals to preserve the
        // equals/hashCode contract.
        int result = Integer.hashCode(background) * 31;
        result = (result + Integer.hashCode(surface)) * 31;
        result = (result + Integer.hashCode(textPrimary)) * 31;
        result = (result + Integer.hashCode(textSecondary)) * 31;
        result = (result + Integer.hashCode(border)) * 31;
        result = (result + Integer.hashCode(primary)) * 31;
        return result + Integer.hashCode(error);
    }

    @Override
    public final String toString() {
        return "WidgetColors(background=" + this.background + ", surface=" + this.surface
                + ", textPrimary=" + this.textPrimary + ", textSecondary=" + this.textSecondary
                + ", border=" + this.border + ", primary=" + this.primary + ", error=" + this.error + ")";
    }
}
