/*
 * Empty subclass that passes on the static null-ordering comparison unchanged.
 */
package rallania;

class ListIndexBase extends ComparisonHelper {
}
