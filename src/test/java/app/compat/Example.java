/*
 * Prints what DelegatingAdapter returns for each kind of delegate it accepts, setting up a caller
 * around each one. The cases are a static partition count, a proxied WebView provider factory, a
 * UriRange index, insets sent to a CoordinatorLayout, two child periods merged under one callback,
 * and an ordered profile-install broadcast. They continue with a request source, element values
 * and a laced block fed to a container reader, a plugin call, a JavaScript prompt, and the integer
 * kinds that pick a store. Each section builds its own objects apart from the shared context.
 */
package app.compat;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.getcapacitor.PluginCall;

import future.PendingResult;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import mkv.MkvReader;
import mkv.SampleOutput;
import mkv.TrackInfo;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

import viewcompat.WindowInsetsData;

// Plays the caller's part for each part of the app that DelegatingAdapter serves: mvn -B -ntp test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // By the integer-division cases in DelegatingAdapterTest, 7 and 3 would give 2.
        System.out.println("countPartitions(7, 3): " + DelegatingAdapter.countPartitions(7, 3));

        // One handler serves the factory proxy: getSupportedFeatures yields one feature name, and
        // every other call yields a second handler. That second handler answers true only when the
        // called method is isAudioMuted, so isMultiProcessEnabled on the statics object gets
        // false.
        InvocationHandler handler = (proxy, method, args) -> method.getName().equals("getSupportedFeatures")
                ? new String[] {"MULTI_PROCESS"} : (InvocationHandler) (p, m, a) -> m.getName().equals("isAudioMuted");
        // The proxy itself only hands back handlers, yet the adapter's createWebView and
        // getStatics results are called below as typed objects.
        DelegatingAdapter factory = new DelegatingAdapter(Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {WebViewProviderFactoryBoundaryInterface.class}, handler));
        System.out.println("features " + Arrays.toString(factory.getSupportedFeatures()) + ", webView muted "
                + factory.createWebView(new WebView(context)).isAudioMuted() + ", multi-process "
                + factory.getStatics().isMultiProcessEnabled());

        DelegatingAdapter index = new DelegatingAdapter(new UriRange());
        // getIndexCount is 1 for any duration in DelegatingAdapterTest, which makes this range
        // 0..0, and the URI range is expected to be the delegate itself.
        System.out.println("segments " + index.getFirstIndex() + ".." + (index.getIndexCount(60000000) - 1)
                + ", range is delegate " + (index.getUriRange(0) == index.delegate));

        CoordinatorLayout layout = new CoordinatorLayout(context);
        layout.addView(new View(context));
        // Insets with a 48 top system window inset go through the adapter with the layout as the
        // target view.
        new DelegatingAdapter(layout).onApplyWindowInsets(layout,
                new WindowInsetsData(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 48, 0, 0)).build()));
        // Reads back what the adapter's call left on the layout: the insets it kept, whether it
        // draws a status bar background, and whether a layout pass was requested.
        System.out.println("insets top " + layout.lastInsets.getSystemWindowTop() + ", status bar " + layout.drawStatusBarBackground + ", layout requested " + layout.isLayoutRequested());

        StringBuilder periodEvents = new StringBuilder();
        MergingPeriod.Callback callback = new MergingPeriod.Callback() {
            public void onRecordReady(Loadable loadable) {
                periodEvents.append(loadable instanceof MergingPeriod ? "merging period ready; " : "child ready; ");
            }

            public void onPrepared(MergingPeriod period) {
                periodEvents.append("prepared with " + period.tracks.length + " track sets");
            }
        };
        // Audio contributes one set and video two, so the merged period should report three.
        ChildPeriod audio = new ChildPeriod(), video = new ChildPeriod();
        audio.tracks = new TrackSetArray(new TrackSet());
        video.tracks = new TrackSetArray(new TrackSet(), new TrackSet());
        MergingPeriod period = new MergingPeriod(callback, audio, video);
        DelegatingAdapter periodAdapter = new DelegatingAdapter(period);
        // A child passed to onRecordReady is reported as the merging period, so the first print
        // shows the merging period message.
        periodAdapter.onRecordReady(audio);
        System.out.println("period: " + periodEvents);
        // Two children need two commitTracks calls; only the second completes preparation and
        // appends the count of 3.
        periodAdapter.commitTracks();
        periodAdapter.commitTracks();
        // Starting at "prepared" drops the earlier ready message, so only the preparation line
        // prints.
        System.out.println("period: " + periodEvents.substring(periodEvents.indexOf("prepared")));

        context.registerReceiver(new ProfileInstallReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The code 2 goes to the adapter; the final receiver below prints whatever result
                // code it leaves.
                new DelegatingAdapter(this).onResult(2, null);
            }
        }, new IntentFilter("install-profile"), Context.RECEIVER_NOT_EXPORTED);
        context.sendOrderedBroadcast(new Intent("install-profile"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast result code " + getResultCode());
            }
        }, null, 0, null, null);
        // Both receivers run only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        PendingResult pending = new PendingResult() {};
        // Both fetch paths return the same object, so each comparison checks only that the wrapper
        // holds it.
        DelegatingAdapter requests = new DelegatingAdapter(new RequestSource() {
            public PendingResult fetchDefault() {
                return pending;
            }

            public PendingResult fetch(RequestKey key, RequestOptions options) {
                return pending;
            }
        });
        System.out.println("wrapped " + (((ResultWrapper) requests.fetchDefault()).result == pending) + ", "
                + (((ResultWrapper) requests.fetch(new RequestKey(), new RequestOptions())).result == pending));

        MkvReader reader = new MkvReader();
        TrackInfo track = new TrackInfo();
        StringBuilder samples = new StringBuilder();
        // Each sample prints its bytes, then its time and flags.
        track.output = new SampleOutput() {
            public void sampleData(byte[] data, int offset, int length) {
                samples.append(Arrays.toString(Arrays.copyOfRange(data, offset, offset + length)));
            }

            public void sampleMetadata(long timeUs, int flags, int size, int offset, EncryptionData cryptoData) {
                samples.append(" at " + timeUs + "us flags " + flags + "; ");
            }
        };
        reader.tracks.put(1, track);
        DelegatingAdapter mkv = new DelegatingAdapter(reader);
        // Track-level values such as width are rejected by assertInTrackEntry unless currentTrack
        // is set first.
        reader.currentTrack = track;
        // Sets the scale that the next cluster time needs: as in MkvElementsTest, 500 becomes 500
        // * 1000000 / 1000 = 500000 us, and width and default duration land on the track as given.
        mkv.setElementValue(2807729, 1000000);
        mkv.setElementValue(2352003, 20000000);
        mkv.setElementValue(231, 500);
        mkv.setElementValue(176, 1920);
        // Built before the block is read, so it shows what the element values alone set.
        String elements = "cluster at " + reader.clusterTimecodeUs + "us, width " + track.width
                + ", sample duration " + track.defaultSampleDurationNs + "ns";
        // Track 1, timecode 10, then flags 0x84, which is the keyframe bit plus lacing 2 as
        // MkvElementsTest builds them. Lace byte 1 means two frames, so four payload bytes split
        // evenly: 11 12 at 500000 + 10 * 1000000 / 1000 = 510000 us, and 13 14 one default
        // duration (20000 us) later.
        byte[] block = {(byte) 0x81, 0, 10, (byte) 0x84, 1, 11, 12, 13, 14};
        mkv.readElement(163, block.length, new InputReader(new ByteArrayInputStream(block)));
        System.out.println("samples: " + samples);
        System.out.println(elements);

        PluginCall call = new PluginCall();
        // The rejection message is expected to end up on the plugin call, which the next line
        // reads back.
        new DelegatingAdapter(call).rejectCall("Node.js engine not started");
        System.out.println("rejected: " + call.rejectMessage);

        // The receiver prints whether the prompt was confirmed and the string it carries.
        JsPromptResult prompt = new JsPromptResult(result -> System.out.println("prompt confirmed " + result.getResult()
                + " with " + ((JsPromptResult) result).getStringResult()));
        // Hands the prompt the text 42 along with true.
        new DelegatingAdapter(prompt).completePrompt("42", true);

        // Prints the store class built for each kind, the same kinds DelegatingAdapterTest checks.
        for (int kind : new int[] {4, 7, 11, 0}) {
            System.out.println("kind " + kind + ": " + new DelegatingAdapter(kind).delegate.getClass().getName());
        }
    }
}
