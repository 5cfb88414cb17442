/*
 * Groups a lock, an insertion-ordered map and set, and a volatile closed flag, plus a static
 * helper that closes resources without throwing.
 */
package app.resources;

import helpers.Formats;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ResourceCloser {

    public final ResourceLock lock = new ResourceLock();
    public final LinkedHashMap entries = new LinkedHashMap();
    public final LinkedHashSet tracked = new LinkedHashSet();

    public volatile boolean closed = false;

    /**
     * Does nothing for null. Any Exception from closing goes to a static handler instead of
     * reaching the caller.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            Formats.close(closeable);
        } catch (Exception e) {
            android.util.Log.w("ResourceCloser", "close failed", e);
        }
    }
}
