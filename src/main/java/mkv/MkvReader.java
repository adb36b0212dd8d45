/*
 * Holds the state of one parse of an element-based media stream: tracks by number, the open track
 * entry and cue lists, the timecode scale, and fields for the block being read. The check methods
 * reject elements found outside their parent. scaleTimecodeToUs turns timecodes into microseconds
 * once the scale is known, and readScratch tops up a shared buffer. writeSampleData and
 * commitSample hand a sample's bytes and its metadata to the track's SampleOutput.
 */
package mkv;

import android.util.SparseArray;

import app.compat.InputReader;

import errors.MalformedDataException;

import util.ByteReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class MkvReader {
    public final VarintReader varintReader = new VarintReader();
    public final SparseArray<TrackInfo> tracks = new SparseArray<>();
    /**
     * The sized constructor sets limit to 4, so readScratch reads nothing for lengths up to 4
     * until limit is lowered.
     */
    public final ByteReader scratch = new ByteReader(4);
    public final ByteReader seekIdBuffer = new ByteReader(4);
    public final ByteReader additionalData = new ByteReader();
    /**
     * -9223372036854775807 marks the scale as not yet set; scaleTimecodeToUs throws while it
     * remains.
     */
    public long timecodeScale = -9223372036854775807L;
    public long segmentContentPosition;
    public int seekEntryId;
    public long seekEntryPosition;
    /**
     * Null outside a track entry, which assertInTrackEntry enforces.
     */
    public TrackInfo currentTrack;
    public List<Long> cueTimesUs;
    public List<Long> cueClusterPositions;
    public boolean cuePositionSeen;
    public long clusterTimecodeUs;
    public long discardPadding;
    public int blockState;
    public int blockTrackNumber;
    public int blockTrackNumberLength;
    public long blockTimeUs;
    public long blockDurationUs = -9223372036854775807L;
    public int blockFlags;
    public int blockSampleCount;
    public int blockSampleIndex;
    public int[] blockSampleSizes;
    public int blockAdditionalId;
    public boolean blockHasReferenceBlock;

    public void assertInTrackEntry(int id) throws MalformedDataException {
        if (this.currentTrack == null) {
            throw MalformedDataException.create(null, "Element " + id + " must be in a TrackEntry");
        }
    }

    public void assertInCues(int id) throws MalformedDataException {
        if (this.cueTimesUs == null || this.cueClusterPositions == null) {
            throw MalformedDataException.create(null, "Element " + id + " must be in a Cues");
        }
    }

    public long scaleTimecodeToUs(long timecode) throws MalformedDataException {
        if (this.timecodeScale == -9223372036854775807L) {
            throw MalformedDataException.create(null, "Can't scale timecode prior to timecodeScale being set.");
        }
        // Example: timecode 3 at scale 1000000 gives 3 * 1000000 / 1000 = 3000 microseconds.
        return timecode * this.timecodeScale / 1000;
    }

    public void readScratch(InputReader input, int length) throws IOException {
        // limit counts the bytes already held, so only the bytes from limit up to length are read.
        if (this.scratch.limit >= length) {
            return;
        }
        if (this.scratch.data.length < length) {
            // Growing to at least double the old size avoids a copy on every small increase: 4
            // bytes that need 6 grow to 8.
            this.scratch.data = Arrays.copyOf(this.scratch.data, Math.max(this.scratch.data.length * 2, length));
        }
        input.readFully(this.scratch.data, this.scratch.limit, length - this.scratch.limit);
        this.scratch.limit = length;
    }

    public int writeSampleData(InputReader input, TrackInfo track, int size, boolean blockGroup) throws IOException {
        int written = 0;
        // Stripped header bytes go out before the payload and count toward the returned size: one
        // stripped byte plus size 2 returns 3.
        byte[] stripped = track.sampleStrippedBytes;
        if (stripped != null) {
            track.output.sampleData(stripped, 0, stripped.length);
            written = stripped.length;
        }
        byte[] sample = new byte[size];
        input.readFully(sample, 0, size);
        track.output.sampleData(sample, 0, size);
        return written + size;
    }

    public void commitSample(TrackInfo track, long timeUs, int flags, int size, int offset) {
        track.output.sampleMetadata(timeUs, flags, size, offset, track.cryptoData);
    }
}
