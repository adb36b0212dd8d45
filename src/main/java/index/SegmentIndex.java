/*
 * An interface that answers per-segment questions by index, most of them also taking a duration,
 * and reports the first index and how many segments exist or are available at a given time.
 */
package index;

import range.UriRange;

public interface SegmentIndex {
    long getTimestampFor(long index);

    long getDurationFor(long index, long duration);

    long getOffsetFor(long index, long duration);

    long getRangeFor(long index, long duration);

    long getUnknownDuration(long index, long duration);

    UriRange getUriRange(long index);

    boolean isExplicit();

    long getFirstIndex();

    long getIndexCount(long duration);

    long getAvailableIndexCount(long duration, long nowUs);
}
