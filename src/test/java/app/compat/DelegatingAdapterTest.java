/*
 * Robolectric tests for each role DelegatingAdapter takes on, chosen by the delegate passed to its
 * constructor: partition counting, a single-segment index over a UriRange, merged period
 * preparation, profile-install result codes and their log lines, wrapped request results, and
 * backing stores picked by an integer kind. A shared callback appends onRecordReady loadables and
 * onPrepared track arrays to events, so each test can check what was reported and in what order.
 */
package app.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.profileinstaller.ProfileInstallReceiver;

import future.PendingResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import period.BoundedCache;
import period.ChildPeriod;
import period.MergingPeriod;

import range.UriRange;

import request.RequestKey;
import request.RequestOptions;
import request.RequestSource;

import source.Loadable;
import source.TrackSet;
import source.TrackSetArray;

import support.ResultWrapper;

@RunWith(RobolectricTestRunner.class)
public class DelegatingAdapterTest {
    /**
     * JUnit builds a new test object for each test method, so every test starts with an empty
     * list.
     */
    final List<Object> events = new ArrayList<>();
    final MergingPeriod.Callback callback = new MergingPeriod.Callback() {
        public void onRecordReady(Loadable loadable) {
            events.add(loadable);
        }

        public void onPrepared(MergingPeriod period) {
            events.add(period.tracks);
        }
    };

    /**
     * Returns a child that already has its track sets, so assertPrepared on it passes.
     */
    static ChildPeriod child(TrackSet... sets) {
        ChildPeriod child = new ChildPeriod();
        child.tracks = new TrackSetArray(sets);
        return child;
    }

    @Test
    public void countPartitionsGivesGroupOfItem() {
        // The first three cases equal integer division, for example 5 / 3 = 1; a zero second
        // argument is expected to give 5 for 4 instead of throwing.
        assertEquals(1, DelegatingAdapter.countPartitions(5, 3));
        assertEquals(2, DelegatingAdapter.countPartitions(6, 3));
        assertEquals(0, DelegatingAdapter.countPartitions(0, 3));
        assertEquals(5, DelegatingAdapter.countPartitions(4, 0));
    }

    @Test
    public void singleSegmentIndex() {
        UriRange range = new UriRange();
        DelegatingAdapter index = new DelegatingAdapter(range);
        // The range returned for any index is the one wrapped, with a single segment starting at
        // 0.
        assertSame(range, index.getUriRange(9));
        assertEquals(0, index.getFirstIndex());
        assertEquals(1, index.getIndexCount(5000));
        assertEquals(1, index.getAvailableIndexCount(5000, 100));
        assertTrue(index.isExplicit());
        // The offset is expected to equal the duration passed in, here 5000.
        assertEquals(5000, index.getOffsetFor(3, 5000));
        // Timestamp, duration and range for an index are checked together, as a sum of 0.
        assertEquals(0, index.getTimestampFor(3) + index.getDurationFor(3, 5000) + index.getRangeFor(3, 5000));
        // An unknown duration comes back as -9223372036854775807, the same value MkvReader uses
        // for an unset scale.
        assertEquals(-9223372036854775807L, index.getUnknownDuration(3, 5000));
    }

    @Test
    public void recordReadyReportsMergingPeriod() {
        ChildPeriod first = child(new TrackSet());
        MergingPeriod period = new MergingPeriod(callback, first);
        // Passing a child to onRecordReady is expected to report the MergingPeriod itself to the
        // callback, not the child.
        new DelegatingAdapter(period).onRecordReady(first);
        assertEquals(List.of(period), events);
    }

    @Test
    public void commitTracksWaitsForLastChildThenConcatenates() {
        // Five distinct sets let the merged order be checked by identity.
        TrackSet a = new TrackSet(), b = new TrackSet(), c = new TrackSet(), d = new TrackSet(), e = new TrackSet();
        MergingPeriod period = new MergingPeriod(callback, child(a, b), child(c, d, e));
        DelegatingAdapter adapter = new DelegatingAdapter(period);
        // After the first commit one of two children is still pending, so nothing is merged or
        // reported yet.
        adapter.commitTracks();
        assertNull(period.tracks);
        assertTrue(events.isEmpty());
        // The second commit clears the count: tracks becomes the first child's two sets followed
        // by the second child's three, and onPrepared fires once.
        adapter.commitTracks();
        TrackSet[] merged = new TrackSet[period.tracks.length];
        for (int index = 0; index < merged.length; index++) {
            merged[index] = period.tracks.get(index);
        }
        assertArrayEquals(new TrackSet[] {a, b, c, d, e}, merged);
        assertEquals(List.of(period.tracks), events);

        // With one child whose tracks are null, commitTracks throws IllegalStateException, and
        // events keeps its single entry, so no onPrepared is reported.
        MergingPeriod unprepared = new MergingPeriod(callback, new ChildPeriod());
        assertThrows(IllegalStateException.class, () -> new DelegatingAdapter(unprepared).commitTracks());
        assertEquals(1, events.size());
    }

