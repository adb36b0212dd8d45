/*
 * Robolectric tests that check DelegatingAdapter against four kinds of delegate: a
 * CoordinatorLayout receiving window insets, a proxied WebView provider factory, a JsPromptResult
 * and a PluginCall. Each test builds the delegate and wraps it in an adapter. It then calls one
 * adapter method and asserts the visible effect on the delegate, on recorded calls or on the log.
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

import android.content.Context;
import android.graphics.Insets;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.getcapacitor.PluginCall;

import coordinator.ChildLayoutParams;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import viewcompat.WindowInsetsData;

@RunWith(RobolectricTestRunner.class)
public class ViewAndWebTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the top system inset is set, so insets(24) has a top of 24 and zero elsewhere. Each
     * call builds a new object, which lets assertSame tell stored insets from later equal ones.
     */
    static WindowInsetsData insets(int top) {
        return new WindowInsetsData(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build());
    }

    View fittingChild(CoordinatorLayout layout) {
        View child = new View(context);
        child.setFitsSystemWindows(true);
        layout.addView(child);
        return child;
    }

    /**
     * Measuring and laying out at exactly 100x100 clears any pending layout request, so a later
     * isLayoutRequested check sees only requests made afterwards.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
    }

    @Test
    public void insetsAreStoredOnceAndRequestLayout() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        View child = fittingChild(layout);
        assertTrue(child.getLayoutParams() instanceof ChildLayoutParams);
        layOut(layout);
        DelegatingAdapter adapter = new DelegatingAdapter(layout);

        WindowInsetsData top = insets(24);
        // The adapter hands back the very insets object it was given.
        assertSame(top, adapter.onApplyWindowInsets(layout, top));
        assertSame(top, layout.lastInsets);
        assertTrue(layout.drawStatusBarBackground);
        assertFalse(layout.willNotDraw());
        assertTrue(layout.isLayoutRequested());

        // A second, equal inset of 24 leaves the first object stored and requests no new layout.
        // Equality, not identity, decides whether anything changes.
        layOut(layout);
        adapter.onApplyWindowInsets(layout, insets(24));
        assertSame(top, layout.lastInsets);
        assertFalse(layout.isLayoutRequested());

        // A zero top inset turns the status bar background off and sets willNotDraw again.
        adapter.onApplyWindowInsets(layout, insets(0));
        assertFalse(layout.drawStatusBarBackground);
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void fittingChildWithForeignParamsFailsUnlessConsumed() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        View child = fittingChild(layout);
        child.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        DelegatingAdapter adapter = new DelegatingAdapter(layout);
        // Consumed insets pass without error even though the child now has plain ViewGroup params.
        // Unconsumed insets of 24 are expected to throw ClassCastException on those params.
        adapter.onApplyWindowInsets(layout, new WindowInsetsData(WindowInsets.CONSUMED));
        assertThrows(ClassCastException.class, () -> adapter.onApplyWindowInsets(layout, insets(24)));
    }

    @Test
    public void providerFactoryForwardsToDelegate() throws Exception {
        List<String> calls = new ArrayList<>();
        // Records each proxied WebView method name and answers TRUE, so every boolean query
        // returns true.
        InvocationHandler webViewHandler = (proxy, method, args) -> {
            calls.add(method.getName());
            return Boolean.TRUE;
        };
        // Gives a fixed feature list and records whether createWebView got a non-null WebView. It
        // returns the WebView handler for any other method, which includes getStatics.
        InvocationHandler factoryHandler = (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSupportedFeatures":
                    return new String[] {"VISUAL_STATE_CALLBACK"};
                case "createWebView":
                    calls.add(args[0] == null ? "null" : "webView");
                    return webViewHandler;
                default:
                    return webViewHandler;
            }
        };
        DelegatingAdapter adapter = new DelegatingAdapter(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewProviderFactoryBoundaryInterface.class}, factoryHandler));
        assertArrayEquals(new String[] {"VISUAL_STATE_CALLBACK"}, adapter.getSupportedFeatures());
        assertTrue(adapter.createWebView(new WebView(context)).isAudioMuted());
        assertTrue(adapter.getStatics().isMultiProcessEnabled());
        // The order shows that each adapter call reached the delegate once. getSupportedFeatures
        // is not recorded.
        assertEquals(List.of("webView", "isAudioMuted", "isMultiProcessEnabled"), calls);
    }

    @Test
    public void promptIsConfirmedWithTextOrCancelled() {
        List<String> results = new ArrayList<>();
        // The callback records the confirm flag and the text, so a confirmed prompt yields
        // "true:typed".
        JsPromptResult confirmed = new JsPromptResult(result -> results.add(result.getResult() + ":" + ((JsPromptResult) result).getStringResult()));
        new DelegatingAdapter(confirmed).completePrompt("typed", true);
        assertEquals(List.of("true:typed"), results);
        JsPromptResult cancelled = new JsPromptResult(result -> { });
        // Cancelling drops the text, so the string result stays null.
        new DelegatingAdapter(cancelled).completePrompt("ignored", false);
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertNull(cancelled.getStringResult());
    }

    @Test
    public void callIsRejectedOrLogged() {
        PluginCall call = new PluginCall();
        // With a call present, the message goes to the call and nothing is logged under the tag.
        new DelegatingAdapter(call).rejectCall("no node");
        assertEquals("no node", call.rejectMessage);
        assertTrue(ShadowLog.getLogsForTag("CapacitorNodeJS").isEmpty());

        // With a null call, the message is logged at debug level under the CapacitorNodeJS tag
        // instead.
        new DelegatingAdapter(null).rejectCall("engine stopped");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("CapacitorNodeJS").get(0);
        assertEquals(Log.DEBUG, item.type);
        assertEquals("engine stopped", item.msg);
    }
}
