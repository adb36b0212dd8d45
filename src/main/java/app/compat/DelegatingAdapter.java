/*
 * Adapts one untyped delegate object to many unrelated callback interfaces; each method casts the
 * delegate to the concrete type it needs and forwards to it. The two largest methods, readElement
 * and setElementValue, drive an MkvReader: setElementValue stores integer element values on the
 * reader or its current track, and readElement reads binary payloads and steps a per-block state
 * machine (blockState 0, 1, 2) kept on the reader. The other methods forward to a
 * CoordinatorLayout, a ProfileInstallReceiver, a JsPromptResult, a PluginCall, a MergingPeriod, a
 * RequestSource or a WebView provider factory. The segment-index methods return constants for a
 * single segment at index 0. An instance is usable only through the methods whose cast matches the
 * delegate it holds; any other method fails with ClassCastException.
 */
package app.compat;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import com.getcapacitor.Logger;
import com.getcapacitor.PluginCall;

import common.ColorUtil;

import coordinator.ChildLayoutParams;

import errors.MalformedDataException;

import future.PendingResult;

import index.SegmentIndex;

import mkv.MkvReader;
import mkv.TrackInfo;
import mkv.VarintReader;

import period.BoundedCache;
import period.ChildPeriod;
import period.MergingPeriod;

import range.UriRange;

import reflect.BoundaryCasts;

import request.RequestKey;
import request.RequestOptions;
import request.RequestSource;

import source.LoadCallback;
import source.Loadable;
import source.TrackSet;
import source.TrackSetArray;

import support.ResultCallback;
import support.ResultWrapper;

import util.ByteReader;

import viewcompat.InsetsListener;
import viewcompat.WindowInsetsData;

