/*
 * A marker interface with no methods, implemented by ChildPeriod and MergingPeriod.
 */
package source;

public interface Loadable {
}
