/*
 * A marker type with no methods, returned by RequestSource fetches and held by ResultWrapper.
 */
package future;

public interface PendingResult {
}
