/*
 * A single-method callback that receives a Loadable; MergingPeriod.Callback extends it.
 */
package source;

public interface LoadCallback {
    void onRecordReady(Loadable loadable);
}
