/*
 * Checks that NullSafeComparator puts null before any value and compares two non-null values by
 * their natural order.
 */
package rallania

import org.junit.Assert.assertEquals
import org.junit.Test

class NullSafeComparatorTest {
    @Test
    fun ordersNullFirstThenByValue() {
        // Exact 0, -1 and 1 are expected where null is involved or the values are equal. The
        // "a"/"b" and 2/1 results go through signum because only their sign is fixed.
        assertEquals(listOf(0, -1, 1, -1, 1, 0), listOf(
            NullSafeComparator.compare(null, null), NullSafeComparator.compare(null, "a"),
            NullSafeComparator.compare("a", null), Integer.signum(NullSafeComparator.compare("a", "b")),
            Integer.signum(NullSafeComparator.compare(2, 1)), NullSafeComparator.compare("a", "a")
        ))
    }
}
