/*
 * Stand-in for the Unity engine's UnityPlayer, which a Unity game supplies at run time. It holds
 * the game's activity and prints each message that the SDK sends to a GameObject, so a run shows
 * what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[UnityPlayer] UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
