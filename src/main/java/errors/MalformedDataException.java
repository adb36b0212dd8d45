/*
 * An IOException for malformed input; the static create takes the cause before the message and
 * hands both to the constructor in its order.
 */
package errors;

import java.io.IOException;

public class MalformedDataException extends IOException {
    public MalformedDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public static MalformedDataException create(Throwable cause, String message) {
        return new MalformedDataException(message, cause);
    }
}
