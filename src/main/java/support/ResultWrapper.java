/*
 * A PendingResult whose only state is another PendingResult held in a final field.
 */
package support;

import future.PendingResult;

public final class ResultWrapper implements PendingResult {
    public final PendingResult result;

    public ResultWrapper(PendingResult result) {
        this.result = result;
    }
}