    /**
     * Runs one ordered broadcast in which a profile receiver hands itself to the adapter along
     * with code and data, and returns the result code that reached the final receiver.
     */
    int broadcastResult(int code, Object data) {
        Context context = RuntimeEnvironment.getApplication();
        ProfileInstallReceiver receiver = new ProfileInstallReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new DelegatingAdapter(this).onResult(code, data);
            }
        };
        context.registerReceiver(receiver, new IntentFilter("install"), Context.RECEIVER_NOT_EXPORTED);
        // Starts as RESULT_CANCELED and is overwritten only if the final receiver actually runs.
        int[] result = {Activity.RESULT_CANCELED};
        BroadcastReceiver last = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultCode();
            }
        };
        // Ordered delivery reaches the registered receiver before last, so last reads whatever
        // code the adapter set over the initial 0.
        context.sendOrderedBroadcast(new Intent("install"), null, last, null, 0, null, null);
        // Robolectric queues broadcast delivery on the main looper, so it has to be idled before
        // result[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering keeps this receiver out of later broadcasts with the same action.
        context.unregisterReceiver(receiver);
        return result[0];
    }

    @Test
    public void profileResultSetsBroadcastResultCode() {
        // Codes 1, 7 and 12 are each expected back unchanged as the broadcast result.
        assertEquals(1, broadcastResult(1, null));
        IOException failure = new IOException("disk");
        assertEquals(7, broadcastResult(7, failure));
        assertEquals(12, broadcastResult(12, null));
        // onDiagnostic is expected to need no receiver, since null is the delegate.
        new DelegatingAdapter(null).onDiagnostic();
        // In order, the expected log lines are a debug success line for code 1, an error line for
        // code 7 that carries the same IOException, a line with no text for code 12, and a
        // diagnostic line from onDiagnostic.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ProfileInstaller");
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("RESULT_INSTALL_SUCCESS", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("RESULT_IO_EXCEPTION", logs.get(1).msg);
        assertSame(failure, logs.get(1).throwable);
        assertEquals("", logs.get(2).msg);
        assertEquals("DIAGNOSTIC_PROFILE_IS_COMPRESSED", logs.get(3).msg);
    }

    @Test
    public void fetchWrapsDelegateResult() {
        // Two distinct results let each wrapper be traced back to the method that produced it.
        PendingResult byDefault = new PendingResult() {};
        PendingResult keyed = new PendingResult() {};
        DelegatingAdapter adapter = new DelegatingAdapter(new RequestSource() {
            public PendingResult fetchDefault() {
                return byDefault;
            }

            public PendingResult fetch(RequestKey key, RequestOptions options) {
                // keyed is returned only when both arguments arrive non-null, so the assertion
                // also checks that the adapter forwards them.
                return key != null && options != null ? keyed : null;
            }
        });
        // Each call is expected to return a ResultWrapper around the delegate's result rather than
        // the result itself.
        assertSame(byDefault, ((ResultWrapper) adapter.fetchDefault()).result);
        assertSame(keyed, ((ResultWrapper) adapter.fetch(new RequestKey(), new RequestOptions())).result);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backingStoreByKind() {
        // The integer picks the store: 4 a SparseArray, 11 a SparseIntArray, 7 a LinkedHashMap and
        // 0 a BoundedCache.
        assertTrue(new DelegatingAdapter(4).delegate instanceof SparseArray);
        assertTrue(new DelegatingAdapter(11).delegate instanceof SparseIntArray);
        Map<String, Integer> accessOrdered = (LinkedHashMap<String, Integer>) new DelegatingAdapter(7).delegate;
        accessOrdered.put("a", 1);
        accessOrdered.put("b", 2);
        // Reading a moves it behind b, which shows that kind 7 keeps access order.
        accessOrdered.get("a");
        assertEquals(List.of("b", "a"), new ArrayList<>(accessOrdered.keySet()));

        Map<Integer, Integer> bounded = (BoundedCache<Integer, Integer>) new DelegatingAdapter(0).delegate;
        // Five puts leave keys 2 to 5, so kind 0 keeps four entries and drops the eldest, 1,
        // first.
        for (int key = 1; key <= 5; key++) {
            bounded.put(key, key);
        }
        // get(2) leaves 2 at the front, so unlike kind 7 this map keeps insertion order.
        bounded.get(2);
        assertEquals(List.of(2, 3, 4, 5), new ArrayList<>(bounded.keySet()));
        assertFalse(bounded.containsKey(1));
    }
}
