/*
 * Turns layout events on the activity's content view into keyboard height callbacks. Each layout
 * starts a 150 ms countdown that samples the height source every tick and, at the end, takes the
 * largest sample. A positive maximum that differs from the last one goes to the height callback; a
 * maximum of zero or less goes to the hidden callback. start() must run before any layout is seen,
 * and dispose() removes the listener and cancels the countdown.
 */
package app.keyboard

import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.view.ViewTreeObserver

class KeyboardHeightWatcher(activity: Activity) : KeyboardObserver {
    private val activity: Activity
    private val contentView: View
    private val heightProvider: KeyboardHeightSource

    /**
     * Maximum from the last finished run; a run whose maximum equals it sends no height callback.
     */
    private var pendingHeight = 0
    private val heightSamples: MutableList<Int>

    private var onKeyboardHidden: () -> Unit = {}
    private var onHeightChanged: (Int) -> Unit = {}

    /**
     * True while a sampling run is in progress, so further layouts do not restart it.
     */
    private var ready = false
    private var pollTimer: CountDownTimer? = null

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }

    init {
        this.heightSamples = ArrayList<Int>()

        this.activity = activity
        this.contentView = activity.findViewById<View>(android.R.id.content)
        this.heightProvider = KeyboardHeightProvider(activity, contentView)
        this.setupPollTimer()
    }

    private fun setupPollTimer() {
        val totalTime: Long = 150
        val interval: Long = 1

        pollTimer = object : CountDownTimer(totalTime, interval) {
            override fun onTick(millisUntilFinished: Long) {
                val measuredHeight = heightProvider.height
                heightSamples.add(measuredHeight)
            }

            override fun onFinish() {
                // Null when no tick ran; then nothing is reset and ready stays true, so the next
                // layout restarts sampling. Example: samples 0, 0, 840 give 840.
                val keyboardHeight = heightSamples.maxOrNull()

                if (keyboardHeight != null) {
                    if (keyboardHeight > 0 && (pendingHeight != keyboardHeight)) {
                        // A missing resource id gives a status bar height of 0.
                        val statusBarHeightId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android")
                        val statusBarHeight = if (statusBarHeightId > 0) activity.getResources().getDimensionPixelSize(statusBarHeightId) else 0

                        // Add the status bar height when it is unusually large.
                        val finalHeight = if (statusBarHeight > 100) keyboardHeight + statusBarHeight else keyboardHeight

                        onHeightChanged(finalHeight)

                        pendingHeight = -1
                    } else if (keyboardHeight <= 0) {
                        onKeyboardHidden()
                    }

                    // Clearing ready and the samples lets the next layout begin a fresh run.
                    ready = false
                    pollTimer?.cancel()
                    heightSamples.clear()
                    pendingHeight = keyboardHeight
                }
            }
        }
    }

    private fun registerLayoutListener() {
        contentView.getViewTreeObserver()?.addOnGlobalLayoutListener(layoutListener)
    }

    private fun onGlobalLayout() {
        // Also restarts when a run is marked ready but has not yet collected any sample.
        if (!ready || (heightSamples.size == 0 && ready)) {
            ready = true
            pollTimer?.start()
        }
    }

    override fun dispose() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener)
        pollTimer?.cancel()
    }

    override fun setOnKeyboardHidden(action: () -> Unit) {
        onKeyboardHidden = action
    }

    override fun setOnHeightChanged(action: (Int) -> Unit) {
        onHeightChanged = action
    }

    override fun start() {
        registerLayoutListener()
    }
}
