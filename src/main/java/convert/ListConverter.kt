package convert

object ListConverter {
    /**
     * Converts a list of numbers, as a method call's arguments carry them, to a float array of the
     * same order. Example: [1.5, 2] gives [1.5f, 2f].
     */
    fun toFloatArray(list: List<Number>): FloatArray {
        return FloatArray(list.size) { list[it].toFloat() }
    }
}
