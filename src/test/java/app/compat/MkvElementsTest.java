/*
 * Feeds element values and binary elements through DelegatingAdapter into a container reader with
 * one track, checking what reaches the track's SampleOutput and which reader and track fields
 * change. The constructor registers track 1 with a 20000000 ns default sample duration, a timecode
 * scale of 1000000 and a cluster time of 10000 us, so a block timecode t lands at 10000 + t * 1000
 * us and each later laced frame 20000 us after the one before. data collects the sample bytes, and
 * samples collects time/flags/size strings.
 */
package app.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import errors.MalformedDataException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import mkv.MkvReader;
import mkv.SampleOutput;
import mkv.TrackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MkvElementsTest {
    final ByteArrayOutputStream data = new ByteArrayOutputStream();
    final List<String> samples = new ArrayList<>();
    final MkvReader reader = new MkvReader();
    final TrackInfo track = new TrackInfo();
    /**
     * The adapter wraps the same reader the tests inspect, so its writes show up directly in
     * reader and track fields.
     */
    final DelegatingAdapter adapter = new DelegatingAdapter(reader);

    public MkvElementsTest() {
        track.output = new SampleOutput() {
            public void sampleData(byte[] bytes, int offset, int length) {
                data.write(bytes, offset, length);
            }

            public void sampleMetadata(long timeUs, int flags, int size, int offset, EncryptionData cryptoData) {
                samples.add(timeUs + "/" + flags + "/" + size);
            }
        };
        track.defaultSampleDurationNs = 20000000;
        reader.tracks.put(1, track);
        reader.timecodeScale = 1000000;
        reader.clusterTimecodeUs = 10000;
    }

    /**
     * Takes int values so that bytes above 127, such as 0x81, can be written without casts.
     */
    static InputReader input(int... bytes) {
        byte[] array = new byte[bytes.length];
        for (int index = 0; index < bytes.length; index++) {
            array[index] = (byte) bytes[index];
        }
        return new InputReader(new ByteArrayInputStream(array));
    }

    // Track 1, timecode 2, keyframe flag plus the lacing bits, then the lace header and payload bytes 1..payload.
    void readBlock(int lacing, int[] laceHeader, int payload) throws Exception {
        int[] body = new int[4 + laceHeader.length + payload];
        body[0] = 0x81;
        // Bytes 1 and 2 form a signed 16-bit timecode; byte 1 stays 0, so the timecode is 2.
        body[2] = 2;
        // Lacing sits in bits 1 and 2 next to the 0x80 flag; lacing 3 gives 0x86.
        body[3] = 0x80 | (lacing << 1);
        System.arraycopy(laceHeader, 0, body, 4, laceHeader.length);
        for (int index = 0; index < payload; index++) {
            body[4 + laceHeader.length + index] = index + 1;
        }
        adapter.readElement(163, body.length, input(body));
    }

    @Test
    public void simpleBlockReachesOutputForEachLacing() throws Exception {
        // With no lacing there is one 3-byte sample at 10000 + 2 * 1000 = 12000 us with flags 1,
        // and blockState returns to 0 once the block is done.
        readBlock(0, new int[0], 3);
        assertEquals(List.of("12000/1/3"), samples);
        assertArrayEquals(new byte[] {1, 2, 3}, data.toByteArray());
        assertEquals(0, reader.blockState);

        samples.clear();
        // Count byte 2 means three frames. 255 then 1 add up to a 256-byte first frame, 3 is the
        // second, and the last takes what remains of the 261 payload bytes, 2.
        readBlock(1, new int[] {2, 255, 1, 3}, 256 + 3 + 2);
        assertEquals(List.of("12000/1/256", "32000/1/3", "52000/1/2"), samples);

        samples.clear();
        // Count byte 2 means three frames of equal size, so 9 bytes split 3, 3, 3.
        readBlock(2, new int[] {2}, 9);
        assertEquals(List.of("12000/1/3", "32000/1/3", "52000/1/3"), samples);

        samples.clear();
        // 0x82 is a one-byte varint giving 2 for the first frame. 0xC0 reads as 64, and
        // subtracting the one-byte bias 63 gives +1, so the second frame is 3 and the last takes
        // the rest, 9 - 2 - 3 = 4.
        readBlock(3, new int[] {2, 0x82, 0xC0}, 2 + 3 + 4);
        assertEquals(List.of("12000/1/2", "32000/1/3", "52000/1/4"), samples);
        // Counts every payload byte written across the four blocks.
        assertEquals(3 + 261 + 9 + 9, data.size());
    }

    @Test
    public void blockHeaderRules() throws Exception {
        // 0x82 names track 2, which is not registered, so the block gives no sample and blockState
        // ends at 0.
        adapter.readElement(163, 5, input(0x82, 0, 0, 0, 9));
        assertEquals(0, reader.blockState);
        assertTrue(samples.isEmpty());

        // With type 2 the sample gets flags 1 even though the flags byte is 0. The stripped byte 7
        // goes ahead of the payload, making size 3, and timecode 0xFFFE is -2, so the time is
        // 10000 - 2000 = 8000 us.
        track.type = 2;
        track.sampleStrippedBytes = new byte[] {7};
        adapter.readElement(163, 6, input(0x81, 0xFF, 0xFE, 0x00, 5, 6));
        assertEquals(List.of("8000/1/3"), samples);
        assertArrayEquals(new byte[] {7, 5, 6}, data.toByteArray());

        track.type = 1;
        samples.clear();
        // Type 1 with no flag bits gives flags 0; size 2 counts the stripped byte still set on the
        // track plus the single payload byte.
        adapter.readElement(163, 5, input(0x81, 0, 0, 0x00, 5));
        assertEquals(List.of("10000/0/2"), samples);

        // A lace size byte of 0x00 has no length marker and is rejected; the failure leaves
        // blockState mid-block, so the next line resets it by hand.
        assertThrows(MalformedDataException.class, () -> readBlock(3, new int[] {1, 0x00}, 4));
        reader.blockState = 0;
        reader.timecodeScale = -9223372036854775807L;
        // With the scale back at its not-set value, the block fails because its timecode cannot be
        // scaled.
        assertThrows(MalformedDataException.class, () -> adapter.readElement(163, 5, input(0x81, 0, 0, 0, 5)));
    }

    @Test
    public void blockGroupKeepsVp9AdditionalData() throws Exception {
        track.codecId = "V_VP9";
        // With a VP9 codec, element 161 parses the block (size 2, time 10000 + 1 * 1000 = 11000
        // us) but holds it in blockState 2 without emitting a sample.
        adapter.readElement(161, 6, input(0x81, 0, 1, 0, 8, 9));
        assertEquals(2, reader.blockState);
        assertEquals(2, reader.blockSampleSizes[0]);
        assertEquals(11000, reader.blockTimeUs);
        assertTrue(samples.isEmpty());

        // With element 238 set to 4, the two bytes of element 165 are kept in additionalData.
        adapter.setElementValue(238, 4);
        adapter.readElement(165, 2, input(0xDD, 0xEE));
        assertEquals((byte) 0xDD, reader.additionalData.data[0]);
        assertEquals((byte) 0xEE, reader.additionalData.data[1]);

        // With 238 set to 1, the two bytes are skipped instead, leaving 3 as the next byte read.
        adapter.setElementValue(238, 1);
        InputReader skipped = input(1, 2, 3);
        adapter.readElement(165, 2, skipped);
        assertEquals(3, skipped.stream.read());
    }

    @Test
    public void trackAndSeekBinaryElements() throws Exception {
        // Track-level binary elements throw while no track entry is open.
        assertThrows(MalformedDataException.class, () -> adapter.readElement(25506, 1, input(1)));
        reader.currentTrack = track;
        adapter.readElement(25506, 2, input(1, 2));
        assertArrayEquals(new byte[] {1, 2}, track.codecPrivate);
        adapter.readElement(30322, 1, input(3));
        assertArrayEquals(new byte[] {3}, track.projectionData);
        // The key bytes are stored in a new EncryptionData with mode 1.
        adapter.readElement(18402, 2, input(4, 5));
        assertArrayEquals(new byte[] {4, 5}, track.cryptoData.key);
        assertEquals(1, track.cryptoData.mode);
        // Element 16877 is ignored until blockAddIdType holds 1685485123, after which its bytes
        // become dolbyVisionConfigBytes.
        adapter.readElement(16877, 1, input(6));
        assertNull(track.dolbyVisionConfigBytes);
        track.blockAddIdType = 1685485123;
        adapter.readElement(16877, 1, input(6));
        assertArrayEquals(new byte[] {6}, track.dolbyVisionConfigBytes);

        // The seek id is read big-endian, so 0x1F 0x43 gives 0x1F43; five id bytes are rejected,
        // and so is the unhandled id 12345.
        adapter.readElement(21419, 2, input(0x1F, 0x43));
        assertEquals(0x1F43, reader.seekEntryId);
        assertThrows(MalformedDataException.class, () -> adapter.readElement(21419, 5, input(1, 2, 3, 4, 5)));
        assertThrows(MalformedDataException.class, () -> adapter.readElement(12345, 1, input(0)));
    }

    @Test
    public void integerElementsSetAndMapTrackFields() throws Exception {
        reader.currentTrack = track;
        // Values land directly on track fields: 0 clears flagDefault, 1 sets flagForced, and
        // nanosecond durations are stored as given.
        adapter.setElementValue(176, 640);
        adapter.setElementValue(186, 480);
        adapter.setElementValue(136, 0);
        adapter.setElementValue(21930, 1);
        adapter.setElementValue(22186, 6500);
        adapter.setElementValue(2352003, 40000000);
        assertEquals(640, track.width);
        assertEquals(480, track.height);
        assertEquals(false, track.flagDefault);
        assertEquals(true, track.flagForced);
        assertEquals(6500, track.codecDelayNs);
        assertEquals(40000000, track.defaultSampleDurationNs);

        // Each row holds an element id, the value written and the expected field value. The last
        // row for each id writes an unmapped value and expects the previous result to stay, so
        // stereo 2 after 15 keeps 3. The colour-space rows follow ColorUtil.colorSpaceFor, whose
        // -1 for 3 leaves 6 in place.
        int[][] mappings = {
            {21432, 0, 0}, {21432, 1, 2}, {21432, 3, 1}, {21432, 15, 3}, {21432, 2, 3},
            {21945, 1, 2}, {21945, 2, 1}, {21945, 3, 1},
            {21946, 6, 3}, {21946, 16, 6}, {21946, 18, 7}, {21946, 2, 7},
            {21947, 5, 2}, {21947, 9, 6}, {21947, 3, 6},
            {30321, 2, 2}, {30321, 4, 2}
        };
        for (int[] mapping : mappings) {
            adapter.setElementValue(mapping[0], mapping[1]);
            int actual = mapping[0] == 21432 ? track.stereoMode : mapping[0] == 21945 ? track.colorRange
                    : mapping[0] == 21946 ? track.colorTransfer : mapping[0] == 21947 ? track.colorSpace : track.projectionType;
            assertEquals(mapping[0] + "=" + mapping[1], mapping[2], actual);
        }
        // Writing the colour elements above is expected to set hasColorInfo.
        assertTrue(track.hasColorInfo);

        // A seek position is stored relative to the segment content start, so 50 after a start of
        // 100 becomes 150.
        reader.segmentContentPosition = 100;
        adapter.setElementValue(21420, 50);
        assertEquals(150, reader.seekEntryPosition);
    }

    @Test
    public void cuesAndUnsupportedValues() throws Exception {
        // Cue values throw while the cue lists are null, and element 131 throws too in this state,
        // with no currentTrack set.
        assertThrows(MalformedDataException.class, () -> adapter.setElementValue(179, 1));
        assertThrows(MalformedDataException.class, () -> adapter.setElementValue(241, 1));
        assertThrows(MalformedDataException.class, () -> adapter.setElementValue(131, 1));
        reader.cueTimesUs = new ArrayList<>();
        reader.cueClusterPositions = new ArrayList<>();
        // Once the lists exist, cue time 3 is scaled to 3 * 1000000 / 1000 = 3000 us, and only the
        // first cluster position, 70, is kept.
        adapter.setElementValue(179, 3);
        adapter.setElementValue(241, 70);
        adapter.setElementValue(241, 80);
        assertEquals(List.of(3000L), reader.cueTimesUs);
        assertEquals(List.of(70L), reader.cueClusterPositions);

        // Each pair is an element id with a value expected to be rejected; 20529 with 0 and 17029
        // with 2 are accepted afterwards.
        long[][] rejected = {{20529, 1}, {20530, 2}, {16980, 0}, {17029, 3}, {17143, 2}, {18401, 4}, {18408, 2}};
        for (long[] element : rejected) {
            assertThrows(MalformedDataException.class, () -> adapter.setElementValue((int) element[0], element[1]));
        }
        adapter.setElementValue(20529, 0);
        adapter.setElementValue(17029, 2);

        // Clearing the scale makes the cluster timecode unscalable; after a scale of 1000 is set,
        // 5000 * 1000 / 1000 = 5000 us.
        reader.timecodeScale = -9223372036854775807L;
        assertThrows(MalformedDataException.class, () -> adapter.setElementValue(231, 5));
        adapter.setElementValue(2807729, 1000);
        adapter.setElementValue(231, 5000);
        assertEquals(5000, reader.clusterTimecodeUs);
    }
}
