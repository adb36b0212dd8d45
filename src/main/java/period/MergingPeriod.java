/*
 * Groups child periods behind one Callback, which adds onPrepared to LoadCallback. pendingChildren
 * starts at the number of children, and tracks stays null until something assigns it.
 */
package period;

import source.LoadCallback;
import source.Loadable;
import source.TrackSetArray;

public class MergingPeriod implements Loadable {
    public final Callback callback;
    public final ChildPeriod[] children;
    public int pendingChildren;
    public TrackSetArray tracks;

    public MergingPeriod(Callback callback, ChildPeriod... children) {
        this.callback = callback;
        this.children = children;
        this.pendingChildren = children.length;
    }

    public interface Callback extends LoadCallback {
        void onPrepared(MergingPeriod period);
    }
}
