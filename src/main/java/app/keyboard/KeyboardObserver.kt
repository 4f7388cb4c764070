/*
 * Contract for watchers that report keyboard height changes and hiding through callbacks.
 */
package app.keyboard

interface KeyboardObserver {
    fun start()
    fun dispose()
    fun setOnKeyboardHidden(action: () -> Unit)
    fun setOnHeightChanged(action: (Int) -> Unit)
}
