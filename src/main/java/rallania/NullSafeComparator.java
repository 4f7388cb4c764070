package rallania;

public final class NullSafeComparator
        extends NullSafeComparatorBase
{
    /**
     * Compares {@code a} and {@code b}, ordering null before any non-null value.
     * @param a The first object to compare.
     * @param b The second object to compare
     * @return a negative value, zero or a positive value depending if {@code a} is less, equal or greater than {@code b}
     * @see Comparable#compareTo(Object)
     */
    public static int compare(Comparable a, Comparable b)
    {
        // Calls the helper by its class name, so the generic static method is the one used.
        return ComparisonHelper.compare(a, b);
    }
}
