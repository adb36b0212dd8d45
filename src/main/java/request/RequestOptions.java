/*
 * An empty class passed as the options argument to RequestSource.fetch.
 */
package request;

public class RequestOptions {
}
