/*
 * Wraps a platform WindowInsets. Equality and the hash code follow the wrapped object through
 * Objects, so two wrappers of equal insets compare equal, and two null wrappers compare equal as
 * well.
 */
package viewcompat;

import android.view.WindowInsets;

import java.util.Objects;

public final class WindowInsetsData {
    public final WindowInsets impl;

    public WindowInsetsData(WindowInsets impl) {
        this.impl = impl;
    }

    public int getSystemWindowTop() {
        return this.impl.getSystemWindowInsetTop();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WindowInsetsData && Objects.equals(this.impl, ((WindowInsetsData) other).impl);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.impl);
    }
}
