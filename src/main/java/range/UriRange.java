/*
 * An empty class; with no equals override, two instances are equal only if they are the same
 * object.
 */
package range;

public class UriRange {
}
