/*
 * Wraps a target stream that streamFactory returns on each call, counts the bytes written through
 * it, and calls the listener once when a write would pass the limit. Every write runs checkLimit
 * first, then forwards to the stream the function returns at that moment, then adds to
 * bytesWritten. flush and close forward in the same way.
 */
package app.stream;

import functions.ThrowingConsumer;
import functions.ThrowingFunction;

import java.io.IOException;
import java.io.OutputStream;

import streams.StreamGetter;

public final class LimitedOutputStream extends OutputStream {
    public final ThrowingFunction streamFactory;

    public final int limit;

    public final ThrowingConsumer listener;

    public boolean limitReached;

    public long bytesWritten;

    /**
     * The limit is always Integer.MAX_VALUE here, so the listener fires only after more than
     * 2147483647 bytes have been counted.
     */
    public LimitedOutputStream(ThrowingConsumer listener, StreamGetter streamFactory) {
        this.limit = Integer.MAX_VALUE;
        this.listener = listener;
        this.streamFactory = streamFactory;
    }

    // Notifies the listener once, the first time a write would go past the limit.
    public final void checkLimit(int n) throws IOException {
        // The sum is computed as a long, so it cannot overflow: 2147483640 + 10 = 2147483650
        // exceeds the limit. limitReached stays true afterwards, so later writes skip the check.
        if (!limitReached && bytesWritten + n > limit) {
            limitReached = true;
            listener.accept(this);
        }
    }

    // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    @Override
    public final void close() throws IOException {
        // A failing flush is swallowed so that the target is still closed.
        try {
            flush();
        } catch (IOException ignored) {
        }
        ((OutputStream) streamFactory.apply(this)).close();
    }

    // java.io.OutputStream, java.io.Flushable
    @Override
    public final void flush() throws IOException {
        ((OutputStream) streamFactory.apply(this)).flush();
    }

    // java.io.OutputStream
    @Override
    public final void write(byte[] b) throws IOException {
        // The check runs before the forward, so the listener sees the count from before this
        // write.
        checkLimit(b.length);
        ((OutputStream) streamFactory.apply(this)).write(b);
        // The count advances only after the target accepts the bytes, so a throwing write leaves
        // bytesWritten unchanged.
        bytesWritten += b.length;
    }

    // java.io.OutputStream
    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        checkLimit(len);
        ((OutputStream) streamFactory.apply(this)).write(b, off, len);
        bytesWritten += len;
    }

    // java.io.OutputStream
    @Override
    public final void write(int b) throws IOException {
        checkLimit(1);
        ((OutputStream) streamFactory.apply(this)).write(b);
        bytesWritten += 1L;
    }
}
