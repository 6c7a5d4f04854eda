/*
 * Manages a signed-in session against IxtafenApi, keeping the signed-in UserData as JSON in
 * Settings under one key and offering archive (saved data), custom property, phone and binding
 * calls. Construction loads the stored user, then either refreshes the user token or fetches an
 * app-level API token from appId and appSecret. The shared token field holds whichever token is
 * current, the API token before login and the user token after, and the other API calls pass it.
 * checkError applies one rule to results: an UnauthorizedError while logged in clears the session
 * and starts a new API token fetch. Showing the login and setting screens is left to subclasses
 * through the abstract display methods.
 */
package com.ixtafen.login

import androidx.compose.runtime.Composable
import com.ixtafen.login.api.ApiError
import com.ixtafen.login.api.AuthPlatform
import com.ixtafen.login.api.AuthRequest
import com.ixtafen.login.api.IxtafenApi
import com.ixtafen.login.api.User
import com.ixtafen.login.api.UserData
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.serialization.json.Json

abstract class BaseLoginManager(private val appId: String, private val appSecret: String) {
    internal var userData: UserData? = null
    /**
     * Only values above zero are sent, as the auth lifetime in minutes; for example 30 becomes
     * "30m".
     */
    private var expiredTime = 0
    internal val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Only prints the throwable, so a failed token refresh leaves the loaded session unchanged.
     */
    internal val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
    }
    /**
     * Set true by showSettingInternal and false by showLoginInternal.
     */
    private var isShowingSetting = false

    /** Callback fired with the outcome of the next login() call, then cleared. */
    internal var pendingAuthLoginCallback: ((Boolean) -> Unit)? = null

    /**
     * An empty string means no token yet; userToken reports that case as null.
     */
    internal var token = ""
    /**
     * Stops a second fetch from starting while one runs; both the success path and the failure
     * handler reset it.
     */
    internal var isFetchingApiToken = false
    val userToken: String?
        get() {
            return if (token.isEmpty()) null else token
        }

    private val settings = Settings()

    init {
        // Loading must come before isLogin() below, which decides between refreshing and fetching.
        // A malformed stored string makes decodeFromString throw from the constructor.
        if (settings.hasKey(prefKey)) {
            val jsonString = settings.getString(prefKey, "{}")
            userData = Json.decodeFromString(UserData.serializer(), jsonString)
            token = userData?.token ?: ""
            log("userData loaded")
        }
        if (isLogin()) {
            scope.launch(Dispatchers.IO + coroutineExceptionHandler) {
                // An UnauthorizedError here goes through checkError, which logs out and fetches an
                // API token instead.
                val newData = IxtafenApi.refreshUserToken(token)
                if (checkError(newData.error)) {
                    updateUser(newData)
                    log("refresh user token successfully")
                }
            }
        } else {
            fetchApiToken()
        }
    }

    /**
     * Clears only local state and does not fetch a new API token; a later login starts that fetch
     * itself once waitTokenFetched passes half its timeout.
     */
    fun logout() {
        token = ""
        userData = null
        settings.remove(prefKey)
    }

    fun isLogin(): Boolean = userData != null
    /**
     * Returns the user's custom state with each value converted by toAny. The keys "weixin", "qq"
     * and "ios" are removed. The result is empty when logged out or when state is null.
     */
    fun getUserProperties(): Map<String, Any> {
        if (!isLogin()) return emptyMap()
        return userData!!.user.state?.let {
            val map = it.mapValues { (_, value) -> value.toAny() }.toMutableMap()
            arrayOf("weixin", "qq", "ios").forEach { key ->
                map.remove(key)
            }
            map
        } ?: emptyMap()
    }

    suspend fun getSavedData(): List<SavedData> {
        if (!isLogin()) return emptyList()
        val listData = IxtafenApi.getArchives(token)
        return if (checkError(listData.error)) {
            // When error is null, data is assumed to be present.
            listData.data!!.map { metaData ->
                val meta = SavedDataMeta(
                    id = metaData.id,
                    lastUpdated = Instant.parse(metaData.updated_at, DateTimeComponents.Formats.ISO_DATE_TIME_OFFSET).toEpochMilliseconds(),
                    playTimeInSeconds = metaData.play_time,
                    extras = metaData.extras?.mapValues { it.value.toAny() }
                )
                // Maps each file path to a full address, for example path "slot.bin" with base_url
                // B becomes "B/slot.bin".
                val data = metaData.files.map { (path, _) ->
                    path to metaData.base_url + "/" + path
                }.toMap()
                SavedData(meta, data)
            }
        } else {
            throw Exception(listData.error!!.name)
        }
    }

    suspend fun saveData(
        data: Map<String, ByteArray>,
        playTimeInSeconds: Int,
        id: String? = null,
        extras: Map<String, Any>? = null,
        overwrite: Boolean = true
    ): String {
        // Throws IllegalStateException when no user is logged in.
        check(isLogin()) {
            "only login user can invoke this function"
        }
        // play_time is always sent, but a "play_time" key in extras overwrites it because putAll
        // runs afterward.
        val extraMap: MutableMap<String, Any> = mutableMapOf("play_time" to playTimeInSeconds)
        extras?.let {
            extraMap.putAll(it)
        }
        // The last argument is the inverse of overwrite.
        val result = IxtafenApi.updateArchive(id, token, data, extraMap, !overwrite)
        return if (checkError(result.error)) {
            // Returns the caller's id when given. Otherwise it returns the id of the entry with
            // the greatest updated_at, which needs at least one entry in data.
            id ?: result.data!!.toMutableList().apply {
                if (this.size > 1) {
                    this.sortByDescending { it.updated_at }
                }
            }[0].id
        } else {
            throw Exception(result.error!!.name)
        }
    }

    /**
     * Returns false without a network call when logged out.
     */
    suspend fun deleteSavedData(excludes:List<String>?=null, includes:List<String>?=null): Boolean {
        return if (isLogin()) {
            IxtafenApi.deleteArchives(token, excludes, includes)
        } else {
            false
        }
    }

    abstract fun showDialogContent(content: @Composable () -> Unit)
    abstract fun pushFullscreenContent(onBackPress: (() -> Unit)? = null, content: @Composable () -> Unit)
    internal abstract fun popFullscreenContent()
    abstract fun hideLogin()
    internal abstract fun checkInstalled(platform: LoginPlatform): Boolean

    protected fun showLoginInternal(
        onAuthClick: (LoginPlatform) -> Unit,
        onBackClick: () -> Unit,
        onSuccess: () -> Unit,
        onPolicyClick: () -> Unit,
        onTermsClick: () -> Unit
    ) {
        isShowingSetting = false
        showDialogContent {
            LoginContent(
                onBackClick, onPolicyClick, onTermsClick,
                onAuthClick, onSuccess
            )
        }
    }

    protected fun showSettingInternal(onAuthClick: (LoginPlatform) -> Unit): Boolean {
        userData?.let {
            isShowingSetting = true
            val uid = it.user.uid
            // Returns clientId only when it is all digits; "12345" is returned as it is, while
            // "abc12" gives "".
            val getPhoneNumber = {
                val regex = "\\d+".toRegex()
                if (regex.matches(userData?.user?.clientId ?: "")) userData?.user?.clientId!! else ""
            }
            // Holds the action run when the back press is handled; replaced by the setting screen.
            val actionHolder = arrayOf<() -> Unit>({})
            // The back press runs whatever action resetView last stored, so the setting screen
            // decides what back means.
            pushFullscreenContent(onBackPress = { actionHolder[0]() }) {
                SettingContent(getPhoneNumber = getPhoneNumber, onBackClick = {
                    if (userData != null) {
                        // If the user is no longer logged in, for example after checkError logged
                        // them out, the whole login UI is hidden instead.
                        popFullscreenContent()
                    } else {
                        hideLogin()
                    }
                    actionHolder[0]()
                }, resetView = {
                    actionHolder[0] = it
                }, uid = uid, onAuthClick = onAuthClick)
            }
            // true means the screen was pushed; false means there was no user to show.
            return true
        }
        log("no userData, login first")
        return false
    }

    private fun fetchApiToken() {
        if (isFetchingApiToken) return
        log("fetchApiToken start")
        isFetchingApiToken = true
        // This handler also clears the in-progress flag, so a failed fetch can be retried.
        scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
            isFetchingApiToken = false
        }) {
            val result = IxtafenApi.getApiToken(appId, appSecret)
            val apiToken = result.data
            // A missing token leaves token empty, so waitTokenFetched keeps waiting.
            token = apiToken?.token ?: ""
            isFetchingApiToken = false
            log("retrieve api token completely")
        }
    }

    /**
     * Polls every 200 ms until a token exists or the timeout passes. With 10 seconds the limit is
     * 10000 ms, or at most 50 polls. fetchApiToken is requested once, when waiting first exceeds
     * 5000, that is at 5200 ms, in case the first fetch failed.
     */
    internal suspend fun waitTokenFetched(timeoutSeconds: Int): Boolean {
        if (token.isNotEmpty()) return true
        var waiting = 0L
        var isFetchTokenEnqueued = false
        val timeout = timeoutSeconds * 1000L
        val delayTime = 200L
        while (token.isEmpty() && waiting < timeout) {
            waiting += delayTime
            if (!isFetchTokenEnqueued && waiting > timeout / 2) {
                fetchApiToken()
                isFetchTokenEnqueued = true
            }
            delay(delayTime)
        }
        return token.isNotEmpty()
    }

    /**
     * For WEIXIN the value is sent as verifyCode, for every other platform as openId. The pending
     * callback then receives whether the login succeeded.
     */
    suspend fun login(platform: AuthPlatform, openIdOrCode: String): LoginResult = login(
        AuthRequest(
            platformType = platform,
            openId = openIdOrCode.takeIf { platform != AuthPlatform.WEIXIN },
            verifyCode = openIdOrCode.takeIf { platform == AuthPlatform.WEIXIN },
        )
    ).also {
        pendingAuthLoginCallback?.invoke(it == LoginResult.SUCCESS)
        pendingAuthLoginCallback = null
    }

    /**
     * Phone-token login that sends "android" or "ios" as the client platform and then fires the
     * pending callback.
     */
    suspend fun login(token: String, isAndroid: Boolean): LoginResult = login(
        AuthRequest(
            platformType = AuthPlatform.PHONE,
            token = token,
            platform = if (isAndroid) "android" else "ios"
        )
    ).also {
        pendingAuthLoginCallback?.invoke(it == LoginResult.SUCCESS)
        pendingAuthLoginCallback = null
    }

    /**
     * Unlike the public overloads, this verify-code login leaves pendingAuthLoginCallback
     * untouched.
     */
    internal suspend fun login(phoneNumber: String, verifyCode: String): LoginResult = login(
        AuthRequest(AuthPlatform.CODE, phoneNumber, verifyCode)
    )

    private suspend fun login(authRequest: AuthRequest): LoginResult {
        // Returns OVERTIME if no token exists after 10 seconds.
        return if (!waitTokenFetched(10)) {
            LoginResult.OVERTIME
        } else {
            if (expiredTime > 0) {
                authRequest.lif = "${expiredTime}m"
            }
            // Before login this sends the API token; after login it sends the current user token.
            val user = IxtafenApi.auth(authRequest, token)
            when {
                user.error == null -> {
                    updateUser(user)
                    LoginResult.SUCCESS
                }

                // Error names map to results; any error name not listed here becomes FAILED.
                user.error.name == "InvalidAuthCodeError" -> LoginResult.VERIFY_CODE_WRONG
                user.error.name == "ConflictError" -> LoginResult.CONFLICT
                else -> LoginResult.FAILED
            }
        }
    }

    internal suspend fun unbind(platform: LoginPlatform): Boolean {
        val result = IxtafenApi.unbind(platform.authPlatform, token)
        return checkError(result.error)
    }

    internal suspend fun changePhone(phoneNumber: String, verifyCode: String): LoginResult {
        val user = IxtafenApi.changePhoneNumber(phoneNumber, verifyCode, token)
        return when {
            user.error == null -> {
                updateUser(user)
                LoginResult.SUCCESS
            }

            user.error.name == "InvalidAuthCodeError" -> LoginResult.VERIFY_CODE_WRONG
            user.error.name == "ConflictError" -> LoginResult.CONFLICT
            // Passed to checkError so an expired session is logged out before FAILED is returned.
            user.error.name == "UnauthorizedError" -> {
                checkError(user.error)
                LoginResult.FAILED
            }

            else -> LoginResult.FAILED
        }
    }

    suspend fun setUserProperties(properties: Map<String, Any>): Boolean {
        if (!isLogin()) return false
        val result = IxtafenApi.setCustomState(properties, token)
        val isSuccessful = checkError(result.error)
        if (isSuccessful) {
            updateUser(result)
        }
        return isSuccessful
    }

    /**
     * Does nothing when data is null. Otherwise it replaces userData and token and persists the
     * user so the next construction restores it.
     */
    private fun updateUser(user: User) {
        user.data?.let {
            userData = it
            token = it.token
            settings.putString(prefKey, Json.encodeToString(UserData.serializer(), it))
        }
    }

    /**
     * Returns true only when error is null. The logout only happens while logged in, so an
     * UnauthorizedError on the API token alone triggers no new fetch here.
     */
    private fun checkError(error: ApiError?): Boolean {
        if (isLogin() && error != null && error.name == "UnauthorizedError") {
            logout()
            fetchApiToken()
            log("user token expired")
        }
        return error == null
    }

    /** Fires and clears [pendingAuthLoginCallback] with the given result. */
    protected fun fireAndClearPendingAuthCallback(result: Boolean) {
        pendingAuthLoginCallback?.invoke(result)
        pendingAuthLoginCallback = null
    }

    companion object {
        private const val prefKey = "ixtafen_user"
        /**
         * Reads the stored user token directly from Settings, without needing an instance or a
         * network call.
         */
        fun getUserToken(): String? {
            val settings = Settings()
            return if (settings.hasKey(prefKey)) {
                val userString = settings.getString(prefKey, "{}")
                val data = Json.decodeFromString(UserData.serializer(), userString)
                data.token
            } else {
                null
            }
        }
    }
}
