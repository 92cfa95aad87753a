// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer, Unity <= 2022): not the engine,
// no game runs; a FrameLayout that keeps what the activity hands it and the messages sent to the game's objects.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** UnitySendMessage calls, each "gameObject.method(message)" */
    public static final List<String> sMessages = new ArrayList<>();

    public boolean mPaused = true, mHasFocus, mQuit;
    public int mLowMemoryCount;
    public Configuration mConfiguration;
    public final List<InputEvent> mEvents = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sMessages) {
            sMessages.add(gameObject + "." + method + "(" + message + ")");
        }
    }

    public void pause() { mPaused = true; }
    public void resume() { mPaused = false; }
    public void quit() { mQuit = true; }
    public void lowMemory() { mLowMemoryCount++; }
    public void configurationChanged(Configuration config) { mConfiguration = config; }
    public void windowFocusChanged(boolean hasFocus) { mHasFocus = hasFocus; }

    public boolean injectEvent(InputEvent event) {
        mEvents.add(event);
        return true;
    }
}
