/*
 * A callback with a no-argument diagnostic hook and a result hook that takes an integer code and a
 * data object.
 */
package support;

public interface ResultCallback {
    void onDiagnostic();

    void onResult(int code, Object data);
}
