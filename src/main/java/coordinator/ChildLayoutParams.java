/*
 * Margin-aware layout params for child views, built from a width and height or from an existing
 * LayoutParams.
 */
package coordinator;

import android.view.ViewGroup;

public class ChildLayoutParams extends ViewGroup.MarginLayoutParams {
    public ChildLayoutParams(int width, int height) {
        super(width, height);
    }

    public ChildLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