import webkit.ProviderFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.apache.cordova.PromptCompleter;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class DelegatingAdapter implements ProviderFactory, LoadCallback, net.hampoelz.capacitor.nodejs.CallRejecter, RequestSource, SegmentIndex, InsetsListener, PromptCompleter, ResultCallback {
    /**
     * Shared target of every forwarding method. It is public and mutable, so callers may swap it
     * after construction; each method casts it afresh on every call.
     */
    public Object delegate;

    /**
     * Nothing is checked here; a delegate of the wrong type surfaces as a ClassCastException on
     * the first forwarding call.
     */
    public DelegatingAdapter(Object delegate) {
        this.delegate = delegate;
    }

    // Number of complete groups of limit items once one more item is added.
    public static int countPartitions(int total, int limit) {
        // fill counts items in the open group and partitions counts closed groups. With a positive
        // limit, fill is reset on reaching limit, so it ends between 0 and limit-1 and the final
        // test adds nothing; e.g. total 5, limit 2 closes groups after items 2 and 4, leaves fill
        // 1, and returns 2. The fill > limit branch and the final increment take effect only for a
        // limit of 0 or below; e.g. total 0, limit 0 returns 1.
        int fill = 0;
        int partitions = 0;
        for (int index = 0; index < total; index++) {
            fill++;
            if (fill == limit) {
                partitions++;
                fill = 0;
            } else if (fill > limit) {
                partitions++;
                fill = 1;
            }
        }
        return fill + 1 > limit ? partitions + 1 : partitions;
    }

    @Override
    public String[] getSupportedFeatures() {
        // Forwarded unchanged; the delegate must be a WebViewProviderFactoryBoundaryInterface.
        return ((WebViewProviderFactoryBoundaryInterface) this.delegate).getSupportedFeatures();
    }

    @Override
    public long getTimestampFor(long index) {
        // Every segment starts at time 0 in this index.
        return 0L;
    }

    @Override
    public long getDurationFor(long index, long duration) {
        // The index reports a zero duration for every segment, whatever duration is passed in.
        return 0L;
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        // The provider object from the delegate is passed through BoundaryCasts.castTo so it is
        // returned as a WebViewProviderBoundaryInterface.
        return BoundaryCasts.castTo(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).createWebView(webView));
    }

    @Override
    public WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.delegate;
        // Objects.equals is null-safe, so the first insets are applied even while lastInsets is
        // still null, and repeated equal insets skip the redraw and relayout below.
        if (!Objects.equals(coordinatorLayout.lastInsets, insets)) {
            coordinatorLayout.lastInsets = insets;
            // Only the top system-window inset decides whether the status bar background is drawn;
            // e.g. a top inset of 0 turns it off.
            boolean hasTopInset = insets.getSystemWindowTop() > 0;
            coordinatorLayout.drawStatusBarBackground = hasTopInset;
            // willNotDraw is cleared if either the status bar background or a background drawable
            // must be painted, because a view with willNotDraw set is skipped by Android's drawing
            // pass.
            coordinatorLayout.setWillNotDraw(!(hasTopInset || coordinatorLayout.getBackground() != null));
            // Children are visited only while the insets are still unconsumed.
            if (!insets.impl.isConsumed()) {
                int childCount = coordinatorLayout.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    View child = coordinatorLayout.getChildAt(index);
                    // Children fitting system windows must carry the layout's own params.
                    if (child.getFitsSystemWindows()) {
                        ((ChildLayoutParams) child.getLayoutParams()).getClass();
                    }
                }
            }
            // A relayout is requested on every change of insets, whether or not the children were
            // visited.
            coordinatorLayout.requestLayout();
        }
        // The insets are returned as received; this listener never consumes them.
        return insets;
    }

    @Override
    public void onRecordReady(Loadable loadable) {
        ChildPeriod child = (ChildPeriod) loadable;
        MergingPeriod period = (MergingPeriod) this.delegate;
        // The period's own callback is told, with the merged period rather than the child, so
        // listeners see a single record-ready event source.
        period.callback.onRecordReady(period);
    }

    @Override
    public long getOffsetFor(long index, long duration) {
        // Offset equals the duration passed in, e.g. 5,000 in gives 5,000 out, for every index.
        return duration;
    }

    @Override
    public void onDiagnostic() {
        // Logs the fixed diagnostic message at debug level under the ProfileInstaller tag.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        // Same forwarding as createWebView: the statics object is passed through
        // BoundaryCasts.castTo before being returned.
        return BoundaryCasts.castTo(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).getStatics());
    }

    @Override
    public long getRangeFor(long index, long duration) {
        // No byte range is reported for any segment.
        return 0L;
    }

    @Override
    public void onResult(int code, Object data) {
        // The switch only turns the result code into its constant name for logging; an unknown
        // code gives an empty message.
        String message;
        switch (code) {
            case ProfileInstaller.RESULT_INSTALL_SUCCESS:
                message = "RESULT_INSTALL_SUCCESS";
                break;
            case ProfileInstaller.RESULT_ALREADY_INSTALLED:
                message = "RESULT_ALREADY_INSTALLED";
                break;
            case ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION:
                message = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case ProfileInstaller.RESULT_NOT_WRITABLE:
                message = "RESULT_NOT_WRITABLE";
                break;
            case ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED:
                message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND:
                message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case ProfileInstaller.RESULT_IO_EXCEPTION:
                message = "RESULT_IO_EXCEPTION";
                break;
            case ProfileInstaller.RESULT_PARSE_EXCEPTION:
                message = "RESULT_PARSE_EXCEPTION";
                break;
            case ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS:
                message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS:
                message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                message = "";
                break;
        }
        // These three failure codes are logged at error level with data as the Throwable, so for
        // them data must be a Throwable or null or the cast throws ClassCastException; every other
        // code logs at debug level and ignores data.
        if (code == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND || code == ProfileInstaller.RESULT_IO_EXCEPTION || code == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.e("ProfileInstaller", message, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", message);
        }
        ((ProfileInstallReceiver) this.delegate).setResultCode(code);
    }

    @Override
    public PendingResult fetchDefault() {
        // Forwards to another RequestSource and wraps its pending result in a ResultWrapper.
        PendingResult result = ((RequestSource) this.delegate).fetchDefault();
        return new ResultWrapper(result);
    }

    @Override
    public long getUnknownDuration(long index, long duration) {
        // Long.MIN_VALUE + 1, the same value readElement puts into blockDurationUs when a new
        // block starts; returned for every index and duration.
        return -9223372036854775807L;
    }

    @Override
    public PendingResult fetch(RequestKey key, RequestOptions options) {
        // Key and options pass through unchanged; only the returned result is wrapped.
        PendingResult result = ((RequestSource) this.delegate).fetch(key, options);
        return new ResultWrapper(result);
    }

    @Override
    public UriRange getUriRange(long index) {
        // The index is ignored; the delegate itself is the one range returned for every segment.
        return (UriRange) this.delegate;
    }

    /**
     * Reads the binary payload of element id with the given size. Ids 161 and 163 go through the
     * block state machine further down; each other id is read into a buffer on the reader or
     * current track, or skipped, and then returns. An id not listed raises MalformedDataException.
     * Progress through a block lives in reader fields, not locals.
     */
    public void readElement(int id, int size, InputReader input) throws IOException {
        MkvReader reader = (MkvReader) this.delegate;
        VarintReader varintReader = reader.varintReader;
        SparseArray<TrackInfo> tracks = reader.tracks;
        ByteReader seekIdBuffer = reader.seekIdBuffer;
        ByteReader scratch = reader.scratch;
        if (id != 161 && id != 163) {
            // This data is kept only while a block has reached state 2, the additional id set by
            // setElementValue (id 238) is 4 and the track codec is V_VP9; otherwise the payload is
            // skipped so the input stays aligned on the next element.
            if (id == 165) {
                if (reader.blockState != 2) {
                    return;
                }
                TrackInfo track = tracks.get(reader.blockTrackNumber);
                ByteReader additionalData = reader.additionalData;
                if (reader.blockAdditionalId == 4 && "V_VP9".equals(track.codecId)) {
                    // The reader's additionalData buffer is reset to size before filling, so data
                    // from an earlier block is not mixed in.
                    additionalData.reset(size);
                    input.readFully(additionalData.data, 0, size);
                    return;
                } else {
                    input.skip(size);
                    return;
                }
            }
            if (id == 16877) {
                reader.assertInTrackEntry(id);
                TrackInfo track = reader.currentTrack;
                int addIdType = track.blockAddIdType;
                // Kept only if blockAddIdType, set through setElementValue id 16871, is one of the
                // two accepted values; other types skip the payload.
                if (addIdType != 1685485123 && addIdType != 1685480259) {
                    input.skip(size);
                    return;
                }
                byte[] bytes = new byte[size];
                track.dolbyVisionConfigBytes = bytes;
                input.readFully(bytes, 0, size);
                return;
            }
            if (id == 16981) {
                reader.assertInTrackEntry(id);
                byte[] bytes = new byte[size];
                reader.currentTrack.sampleStrippedBytes = bytes;
                input.readFully(bytes, 0, size);
                return;
            }
            if (id == 18402) {
                // Unlike the other track fields, these bytes are read before assertInTrackEntry,
                // so the payload is already consumed if the assertion throws.
                byte[] bytes = new byte[size];
                input.readFully(bytes, 0, size);
                reader.assertInTrackEntry(id);
                reader.currentTrack.cryptoData = new EncryptionData(1, 0, 0, bytes);
                return;
            }
            if (id == 21419) {
                // SeekID payloads of 0 to 4 bytes are accepted; anything else is rejected before
                // reading.
                if (size < 0 || size > 4) {
                    throw MalformedDataException.create(null, "Invalid SeekID size: " + size);
                }
                // The buffer is reused between calls, so it is zeroed first; the bytes are then
                // placed at its end, leaving the unused leading bytes zero, and readUnsignedInt
                // reads all four bytes from position 0. E.g. size 2 fills only the last two bytes.
                Arrays.fill(seekIdBuffer.data, (byte) 0);
                input.readFully(seekIdBuffer.data, 4 - size, size);
                seekIdBuffer.setPosition(0);
                reader.seekEntryId = (int) seekIdBuffer.readUnsignedInt();
                return;
            }
            // The last two accepted ids: 30322 stores projection data and 25506 stores codec
            // private data on the current track.
            if (id != 25506) {
                if (id != 30322) {
                    throw MalformedDataException.create(null, "Unexpected id: " + id);
                }
                reader.assertInTrackEntry(id);
                byte[] bytes = new byte[size];
                reader.currentTrack.projectionData = bytes;
                input.readFully(bytes, 0, size);
                return;
            }
            reader.assertInTrackEntry(id);
            byte[] bytes = new byte[size];
            reader.currentTrack.codecPrivate = bytes;
            input.readFully(bytes, 0, size);
            return;
        }
        // State 0 starts a new block: the track number is read as an unsigned varint of at most 8
        // bytes, and its byte length is kept because every later size computation subtracts it
        // from the payload size.
        if (reader.blockState == 0) {
            long trackNumber = varintReader.readUnsignedVarint(input, false, true, 8);
            int trackNumberLength = varintReader.lastLength;
            reader.blockTrackNumber = (int) trackNumber;
            reader.blockTrackNumberLength = trackNumberLength;
            // Reset here so a block duration from an earlier block is not carried over.
            reader.blockDurationUs = -9223372036854775807L;
            reader.blockState = 1;
            // Emptied because the header bytes of this block are read into scratch from the start.
            scratch.reset(0);
        }
        // A track number with no entry in tracks is skipped whole: the rest of the payload is
        // skipped and state returns to 0 so the next block starts cleanly.
        TrackInfo track = tracks.get(reader.blockTrackNumber);
        if (track == null) {
            input.skip(size - reader.blockTrackNumberLength);
            reader.blockState = 0;
            return;
        }
        // Throws NullPointerException here, before any header bytes are read, if the track has no
        // output.
        track.output.getClass();
        if (reader.blockState == 1) {
            // State 1 reads the block header into scratch. Bits 1 and 2 of its third byte select
            // the lacing mode; e.g. a flags byte of 0x06 gives (6 & 6) >> 1 = 3.
            reader.readScratch(input, 3);
            int lacing = (scratch.data[2] & 6) >> 1;
            if (lacing == 0) {
                // Without lacing there is one sample: payload minus track number bytes minus the 3
                // header bytes; e.g. size 100 with a 1-byte track number gives 96.
                reader.blockSampleCount = 1;
                int[] sizes = reader.blockSampleSizes;
                if (sizes == null) {
                    sizes = new int[1];
                } else if (sizes.length < 1) {
                    // The sizes array is reused across blocks and only replaced when too small,
                    // growing to at least double its old length.
                    sizes = new int[Math.max(sizes.length * 2, 1)];
                }
                reader.blockSampleSizes = sizes;
                sizes[0] = (size - reader.blockTrackNumberLength) - 3;
            } else {
                reader.readScratch(input, 4);
                // The fourth header byte holds the sample count minus one; e.g. 0x03 gives 4
                // samples.
                int sampleCount = (scratch.data[3] & 255) + 1;
                reader.blockSampleCount = sampleCount;
                int[] sizes = reader.blockSampleSizes;
                if (sizes == null) {
                    sizes = new int[sampleCount];
                } else if (sizes.length < sampleCount) {
                    sizes = new int[Math.max(sizes.length * 2, sampleCount)];
                }
                reader.blockSampleSizes = sizes;
                if (lacing == 2) {
                    // Equal-size lacing divides what follows the 4-byte header evenly; e.g. size
                    // 101 and a 1-byte track number give 96, and 4 samples get 24 each. A
                    // remainder is dropped.
                    int lacedSize = (size - reader.blockTrackNumberLength) - 4;
                    int count = reader.blockSampleCount;
                    Arrays.fill(sizes, 0, count, lacedSize / count);
                } else if (lacing == 1) {
                    // In this mode each size except the last is the sum of lace bytes up to and
                    // including the first byte below 255; e.g. 255, 255, 10 give 520. headerSize
                    // grows by one per lace byte read.
                    int totalSize = 0;
                    int headerSize = 4;
                    for (int sampleIndex = 0; sampleIndex < reader.blockSampleCount - 1; sampleIndex++) {
                        reader.blockSampleSizes[sampleIndex] = 0;
                        int laceByte;
                        do {
                            int nextHeaderSize = headerSize + 1;
                            reader.readScratch(input, nextHeaderSize);
                            laceByte = scratch.data[headerSize] & 255;
                            int[] laceSizes = reader.blockSampleSizes;
                            laceSizes[sampleIndex] = laceSizes[sampleIndex] + laceByte;
                            headerSize = nextHeaderSize;
                        } while (laceByte == 255);
                        totalSize += reader.blockSampleSizes[sampleIndex];
                    }
                    // The last sample takes whatever the header and earlier samples leave of the
                    // payload.
                    reader.blockSampleSizes[reader.blockSampleCount - 1] = ((size - reader.blockTrackNumberLength) - headerSize) - totalSize;
                } else if (lacing == 3) {
                    // In this mode each size is a varint whose leading set bit marks its length:
                    // lengthIndex zero bits before it mean lengthIndex further bytes follow.
                    int totalSize = 0;
                    int headerSize = 4;
                    for (int sampleIndex = 0; sampleIndex < reader.blockSampleCount - 1; sampleIndex++) {
                        reader.blockSampleSizes[sampleIndex] = 0;
                        int readEnd = headerSize + 1;
                        reader.readScratch(input, readEnd);
                        // A zero first byte has no marker bit, so no length can be derived.
                        if (scratch.data[headerSize] == 0) {
                            throw MalformedDataException.create(null, "No valid varint length mask found");
                        }
                        int lengthIndex = 0;
                        int end;
                        long laceValue;
                        while (true) {
                            if (lengthIndex >= 8) {
                                laceValue = 0L;
                                end = readEnd;
                                break;
                            }
                            int mask = 1 << (7 - lengthIndex);
                            if ((scratch.data[headerSize] & mask) == 0) {
                                lengthIndex++;
                                continue;
                            }
                            end = readEnd + lengthIndex;
                            reader.readScratch(input, end);
                            // The marker bit is cleared and the following bytes are appended
                            // big-endian; e.g. 0x40 0x64 gives lengthIndex 1 and value 0x0064 =
                            // 100.
                            laceValue = scratch.data[headerSize] & 255 & (~mask);
                            for (int position = readEnd; position < end; position++) {
                                laceValue = (laceValue << 8) | (scratch.data[position] & 255);
                            }
                            // Later sizes are stored as signed differences to the previous one.
                            if (sampleIndex > 0) {
                                // The bias is 2^(7*lengthIndex+6) - 1, e.g. 63 for a 1-byte value,
                                // so a 1-byte 0xBF (value 63) means a difference of 0.
                                laceValue -= (1L << ((lengthIndex * 7) + 6)) - 1L;
                            }
                            break;
                        }
                        // Checked before narrowing to int so an oversized value cannot wrap into a
                        // wrong sample size.
                        if (laceValue < -2147483648L || laceValue > 2147483647L) {
                            throw MalformedDataException.create(null, "EBML lacing sample size out of range.");
                        }
                        int sampleSize = (int) laceValue;
                        int[] laceSizes = reader.blockSampleSizes;
                        if (sampleIndex != 0) {
                            // Adding the previous size turns the difference into an absolute size;
                            // e.g. a previous 500 plus a difference of -20 gives 480.
                            sampleSize += laceSizes[sampleIndex - 1];
                        }
                        laceSizes[sampleIndex] = sampleSize;
                        totalSize += sampleSize;
                        headerSize = end;
                    }
                    // As with the other lacing modes, the last sample gets the remaining bytes.
                    reader.blockSampleSizes[reader.blockSampleCount - 1] = ((size - reader.blockTrackNumberLength) - headerSize) - totalSize;
                } else {
                    throw MalformedDataException.create(null, "Unexpected lacing value: " + lacing);
                }
            }
            byte[] header = scratch.data;
            // The relative timecode is a signed 16-bit big-endian value: header[0] is shifted
            // without masking so its sign carries, while header[1] is masked; e.g. bytes 0xFF 0xFE
            // give -2.
            int timecode = (header[1] & 255) | (header[0] << 8);
            long clusterTimecodeUs = reader.clusterTimecodeUs;
            // The block time is the scaled relative timecode added to the cluster time that
            // setElementValue stores for id 231.
            reader.blockTimeUs = reader.scaleTimecodeToUs(timecode) + clusterTimecodeUs;
            // Flag 1 is set for every block of a track whose type is 2, or for id 163 when the top
            // bit of the third header byte is set.
            reader.blockFlags = (track.type == 2 || (id == 163 && (scratch.data[2] & 128) == 128)) ? 1 : 0;
            // State 2 means the header is complete and sample data is next; this is the state id
            // 165 requires before keeping its payload.
            reader.blockState = 2;
            reader.blockSampleIndex = 0;
        }
        // For id 161 each sample is written and its size slot replaced by what writeSampleData
        // returns, but no sample is committed and blockState stays 2, so a following id 165
        // payload is still accepted.
        if (id != 163) {
            while (true) {
                int sampleIndex = reader.blockSampleIndex;
                if (sampleIndex >= reader.blockSampleCount) {
                    return;
                }
                int[] sizes = reader.blockSampleSizes;
                sizes[sampleIndex] = reader.writeSampleData(input, track, sizes[sampleIndex], true);
                reader.blockSampleIndex++;
            }
        } else {
            while (true) {
                int sampleIndex = reader.blockSampleIndex;
                if (sampleIndex >= reader.blockSampleCount) {
                    reader.blockState = 0;
                    return;
                }
                // For id 163 each sample is written and committed at once, and state returns to 0
                // after the last one.
                int written = reader.writeSampleData(input, track, reader.blockSampleSizes[sampleIndex], false);
                long blockTimeUs = reader.blockTimeUs;
                // Sample times step by the track's default duration converted from ns to µs; e.g.
                // index 2 with 20,000,000 ns adds 40,000 µs to the block time.
                long sampleTimeUs = blockTimeUs + ((reader.blockSampleIndex * track.defaultSampleDurationNs) / 1000);
                reader.commitSample(track, sampleTimeUs, reader.blockFlags, written, 0);
                reader.blockSampleIndex++;
            }
        }
    }

    @Override
    public boolean isExplicit() {
        // Always reports an explicit index.
        return true;
    }

    public void completePrompt(String value, boolean confirmed) {
        // The delegate must be the JsPromptResult of the prompt being answered.
        JsPromptResult jsPromptResult = (JsPromptResult) this.delegate;
        if (confirmed) {
            // On cancel, value is not used.
            jsPromptResult.confirm(value);
        } else {
            jsPromptResult.cancel();
        }
    }

    @Override
    public long getFirstIndex() {
        // The single segment of this index is numbered 0.
        return 0L;
    }

    /**
     * Applies an integer element value. Track fields are written only after assertInTrackEntry;
     * version and algorithm ids accept one fixed value or range and throw MalformedDataException
     * otherwise; unlisted ids are ignored, unlike in readElement.
     */
    public void setElementValue(int id, long value) throws MalformedDataException {
        MkvReader reader = (MkvReader) this.delegate;
        if (id != 20529) {
            if (id != 20530) {
                switch (id) {
                    case 131:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.type = (int) value;
                        return;
                    case 136:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.flagDefault = value == 1;
                        return;
                    case 155:
                        // Block and cluster times are stored already scaled to µs by the reader's
                        // scaleTimecodeToUs.
                        reader.blockDurationUs = reader.scaleTimecodeToUs(value);
                        return;
                    case 159:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.channelCount = (int) value;
                        return;
                    case 176:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.width = (int) value;
                        return;
                    case 179:
                        reader.assertInCues(id);
                        reader.cueTimesUs.add(reader.scaleTimecodeToUs(value));
                        return;
                    case 186:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.height = (int) value;
                        return;
                    case 215:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.number = (int) value;
                        return;
                    case 231:
                        reader.clusterTimecodeUs = reader.scaleTimecodeToUs(value);
                        return;
                    case 238:
                        reader.blockAdditionalId = (int) value;
                        return;
                    case 241:
                        // Only the first position after cuePositionSeen is cleared is added to
                        // cueClusterPositions; later values are dropped until the flag is cleared
                        // again.
                        if (!reader.cuePositionSeen) {
                            reader.assertInCues(id);
                            reader.cueClusterPositions.add(value);
                            reader.cuePositionSeen = true;
                            return;
                        }
                        return;
                    case 251:
                        reader.blockHasReferenceBlock = true;
                        return;
                    case 16871:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.blockAddIdType = (int) value;
                        return;
                    case 16980:
                        if (value != 3) {
                            throw MalformedDataException.create(null, "ContentCompAlgo " + value + " not supported");
                        }
                        return;
                    case 17029:
                        if (value < 1 || value > 2) {
                            throw MalformedDataException.create(null, "DocTypeReadVersion " + value + " not supported");
                        }
                        return;
                    case 17143:
                        if (value != 1) {
                            throw MalformedDataException.create(null, "EBMLReadVersion " + value + " not supported");
                        }
                        return;
                    case 18401:
                        if (value != 5) {
                            throw MalformedDataException.create(null, "ContentEncAlgo " + value + " not supported");
                        }
                        return;
                    case 18408:
                        if (value != 1) {
                            throw MalformedDataException.create(null, "AESSettingsCipherMode " + value + " not supported");
                        }
                        return;
                    case 21420:
                        // Seek positions are stored relative to the segment content; e.g. value
                        // 4,000 with a content position of 59 gives 4,059.
                        reader.seekEntryPosition = value + reader.segmentContentPosition;
                        return;
                    case 21432:
                        int stereoMode = (int) value;
                        reader.assertInTrackEntry(id);
                        // Accepted modes are remapped (0 to 0, 1 to 2, 3 to 1, 15 to 3); any other
                        // value leaves the track's stereoMode as it was.
                        if (stereoMode == 0) {
                            reader.currentTrack.stereoMode = 0;
                            return;
                        }
                        if (stereoMode == 1) {
                            reader.currentTrack.stereoMode = 2;
                            return;
                        } else if (stereoMode == 3) {
                            reader.currentTrack.stereoMode = 1;
                            return;
                        } else {
                            if (stereoMode != 15) {
                                return;
                            }
                            reader.currentTrack.stereoMode = 3;
                            return;
                        }
                    case 21680:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.displayWidth = (int) value;
                        return;
                    case 21682:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.displayHeight = (int) value;
                        return;
                    case 21690:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.displayUnit = (int) value;
                        return;
                    case 21930:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.flagForced = value == 1;
                        return;
                    case 21998:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.maxBlockAdditionId = (int) value;
                        return;
                    case 22186:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.codecDelayNs = value;
                        return;
                    case 22203:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.seekPreRollNs = value;
                        return;
                    case 25188:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.audioBitDepth = (int) value;
                        return;
                    case 30114:
                        reader.discardPadding = value;
                        return;
                    case 30321:
                        reader.assertInTrackEntry(id);
                        int projectionType = (int) value;
                        // Values 0 to 3 are copied as they are; any other value leaves
                        // projectionType unchanged.
                        if (projectionType == 0) {
                            reader.currentTrack.projectionType = 0;
                            return;
                        }
                        if (projectionType == 1) {
                            reader.currentTrack.projectionType = 1;
                            return;
                        } else if (projectionType == 2) {
                            reader.currentTrack.projectionType = 2;
                            return;
                        } else {
                            if (projectionType != 3) {
                                return;
                            }
                            reader.currentTrack.projectionType = 3;
                            return;
                        }
                    case 2352003:
                        reader.assertInTrackEntry(id);
                        reader.currentTrack.defaultSampleDurationNs = (int) value;
                        return;
                    case 2807729:
                        // Stored on the reader, which owns scaleTimecodeToUs.
                        reader.timecodeScale = value;
                        return;
                    default:
                        switch (id) {
                            case 21945:
                                reader.assertInTrackEntry(id);
                                int colorRange = (int) value;
                                // Values 1 and 2 are swapped on storing; any other value keeps the
                                // earlier colorRange.
                                if (colorRange == 1) {
                                    reader.currentTrack.colorRange = 2;
                                    return;
                                } else {
                                    if (colorRange != 2) {
                                        return;
                                    }
                                    reader.currentTrack.colorRange = 1;
                                    return;
                                }
                            case 21946: {
                                reader.assertInTrackEntry(id);
                                int transfer = (int) value;
                                // Values 1, 6 and 7 all map to 3, 16 to 6 and 18 to 7; -1 marks
                                // every other value, which leaves colorTransfer unchanged.
                                int colorTransfer = 3;
                                if (transfer != 1) {
                                    if (transfer == 16) {
                                        colorTransfer = 6;
                                    } else if (transfer == 18) {
                                        colorTransfer = 7;
                                    } else if (transfer != 6 && transfer != 7) {
                                        colorTransfer = -1;
                                    }
                                }
                                if (colorTransfer != -1) {
                                    reader.currentTrack.colorTransfer = colorTransfer;
                                    return;
                                }
                                return;
                            }
                            case 21947: {
                                reader.assertInTrackEntry(id);
                                // hasColorInfo is set even when colorSpaceFor returns -1 and
                                // colorSpace is left as it was.
                                reader.currentTrack.hasColorInfo = true;
                                int colorSpace = ColorUtil.colorSpaceFor((int) value);
                                if (colorSpace != -1) {
                                    reader.currentTrack.colorSpace = colorSpace;
                                    return;
                                }
                                return;
                            }
                            case 21948:
                                reader.assertInTrackEntry(id);
                                reader.currentTrack.maxContentLuminance = (int) value;
                                return;
                            case 21949:
                                reader.assertInTrackEntry(id);
                                reader.currentTrack.maxFrameAverageLuminance = (int) value;
                                return;
                            default:
                                return;
                        }
                }
            }
            // Reached only for id 20530, whose value must be 1.
            if (value != 1) {
                throw MalformedDataException.create(null, "ContentEncodingScope " + value + " not supported");
            }
            return;
        }
        // Reached only for id 20529, whose value must be 0.
        if (value != 0) {
            throw MalformedDataException.create(null, "ContentEncodingOrder " + value + " not supported");
        }
    }

    @Override
    public long getIndexCount(long duration) {
        // The index always holds one segment, whatever the duration.
        return 1L;
    }

    public void commitTracks() {
        MergingPeriod period = (MergingPeriod) this.delegate;
        // Each call counts one child as done; only the call that takes pendingChildren down to 0
        // or below builds the merged tracks.
        if (--period.pendingChildren > 0) {
            return;
        }
        ChildPeriod[] children = period.children;
        // The first pass only totals the track count so the array can be sized once.
        int total = 0;
        for (ChildPeriod child : children) {
            child.assertPrepared();
            total += child.tracks.length;
        }
        TrackSet[] trackSets = new TrackSet[total];
        ChildPeriod[] allChildren = period.children;
        int next = 0;
        // The second pass copies tracks in child order, then in each child's own order, so the
        // merged array lists the first child's tracks first.
        for (ChildPeriod child : allChildren) {
            child.assertPrepared();
            int count = child.tracks.length;
            int index = 0;
            while (index < count) {
                child.assertPrepared();
                trackSets[next] = child.tracks.get(index);
                index++;
                next++;
            }
        }
        period.tracks = new TrackSetArray(trackSets);
        // The callback is told only after tracks is assigned, so a listener reading the period's
        // tracks sees the merged array.
        period.callback.onPrepared(period);
    }

    public void rejectCall(String message) {
        PluginCall pluginCall = (PluginCall) this.delegate;
        // rejectCall is the only method here that tests for a null delegate; with none set the
        // message is logged at debug level instead of rejecting a call.
        if (pluginCall != null) {
            pluginCall.reject(message);
        } else {
            Logger.debug("CapacitorNodeJS", message);
        }
    }

    @Override
    public long getAvailableIndexCount(long duration, long nowUs) {
        // One segment is available at any time, matching getIndexCount.
        return 1L;
    }

    // Creates the backing store for the given variant.
    public DelegatingAdapter(int kind) {
        // Kind 4 gives a SparseArray, 11 a SparseIntArray and 7 a LinkedHashMap in access order,
        // so reading an entry moves it to the end of iteration; every other kind gets a
        // BoundedCache.
        switch (kind) {
            case 4:
                this.delegate = new SparseArray<>();
                return;
            case 7:
                this.delegate = new LinkedHashMap<>(0, 0.75F, true);
                return;
            case 11:
                this.delegate = new SparseIntArray();
                return;
            default:
                this.delegate = new BoundedCache(5, 1.0F, false);
                return;
        }
    }

    /**
     * Leaves delegate null; it must be assigned through the public field before any method that
     * casts and uses it.
     */
    public DelegatingAdapter() {
    }
}
