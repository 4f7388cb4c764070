/*
 * Empty step between ListIndexBase and the public null-safe comparator.
 */
package rallania;

class NullSafeComparatorBase extends ListIndexBase {
}
