/*
 * Wraps a TrackSet array whose length is fixed at construction; get indexes the array directly, so
 * an out-of-range index throws.
 */
package source;

public final class TrackSetArray {
    public final int length;
    private final TrackSet[] trackSets;

    public TrackSetArray(TrackSet... trackSets) {
        this.trackSets = trackSets;
        this.length = trackSets.length;
    }

    public TrackSet get(int index) {
        return this.trackSets[index];
    }
}
