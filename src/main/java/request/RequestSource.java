/*
 * Yields PendingResult values, either a default one or one selected by key and options.
 */
package request;

import future.PendingResult;

public interface RequestSource {
    PendingResult fetchDefault();

    PendingResult fetch(RequestKey key, RequestOptions options);
}
