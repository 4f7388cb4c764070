// Stand-in for Unity's com.unity3d.player.UnityPlayer: a plain view with no engine behind it. It
// logs each lifecycle call and records each message sent to a game object.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Each UnitySendMessage as {gameObject, methodName, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(new String[] {gameObject, methodName, message});
        Log.i("UnityPlayer", "message " + gameObject + "." + methodName + "(" + message + ")");
    }

    public void windowFocusChanged(boolean hasFocus) { Log.i("UnityPlayer", "windowFocusChanged " + hasFocus); }

    public void resume() { Log.i("UnityPlayer", "resume"); }

    public void pause() { Log.i("UnityPlayer", "pause"); }

    public void quit() { Log.i("UnityPlayer", "quit"); }

    public void destroy() { Log.i("UnityPlayer", "destroy"); }

    public void lowMemory() { Log.i("UnityPlayer", "lowMemory"); }
}
