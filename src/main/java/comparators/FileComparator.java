/*
 * Orders crash report files by last modification: mode 1 puts the newest first (the order in
 * which reports are listed), mode 2 the oldest first (the order in which they are trimmed).
 */
package comparators;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator<File> {
    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(File first, File second) {
        int oldestFirst = Long.compare(first.lastModified(), second.lastModified());
        return mode == 1 ? -oldestFirst : oldestFirst;
    }
}
