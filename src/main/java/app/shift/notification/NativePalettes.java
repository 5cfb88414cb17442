/*
 * Holds the two fixed palettes, light and dark, built once at class load from hex strings parsed
 * with Color.parseColor, so a malformed string would fail class initialization. Callers pick one
 * and pass it to WeekNotifications, which reads its colors per view.
 */
package app.shift.notification;

import android.graphics.Color;

public abstract class NativePalettes {
    public static final NativePalette light = new NativePalette(
        false,
        Color.parseColor("#FFF7F8FC"),
        Color.parseColor("#FF171717"),
        Color.parseColor("#FF6B7280"),
        Color.parseColor("#FF9CA3AF"),
        Color.parseColor("#FFFFFFFF"),
        Color.parseColor("#FFEEF1F5"),
        Color.parseColor("#FF5B5FEF"),
        Color.parseColor("#FF22C55E"),
        Color.parseColor("#FFEF4444"),
        Color.parseColor("#FFF59E0B"),
        Color.parseColor("#FF3B82F6")
    );

    /**
     * Same argument order as the NativePalette constructor, with isDark true so populateWeekViews
     * uses the dark background drawable.
     */
    public static final NativePalette dark = new NativePalette(
        true,
        Color.parseColor("#FF0F1115"),
        Color.parseColor("#FFF0F0F0"),
        Color.parseColor("#FFB0B0B0"),
        Color.parseColor("#FF707070"),
        Color.parseColor("#FFFFFFFF"),
        Color.parseColor("#FF252830"),
        Color.parseColor("#FF7B7FEF"),
        Color.parseColor("#FF34D366"),
        Color.parseColor("#FFFF6B6B"),
        Color.parseColor("#FFFBBF24"),
        Color.parseColor("#FF60A5FA")
    );
}
