package helpers;

/** Small helpers shared by the project's resource classes. */
public final class Formats {
    private Formats() {
    }

    public static void close(AutoCloseable closeable) throws Exception {
        closeable.close();
    }
}
