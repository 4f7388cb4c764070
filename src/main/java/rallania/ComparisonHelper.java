/*
 * Orders two Comparable values with null as the smallest; when both are non-null, the first
 * value's compareTo decides, through a raw cast.
 */
package rallania;

class ComparisonHelper
{
    ComparisonHelper()
    {
    }

    /**
     * Compares two values, ordering null before any non-null value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Comparable<?>> int compare(T a, T b)
    {
        // The same reference, including two nulls, counts as equal.
        if (a == b)
        {
            return 0;
        }

        if (a == null)
        {
            return -1;
        }

        if (b == null)
        {
            return 1;
        }

        return ((Comparable) a).compareTo(b);
    }
}
