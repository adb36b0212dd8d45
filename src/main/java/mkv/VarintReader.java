/*
 * Decodes one variable-length unsigned integer whose byte count comes from the position of the
 * highest set bit in its first byte, reusing an 8-byte buffer.
 */
package mkv;

import app.compat.InputReader;

import errors.MalformedDataException;

import java.io.EOFException;
import java.io.IOException;

public final class VarintReader {
    public int lastLength;
    private final byte[] buffer = new byte[8];

    // Returns -1 when allowEndOfInput is set and the input ends before the first byte.
    public long readUnsignedVarint(InputReader input, boolean allowEndOfInput, boolean removeLengthMask, int maximumAllowedLength) throws IOException {
        try {
            input.readFully(this.buffer, 0, 1);
        } catch (EOFException e) {
            if (allowEndOfInput) {
                return -1L;
            }
            throw e;
        }
        int first = this.buffer[0] & 255;
        // A zero byte has no marker bit, so no length can be read from it.
        if (first == 0) {
            throw MalformedDataException.create(null, "No valid varint length mask found");
        }
        // numberOfLeadingZeros counts over 32 bits: 0x81 gives 24, so length 1; 0x40 gives 25, so
        // length 2; 0x01 gives the largest length, 8, which the buffer holds.
        int length = Integer.numberOfLeadingZeros(first) - 23;
        if (length > maximumAllowedLength) {
            throw MalformedDataException.create(null, "Varint length " + length + " exceeds " + maximumAllowedLength);
        }
        input.readFully(this.buffer, 1, length - 1);
        // 256 >> length is the marker bit; for the bytes 0x40 0x02, removing it yields 2 and
        // keeping it yields 0x4002.
        long value = removeLengthMask ? first & ~(256 >> length) : first;
        for (int index = 1; index < length; index++) {
            value = (value << 8) | (this.buffer[index] & 255);
        }
        // Set only on success, so after a failure lastLength still holds the previous length.
        this.lastLength = length;
        return value;
    }
}
