/*
 * Per-track settings written while elements are parsed and read when samples are emitted; -1 marks
 * a size, colour or mode value that is not yet known.
 */
package mkv;

import app.compat.EncryptionData;

public final class TrackInfo {
    public SampleOutput output;
    public String codecId;
    public int number;
    public int type;
    public boolean flagDefault = true;
    public boolean flagForced;
    public int defaultSampleDurationNs;
    public int maxBlockAdditionId;
    public int blockAddIdType;
    public byte[] dolbyVisionConfigBytes;
    /**
     * When non-null, MkvReader.writeSampleData sends these bytes ahead of every sample and counts
     * them in its size.
     */
    public byte[] sampleStrippedBytes;
    /**
     * Passed with each sample's metadata by MkvReader.commitSample.
     */
    public EncryptionData cryptoData;
    public byte[] codecPrivate;
    public int width = -1;
    public int height = -1;
    public int displayWidth = -1;
    public int displayHeight = -1;
    public int displayUnit;
    public int projectionType = -1;
    public byte[] projectionData;
    public int stereoMode = -1;
    public boolean hasColorInfo;
    public int colorSpace = -1;
    public int colorTransfer = -1;
    public int colorRange = -1;
    public int maxContentLuminance;
    public int maxFrameAverageLuminance;
    public int channelCount = 1;
    public int audioBitDepth = -1;
    public long codecDelayNs;
    public long seekPreRollNs;
}
