package com.ixtafen.login_unity

import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * 回调给 Unity 的消息体。
 */
data class CallbackPayload(
    val identifier: String,
    val value: String,
) {
    /**
     * Unity delivers this to OnResult on the GameObject named IxtafenLogin. If no such object
     * exists, the message is dropped.
     */
    fun sendMessage() {
        UnityPlayer.UnitySendMessage(KEY_SDK, NAME_RESULT, generatePayloadJson())
    }

    private fun generatePayloadJson(): String {
        val json = JSONObject()
        json.put("identifier", identifier)
        json.put("value", value)
        return json.toString()
    }

    companion object {
        private const val KEY_SDK = "IxtafenLogin"
        private const val NAME_RESULT = "OnResult"
    }
}
