/*
 * A loadable period whose track sets are assigned from outside; assertPrepared throws
 * IllegalStateException while tracks is still null.
 */
package period;

import source.Loadable;
import source.TrackSetArray;

public class ChildPeriod implements Loadable {
    public TrackSetArray tracks;

    public void assertPrepared() {
        if (this.tracks == null) {
            throw new IllegalStateException("Period is not prepared");
        }
    }
}
