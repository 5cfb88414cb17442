/*
 * Provides a shared singleton OutputStream whose three write methods discard every byte and never
 * throw.
 */
package app.stream;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {
    public static final NullOutputStream INSTANCE = new NullOutputStream();

    // java.io.OutputStream
    @Override
    public final void write(byte[] b) {
    }

    // java.io.OutputStream
    @Override
    public final void write(byte[] b, int off, int len) {
    }

    // java.io.OutputStream
    @Override
    public final void write(int b) {
    }
}
