package app.resources;

/** The object that ResourceCloser's users synchronize on. */
public final class ResourceLock {
}
