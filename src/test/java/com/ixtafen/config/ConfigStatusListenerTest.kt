/*
 * Pushes a fetched config through Umeng's remote-config message handler. It then checks that the
 * value is readable through SdkX.getOnlineParam at once, while the game's params listener fires
 * only after the main looper runs.
 */
package com.ixtafen.config

import android.os.Looper
import com.ixtafen.ads.SdkX
import com.ixtafen.ads.freshSdk
import com.umeng.cconfig.UMRemoteConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfigStatusListenerTest {
    private val told = mutableListOf<String>()

    @Test fun fetchedParamsAreActivatedAndReachGetOnlineParam() {
        freshSdk() // SdkX.init registers the listener with Umeng's remote config
        EwConfigSDK.setOnParamsListener { told += "sdk" }
        // what Umeng's network layer hands over when a new config has been fetched
        val param = JSONObject().put("k", "start_popup").put("v", "1").toString()
        // The payload is JSON: "cc" holds an array of JSON strings, each with a key "k" and a
        // value "v", and "ts" holds a timestamp.
        UMRemoteConfig.getInstance().handlerMessage(1, JSONObject().put("cc", JSONArray().put(param).toString()).put("ts", System.currentTimeMillis().toString()).toString(), "")
        assertEquals("1", SdkX.getOnlineParam("start_popup"))
        // the game's listener is told later, once the params are set up
        assertEquals(emptyList<String>(), told)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("sdk"), told)
        // The listener is cleared so it cannot fire during other tests.
        EwConfigSDK.setOnParamsListener(null)
    }
}
