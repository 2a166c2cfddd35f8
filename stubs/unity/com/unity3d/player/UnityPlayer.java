// Stand-in for Unity's com.unity3d.player.UnityPlayer, which the Unity engine brings: Unity is not
// in this build, so a message to a game object is printed as one line.
package com.unity3d.player;

public class UnityPlayer {

	public static void UnitySendMessage(String object, String method, String message) {
		// Only prints; Unity would call the method on the named game object.
		System.out.println("UnitySendMessage " + object + " " + method + " " + message);
	}
}
