/*
 * The ordering of the diagnostics lists, by mode: 1 puts the newest crash report file first (the
 * order in which reports are listed), 2 the oldest file first (the order in which they are
 * trimmed), and 3 the newest exit report map first, by its timestamp_ms.
 */
package comparators;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

public final class FileComparator implements Comparator<Object> {
    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        if (mode == 3) {
            return Long.compare((Long) ((Map<?, ?>) second).get("timestamp_ms"), (Long) ((Map<?, ?>) first).get("timestamp_ms"));
        }
        int oldestFirst = Long.compare(((File) first).lastModified(), ((File) second).lastModified());
        return mode == 1 ? -oldestFirst : oldestFirst;
    }
}
