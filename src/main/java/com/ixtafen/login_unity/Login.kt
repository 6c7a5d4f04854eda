/*
 * Connects external callers to LoginManager through plain strings and callback ids. init must run
 * first, because every other method reads the lateinit fields it sets. Quick queries return their
 * result directly. Work that shows UI is posted to the main thread, and the remaining work runs in
 * a background coroutine scope. Those deferred results are sent back as a CallbackPayload tagged
 * with the caller's callbackId. Structured data crosses the boundary as JSON text built or parsed
 * with org.json, with kotlinx.serialization elements used for nested property values.
 */
package com.ixtafen.login_unity

import android.content.Intent
import android.content.res.Resources
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import com.ixtafen.login.LoginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

@Keep
@Suppress("UNUSED")
class Login {

    private lateinit var activity: ComponentActivity
    private lateinit var loginManager: LoginManager
    /**
     * Coroutines launched here run on Dispatchers.Default, so their callbacks are sent from worker
     * threads rather than the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Must be called before any other method, since they all read activity or loginManager. The
     * apply block makes the activity's Resources the receiver for the getStringResource extension.
     */
    @Keep
    fun init(activity: ComponentActivity) {
        this.activity = activity
        activity.resources.apply {
            loginManager = LoginManager(
                activity,
                getStringResource(activity, "ewlogin_appId"),
                getStringResource(activity, "ewlogin_appSecret"),
                getStringResource(activity, "ewlogin_yjdlAppId"),
                getStringResource(activity, "ewlogin_wxAppId"),
                getStringResource(activity, "ewlogin_qqAppId"),
                "https://www.studio.example/privacy/",
                "https://www.studio.example/terms/"
            )
        }
    }

    // Returns an empty string when the resource is not defined in the app.
    private fun Resources.getStringResource(activity: ComponentActivity, name: String): String {
        // getIdentifier returns 0 when no string resource with this name exists in the app
        // package.
        return getIdentifier(name, "string", activity.packageName).let {
            if (it == 0) "" else getString(it)
        }
    }

    /**
     * The host activity calls this from its onActivityResult so that LoginManager receives results
     * of activities it started.
     */
    @Keep
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        loginManager.handleActivityResult(requestCode, resultCode, data)
    }

    @Keep
    fun showLogin(callbackId: String) {
        // Posted to the main thread because the caller may be on another thread. The login result
        // reaches the caller only as its toString() text.
        activity.runOnUiThread {
            loginManager.showLogin {
                CallbackPayload(callbackId, it.toString()).sendMessage()
            }
        }
    }

    @Keep
    fun showSetting() {
        activity.runOnUiThread {
            loginManager.showSetting()
        }
    }

    @Keep
    fun isLogin(): Boolean {
        return loginManager.isLogin()
    }

    @Keep
    fun logout() {
        loginManager.logout()
    }

    @Keep
    fun getUserToken(): String {
        return loginManager.userToken ?: ""
    }

    @Keep
    fun getUserProperties(): String {
        // Each property value is wrapped into its JSON form, so a list value such as 1, 2 appears
        // as [1,2] inside the returned object text.
        return loginManager.getUserProperties().let {
            val jo = JSONObject()
            it.forEach { (key, value) ->
                // Lists and maps are written as JSON arrays and objects.
                jo.put(key, JSONObject.wrap(value))
            }
            jo.toString()
        }
    }

    @Keep
    fun setUserProperties(propertiesJson: String, callbackId: String) {
        // Malformed JSON makes this constructor throw before anything is launched, so no callback
        // is sent for that callbackId.
        val jo = JSONObject(propertiesJson)
        val properties = mutableMapOf<String, Any>()
        jo.keys().forEach {
            // Nested objects, arrays and nulls are handed on as JSON elements, which
            // toJsonElement takes as they are.
            properties[it] = jo[it].let { v ->
                if (v is JSONObject || v is JSONArray || v == JSONObject.NULL) Json.parseToJsonElement(v.toString()) else v
            }
        }
        // The result is sent as its toString() text under the given callbackId.
        scope.launch {
            val ret = loginManager.setUserProperties(properties)
            CallbackPayload(callbackId, ret.toString()).sendMessage()
        }
    }

    @Keep
    fun getSavedData(callbackId: String) {
        // Sends {"items":[...]}, where each item holds a "Meta" object plus file names in
        // "extraKeys" and file contents in "extraValues". Keys and values come from the same map,
        // so index i in one array pairs with index i in the other.
        scope.launch {
            val list = loginManager.getSavedData()
            val array = JSONArray()
            list.forEach {
                val jo = JSONObject()
                it.meta.apply {
                    jo.put("Meta", JSONObject().also { meta ->
                        meta.put("Id", id)
                        meta.put("LastUpdated", lastUpdated)
                        meta.put("PlayTimeInSeconds", playTimeInSeconds)
                        // When extras is null, the Meta object has no extraKeys or extraValues
                        // entries.
                        extras?.also { extra ->
                            meta.put("extraKeys", extra.keys.toJSONArray())
                            meta.put("extraValues", extra.values.toJSONArray())
                        }
                    })
                }
                jo.put("extraKeys", it.files.keys.toJSONArray())
                jo.put("extraValues", it.files.values.toJSONArray())
                array.put(jo)
            }
            val jo = JSONObject()
            jo.put("items", array)
            CallbackPayload(callbackId, jo.toString()).sendMessage()
        }
    }

    private fun Collection<*>.toJSONArray(): JSONArray {
        val ja = JSONArray()
        forEach {
            ja.put(it)
        }
        return ja
    }

    @Keep
    fun saveData(
        fileName: String,
        bytes: ByteArray,
        playTimeInSeconds: Int,
        callbackId: String,
        extrasJson: String?,
        dataId: String?,
        overwrite: Boolean
    ) {
        scope.launch {
            // A null or empty extrasJson means no extras. Unlike setUserProperties, nested values
            // are kept here as org.json objects.
            val extras = if (extrasJson.isNullOrEmpty()) {
                null
            } else {
                val jo = JSONObject(extrasJson)
                val map = mutableMapOf<String, Any>()
                jo.keys().forEach {
                    map[it] = jo[it]
                }
                map
            }
            // Only one file is saved per call, keyed by fileName.
            val ret = loginManager.saveData(
                mapOf(fileName to bytes),
                playTimeInSeconds,
                dataId,
                extras,
                overwrite
            )
            CallbackPayload(callbackId, ret).sendMessage()
        }
    }

    @Keep
    fun deleteSavedData(includes: String, excludes: String, callbackId: String) {
        // Example: includes "a,,b" becomes the list [a, b].
        scope.launch {
            // excludes is passed before includes. An empty string gives an empty list.
            val ret = loginManager.deleteSavedData(
                excludes.split(",").filter { it.isNotEmpty() },
                includes.split(",").filter { it.isNotEmpty() }
            )
            CallbackPayload(callbackId, ret.toString()).sendMessage()
        }
    }
}
