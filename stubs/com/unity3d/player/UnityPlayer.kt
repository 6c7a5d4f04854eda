// Stand-in for the Unity engine's UnityPlayer (not served by any registry): it prints and keeps
// each message that the SDK sends to Unity, so a run can read what Unity would receive.
package com.unity3d.player

object UnityPlayer {
    val messages = mutableListOf<Triple<String, String, String>>()

    /**
     * No GameObject method runs, unlike in Unity.
     */
    @JvmStatic
    fun UnitySendMessage(gameObject: String, method: String, message: String) {
        synchronized(messages) { messages.add(Triple(gameObject, method, message)) }
        println("UnitySendMessage $gameObject.$method $message")
    }
}
