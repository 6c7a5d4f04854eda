/*
 * Fetches the remote "start_popup" parameter, parses it into a ConfigInfo kept in memory, and
 * decides whether to show a dialog fragment. init must run first: it does one-time setup and then
 * refreshes the parameter on every call. checkAndShow uses the cached config, or fetches it when
 * none is cached. For popups the user can hide, per-id day counters in the "ixtafen_update"
 * preferences, compared with the policy day offsets, limit how often the dialog appears.
 * cleanAllCache clears the remote cache, the preferences and the in-memory config.
 */
package com.ixtafen.service.update

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.lib.core.tools.SharedPreferencesHelper
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.lib.message.IxtafenMessage
import com.ixtafen.lib.message.Message
import com.ixtafen.service.core.IxtafenServiceConfig
import com.ixtafen.service.core.LogUtil
import com.ixtafen.service.core.TranslateUtil
import com.ixtafen.service.core.info.ValueInfo
import com.ixtafen.service.update.info.ConfigInfo
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object IxtafenUpdate {
    /**
     * Created on first use, so IxtafenCore must have a context by then.
     */
    private val sharedHelper by lazy { SharedPreferencesHelper(IxtafenCore.getContext(), "ixtafen_update") }
    /**
     * getAndSet lets only one caller run the one-time setup, even when calls overlap.
     */
    private val isInit = AtomicBoolean(false)
    /**
     * Last config that parsed fully. It stays unchanged when a newer JSON fails to parse.
     */
    private var mConfigInfo: ConfigInfo? = null

    internal val shared: SharedPreferencesHelper
        get() = sharedHelper

    /**
     * 初始化
     * @param context 一般传入getApplicationContext()即可
     * @param _appId 不再需要直接传入！因为已经改为从R.string.sdkX_ixtafen_app_id拿取
     */
    @Deprecated("改为使用init(context: Context, channel: String)")
    @JvmStatic
    fun init(context: Context, _appId: String, channel: String) {
        // The _appId argument is ignored, and the app id is read from a string resource.
        IxtafenCore.getSdkLocalConfig()
                .setIxtafenAppId(context.getString(R.string.sdkX_ixtafen_app_id))
                .setChannel(channel)
        init(context)
    }

    /**
     * 初始化
     * @param context 一般传入getApplicationContext()即可
     */
    @JvmStatic
    fun init(context: Context, channel: String) {
        IxtafenCore.getSdkLocalConfig()
                .setIxtafenAppId(context.getString(R.string.sdkX_ixtafen_app_id))
                .setChannel(channel)
        init(context)
    }

    /**
     * 初始化
     * @param context 一般传入getApplicationContext()即可
     */
    @JvmStatic
    fun init(context: Context) {
        // Setup runs once, but the parameter fetch below runs on every call.
        if (!isInit.getAndSet(true)) {
            val ixtafenAppId = IxtafenCore.getIxtafenAppId()
            val channel = IxtafenCore.getChannel()
            // A missing id or channel is only logged, and setup continues.
            if (ixtafenAppId == "dummy" || ixtafenAppId.isEmpty() || channel.isNullOrEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！")
            }
            IxtafenCore.getSdkLocalConfig().pluginConfig.isYFEvent = true
            IxtafenServiceConfig.init(context)
        }
        IxtafenServiceConfig.getParam("start_popup") { valueInfo: ValueInfo? ->
            applyStartPopup(valueInfo)
        }
    }

    private fun applyStartPopup(valueInfo: ValueInfo?) {
        // A null or empty value leaves the cached config as it is.
        if (valueInfo?.value?.toString()?.isNotEmpty() == true) {
            initConfig(valueInfo.value.toString())
        }
    }

    private fun initConfig(json: String) {
        try {
            // An empty object also skips parsing through the length check below.
            if (json == "{}") return
            val info = ConfigInfo()
            val jsonObject = JSONObject(json)
            if (jsonObject.length() != 0) {
                val titleObject = jsonObject.optJSONObject("title")
                val contentObject = jsonObject.optJSONObject("content")
                val removeObject = jsonObject.optJSONObject("remove_button")
                val closeObject = jsonObject.optJSONObject("close_button")
                val redirectObject = jsonObject.optJSONObject("redirect_button")
                // The mere presence of remove_button makes the popup hidable, even without a
                // title.
                val hidable = removeObject != null
                if (removeObject != null) {
                    val buttonTitle = removeObject.optJSONObject("title")
                    buttonTitle?.run {
                        info.removeButton = TranslateUtil.translateToString(this) ?: ""
                    }
                }
                closeObject?.run {
                    val buttonTitle = optJSONObject("title")
                    buttonTitle?.run {
                        info.closeButton = TranslateUtil.translateToString(this) ?: ""
                    }
                }
                redirectObject?.run {
                    val buttonTitle = optJSONObject("title")
                    buttonTitle?.run {
                        info.redirectButton = TranslateUtil.translateToString(this) ?: ""
                    }
                    // getString throws when "url" is missing, which aborts the whole parse.
                    info.url = getString("url")
                }
                info.hidable = hidable
                titleObject?.run {
                    info.title = TranslateUtil.translateToString(this) ?: ""
                }
                contentObject?.run {
                    info.content = TranslateUtil.translateToString(this) ?: ""
                }
                val policyArray = jsonObject.optJSONArray("policies")
                // Policies are day offsets sorted ascending, for example [7,1,3] becomes [1,3,7].
                if (policyArray != null && policyArray.length() > 0) {
                    info.policies.clear()
                    for (i in 0 until policyArray.length()) {
                        info.policies.add(policyArray.getInt(i))
                    }
                    if (info.policies.size > 1) {
                        info.policies.sortBy { it }
                    }
                }
                // A missing "id" throws, so no partial config is stored.
                info.id = jsonObject.getString("id")
                mConfigInfo = info
            }
        } catch (e: Exception) {
            IxtafenLog.logLibError(TAG, "解析Json出错", e)
        }
    }

    /**
     * 检查是否需要展示，并展示
     * @param activity 一般传入最上层的activity即可
     */
    @JvmStatic
    fun checkAndShow(activity: AppCompatActivity) {
        // A cached config is shown without fetching again.
        if (mConfigInfo != null) {
            checkPolicyAndShow(activity, mConfigInfo!!)
        } else {
            IxtafenServiceConfig.getParam("start_popup") { valueInfo: ValueInfo? ->
                applyStartPopup(valueInfo)
                mConfigInfo?.run {
                    checkPolicyAndShow(activity, this)
                }
            }
        }
    }

    @JvmStatic
    fun destroy() {
        // Only posts a Message; mConfigInfo stays cached.
        IxtafenMessage.sendMessage(
                Message("IxtafenUpdate", "destroy")
        )
    }

    /**
     * 清除所有缓存
     */
    @JvmStatic
    fun cleanAllCache() {
        IxtafenServiceConfig.cleanCache()
        shared.clean()
        mConfigInfo = null
        LogUtil.i(TAG, "清除缓存成功")
    }

    private fun checkPolicyAndShow(activity: AppCompatActivity, config: ConfigInfo) {
        when {
            // Missing required text means nothing is shown and no counters are written.
            config.title.isBlank() || config.redirectButton.isBlank() || config.content.isBlank() -> {
                IxtafenLog.logLibInfo(TAG, "标题、详情、按钮的文本不能为空")
            }
            (config.closeButton.isBlank() || config.removeButton.isBlank()) && config.hidable -> {
                IxtafenLog.logLibInfo(TAG, "标题、详情、按钮的文本不能为空")
            }
            // A popup that can't be hidden is shown on every call, while its day counter is still
            // recorded.
            !config.hidable -> {
                shared.set("esu_days_last_${config.id}", IxtafenCore.getAppInfo().days)
                show(activity, config)
            }
            else -> {
                val id = config.id
                // A negative stored value stops this popup for good.
                val lastShowDay: Int = shared.get("esu_days_last_$id", 0)
                if (lastShowDay >= 0) {
                    val firstDay = shared.get("esu_days_base_$id", 0)
                    // The base day is stored as days plus one, so 0 can mean "never shown".
                    // Example with policies [0,3,7] and a first show at days=4: base becomes 5 and
                    // last becomes 0. At days=8 the gap is 4, so the step is 3 and the popup shows
                    // again. At days=10 the gap is 6 and the step stays at 3, so it is skipped. At
                    // days=12 the gap is 8, the step is 7, and it shows.
                    val nowDay = IxtafenCore.getAppInfo().days + 1
                    // The first show is day 0 of the policies.
                    val gapDay = if (firstDay == 0) 0 else nowDay - firstDay
                    var nowShowDay = lastShowDay
                    // Because the list is ascending, the loop ends on the largest offset already
                    // reached.
                    for (policy in config.policies) {
                        if (gapDay >= policy) {
                            nowShowDay = policy
                        }
                    }
                    if (firstDay == 0 || nowShowDay > lastShowDay) {
                        show(activity, config)
                        if (firstDay == 0) {
                            shared.set("esu_days_base_$id", nowDay)
                        }
                        shared[("esu_days_last_$id")] = nowShowDay
                        IxtafenLog.logLibInfo(TAG, "显示弹窗id=$id,firstDay=$firstDay,nowShowDay=$nowShowDay,nowDay=$nowDay")
                    } else {
                        IxtafenLog.logLibInfo(TAG, "上次已显示过该弹窗，还未到下次可以显示的时间:id=$id,firstDay=$firstDay,lastShowDay=$lastShowDay,nowDay=$nowDay")
                    }
                } else {
                    IxtafenLog.logLibInfo(TAG, "上次已拒绝该弹窗再次显示:id=$id")
                }
            }
        }
    }

    private fun show(activity: AppCompatActivity, config: ConfigInfo) {
        // Only one update dialog is shown at a time.
        if(!UpdateActivity.isShowing()) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                // Fragment transactions need the main thread; runOnUiThread posts there, or runs
                // at once if already on it.
                activity.runOnUiThread {
                    val dialog = UpdateActivity()
                    val bundle = Bundle()
                    // The config is put in the Bundle as a Serializable.
                    bundle.putSerializable("config", config)
                    dialog.arguments = bundle
                    dialog.show(activity.supportFragmentManager, "ixtafen_update_dialog")
                }
            } else {
                IxtafenLog.logLibInfo(TAG, "activity已被finish，放弃展示弹窗")
            }
        } else {
            IxtafenLog.logLibInfo(TAG, "弹窗已展示")
        }
    }

    /**
     * 不需要手动调用了！
     */
    @Deprecated(message = "会自动调用，不需要手动调用了")
    @JvmStatic
    fun initYFDataAgent() {
    }

    private const val TAG = "IxtafenUpdateDialog"
}
