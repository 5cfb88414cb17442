/*
 * Collects written bytes in memory across a list of arrays, so growth never copies earlier data.
 * Writes fill currentBuffer and call addBuffer when it is full; each new array is at least twice
 * as long as the previous one. toByteArray joins the arrays into one array of count bytes.
 */
package app.stream;

import bytes.ByteArrays;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

public final class ChunkedByteArrayOutputStream extends OutputStream {
    public static final int EMPTY_COUNT;

    static {
        EMPTY_COUNT = 0;
    }

    /**
     * Holds the arrays in write order; toByteArray reads them in this order.
     */
    public final ArrayList buffers;

    public byte[] currentBuffer;

    /**
     * Holds the total number of bytes written across all buffers.
     */
    public int count;

    /**
     * Starts at -1, so the first addBuffer call takes the allocation branch.
     */
    public int currentIndex;

    /**
     * Holds the absolute offset of currentBuffer's first byte, so count - currentBufferStart gives
     * the write position inside it.
     */
    public int currentBufferStart;

    public ChunkedByteArrayOutputStream(TypefaceInputFilter filter) {
        ArrayList buffers = new ArrayList();
        this.buffers = buffers;
        this.currentIndex = -1;

        // Sets up a first array of 8192 bytes.
        addBuffer(8192);
    }

    // Moves to the next already allocated buffer, or allocates a new one large enough for n bytes in total.
    public final void addBuffer(int n) {
        // This branch reuses an already allocated array that follows the current one, instead of
        // allocating.
        if (this.currentIndex < this.buffers.size() - 1) {
            this.currentBufferStart += this.currentBuffer.length;
            ArrayList arrayList = this.buffers;
            int i = this.currentIndex + 1;
            this.currentIndex = i;
            this.currentBuffer = (byte[]) arrayList.get(i);
            return;
        }
        int max;
        byte[] bArr = this.currentBuffer;
        if (bArr == null) {
            max = n;
            if (max <= 0) {
                max = 1024;
            }
            this.currentBufferStart = 0;
        } else {
            // Example: a full 8192-byte first buffer at start 0, written with n = 8193, gives
            // max(16384, 8193) = 16384. A single write that raises n to 20000 gives 20000.
            max = Math.max(bArr.length << 1, n - this.currentBufferStart);
            this.currentBufferStart += this.currentBuffer.length;
        }
        this.currentIndex++;
        byte[] EMPTY_BYTE_ARRAY = ByteArrays.EMPTY;
        this.currentBuffer = new byte[max];
        this.buffers.add(this.currentBuffer);
    }

    // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    @Override
    public final void close() {
    }

    public final byte[] toByteArray() {
        // Copies min(array length, bytes left) from each buffer in order, so the last buffer is
        // only partly copied.
        int n = this.count;
        if (n == 0) {
            return ByteArrays.EMPTY;
        }
        byte[] EMPTY_BYTE_ARRAY = ByteArrays.EMPTY;
        byte[] bArr = new byte[n];
        int offset = 0;
        for (Iterator it = this.buffers.iterator(); it.hasNext(); ) {
            byte[] array = (byte[]) it.next();
            int min = Math.min(array.length, n);
            System.arraycopy(array, 0, bArr, offset, min);
            offset += min;
            n -= min;
            if (n == 0) {
                break;
            }
        }
        return bArr;
    }

    // java.lang.Object
    @Override
    public final String toString() {
        // Decodes with the platform default charset, so the result depends on the device.
        return new String(toByteArray(), Charset.defaultCharset());
    }

    // java.io.OutputStream
    @Override
    public final void write(byte[] buffer, int off, int len) {
        if (off >= 0 && off <= buffer.length && len >= 0) {
            // A negative sum signals int overflow of off + len, which the next check rejects.
            int inputOffset = off + len;
            if (inputOffset <= buffer.length && inputOffset >= 0) {
                if (len == 0) {
                    return;
                }
                int newContentSize = count + len;
                // Despite its name, remaining is the write offset inside currentBuffer.
                int remaining = count - currentBufferStart;
                while (len > 0) {
                    int copiedLength = Math.min(len, currentBuffer.length - remaining);
                    // inputOffset - len moves forward as len shrinks, so each pass continues where
                    // the last copy stopped.
                    System.arraycopy(buffer, inputOffset - len, currentBuffer, remaining, copiedLength);
                    len -= copiedLength;
                    if (len > 0) {
                        // Passes the final total, so the new array is sized to hold the rest of
                        // this write in one step.
                        addBuffer(newContentSize);
                        remaining = 0;
                    }
                }
                // count is set once after all copies, because the loop tracks progress through len
                // alone.
                count = newContentSize;
                return;
            }
        }
        throw new IndexOutOfBoundsException(String.format("offset=%,d, length=%,d", Integer.valueOf(off),
                Integer.valueOf(len)));
    }

    // java.io.OutputStream
    @Override
    public final void write(byte[] b) {
        write(b, 0, b.length);
    }

    // java.io.OutputStream
    @Override
    public final void write(int b) {
        int n = this.count;
        int position = n - this.currentBufferStart;
        // When the current buffer is full, the byte goes at position 0 of the next one.
        if (position == this.currentBuffer.length) {
            addBuffer(n + 1);
            position = 0;
        }
        this.currentBuffer[position] = (byte) b;
        this.count++;
    }
}
