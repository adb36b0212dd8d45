/*
 * A byte array with a read position and a limit; readUnsignedInt reads four bytes big-endian from
 * the position and advances past them.
 */
package util;

public final class ByteReader {
    public byte[] data;
    public int limit;
    public int position;

    public ByteReader() {
        this.data = new byte[0];
    }

    public ByteReader(int size) {
        this.data = new byte[size];
        this.limit = size;
    }

    /**
     * The array is replaced only when it is too small, so bytes from earlier use can remain beyond
     * the new limit.
     */
    public void reset(int limit) {
        if (this.data.length < limit) {
            this.data = new byte[limit];
        }
        this.limit = limit;
        this.position = 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long readUnsignedInt() {
        long value = 0L;
        // Example: the bytes 00 00 1F 43 read as 0x1F43; no check is made against limit.
        for (int end = this.position + 4; this.position < end; this.position++) {
            value = (value << 8) | (this.data[this.position] & 255);
        }
        return value;
    }
}
