/*
 * A sink for a track's sample bytes and, separately, each sample's time, flags, size, offset and
 * encryption data.
 */
package mkv;

import app.compat.EncryptionData;

public interface SampleOutput {
    void sampleData(byte[] data, int offset, int length);

    void sampleMetadata(long timeUs, int flags, int size, int offset, EncryptionData cryptoData);
}
