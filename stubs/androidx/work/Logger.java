/*
 * Stand-in for WorkManager's Logger (androidx.work is an AAR, which Maven puts on no class path):
 * only the tag helper that the project calls.
 */
package androidx.work;

public abstract class Logger {
    private static final int MAX_TAG_LENGTH = 23;

    /** Prefixes a log tag with "WM-", cut to the 23 characters that Android log tags allow. */
    public static String tagWithPrefix(String tag) {
        String prefixed = "WM-" + tag;
        return prefixed.length() > MAX_TAG_LENGTH ? prefixed.substring(0, MAX_TAG_LENGTH) : prefixed;
    }
}
