package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player (not available here): the game's activity, and the
 * messages sent to the game's objects, kept so that a test or the example can read them.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, in order: {game object, method, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[] {obj, method, msg});
    }
}
