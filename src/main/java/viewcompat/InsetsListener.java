/*
 * Receives a view and its insets and returns a WindowInsetsData.
 */
package viewcompat;

import android.view.View;

public interface InsetsListener {
    WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets);
}
