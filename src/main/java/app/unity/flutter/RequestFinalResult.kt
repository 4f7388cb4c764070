/*
 * Carries an image path together with a success flag.
 */
package app.unity.flutter

/**
 * Equality and hashing compare both fields.
 */
data class RequestFinalResult(val imagePath: String, val success: Boolean)
