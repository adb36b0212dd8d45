/*
 * An empty class; TrackSetArray holds instances, and tests compare them by identity.
 */
package source;

public class TrackSet {
}
