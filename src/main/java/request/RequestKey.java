/*
 * An empty class passed as the key argument to RequestSource.fetch.
 */
package request;

public class RequestKey {
}
