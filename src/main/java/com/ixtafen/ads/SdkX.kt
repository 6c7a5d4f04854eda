/*
 * SdkX is the single entry point that ties the policy and anti-addiction dialogs, the ad platform
 * and several analytics trackers together. init must run first from the Application: it reads the
 * config strings, stores the context, sets up the policy SDK, registers the network callback and
 * starts analytics. launchFlow must then be called from an activity's onCreate; it registers a
 * permission launcher and chains the launch steps through runSequence, where each step moves on
 * only when it reports true. After the last step, deferInit starts ads and trackers once, the
 * caller is notified, a splash ad is requested and the launcher state is dropped.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATSDK
import com.bytedance.hume.readapk.HumeSDK
import com.ixtafen.feedback.Feedback
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.interf.OnExitListener
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.SdkXComponent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.UMRemoteConfig

/**
 * SDK 统一入口
 */
object SdkX : SdkXComponent {
  /**
   * Set by init; isGameTime, getChannel and the UMENG branch of trackEvent read it, so calling
   * them before init throws UninitializedPropertyAccessException.
   */
  private lateinit var context: Application
  /**
   * 延迟初始化是否已执行
   */
  internal var isDeferInit = false

  fun init(application: Application) {
    // 读取 sdkX 配置字符串
    readSdkxStrings(application)
    context = application
    // 是否开启防沉迷, 未配置时默认开启
    val hasAntiAddictionPlugin = getSdkXString("sdkX_anti_addiction").let {
      // A missing or invalid value counts as enabled; otherwise only the exact strings "1", "on"
      // or "true" enable it, so "ON" or "yes" turn it off.
      it.isNotValid() || it in arrayOf("1", "on", "true")
    }
    EwPolicySDK.Builder(context).apply {
      if (hasAntiAddictionPlugin) enableAutoShowHealthTipsDialog(object : OnExitListener {
        override fun onExit() {
          // Exiting from the auto-shown health tips closes whichever activity is current, and does
          // nothing if there is none.
          currentActivityOrNull?.finish()
        }
      })
    }.willUseRealAuthPlugin().initialize()
    // 注册网络监听并初始化统计
    registerNetworkCallback(application)
    initAnalysis(application, false, true)
  }

  /**
   * Holds the continuation of checkPermissions until the launcher delivers a result; it and the
   * launcher are cleared once runSequence completes.
   */
  private var permissionCallback: (() -> Unit)? = null
  private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

  /**
   * Reported to the caller when the flow ends; an empty action list leaves the previous value in
   * place.
   */
  private var lastLaunchAction = LaunchAction.CHECK_GAME_TIME
  override fun launchFlow(activity: AppCompatActivity, actions: List<LaunchAction>?, callback: (LaunchAction, Boolean) -> Unit) {
    currentActivity = activity
    // 只能在 onCreate 中调用, 否则抛出异常
    if (activity.lifecycle.currentState == Lifecycle.State.CREATED || activity.lifecycle.currentState == Lifecycle.State.INITIALIZED) {
      // registerForActivityResult is only allowed before the activity reaches STARTED, hence the
      // state check; each call replaces any earlier launcher.
      permissionLauncher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        permissionCallback?.invoke()
      }
    } else {
      throw RuntimeException("can only call at onCreate")
    }

    // Null means the default three-step flow; an empty list runs no steps and goes straight to
    // completion.
    val launchActions = actions ?: listOf(LaunchAction.SHOW_POLICY, LaunchAction.CHECK_REAL_NAME, LaunchAction.CHECK_GAME_TIME)
    val stepOf = mapOf<LaunchAction, (AppCompatActivity, (Boolean) -> Unit) -> Unit>(
      LaunchAction.CHECK_PERMISSIONS to ::checkPermissions,
      LaunchAction.SHOW_POLICY to ::showPolicy,
      LaunchAction.LOGIN to ::skipAction,
      LaunchAction.CHECK_REAL_NAME to ::checkRealName,
      LaunchAction.CHECK_GAME_TIME to ::checkGameTime,
    )

    if (launchActions.isNotEmpty()) lastLaunchAction = launchActions.last()
    val steps = launchActions.map {
      // Every requested action must have an entry in stepOf, because the lookup is non-null
      // asserted.
      stepOf[it]!! to it
    }
    runSequence(steps, 0, activity, callback)
  }

  override fun showRealNameAuthDialog(activity: Activity, callback: (Boolean, Boolean) -> Unit) {
    // Posted to the main executor so it can be called from any thread; the second flag is the
    // school-age result and is reported only after a successful auth.
    ContextCompat.getMainExecutor(activity).execute {
      EwPolicySDK.createRealNameAuthDialog(activity)
        .setAppId(getSdkXString("sdkX_ixtafen_app_id"))
        .setListener(object : OnPolicySupervisionDialogClickListener {
          override fun onExit() {
            callback(false, false)
          }

          override fun onAuthSucceed(authMode: EwPolicySDK.AuthMode) {
            callback(true, EwPolicySDK.isSchoolAge(activity))
          }

          override fun onSkippedAuth() {
            callback(false, false)
          }
        })
        .show()
    }
  }

  override fun isGameTime(): Boolean {
    return EwPolicySDK.isGameTime(context)
  }

  override fun checkGameTime(context: Context, onExit: () -> Unit): Boolean {
    // check game time 时, 防沉迷弹窗尚未弹出
    val willShowTips = !HealthTipsDialog.hasShowingDialog && !EwPolicySDK.isGameTime(context)
    ContextCompat.getMainExecutor(context).execute {
      EwPolicySDK.checkGameTime(context, object : OnExitListener {
        override fun onExit() {
          onExit.invoke()
        }
      })
    }

    return willShowTips
  }

  override fun getChannel(): String {
    var channel = HumeSDK.getChannel(context)
    // An empty result, null, or the literal text "null" all fall back to the fixed default.
    if (TextUtils.isEmpty(channel) || "null" == channel) {
      channel = "jrtt"
    }
    return channel
  }

  override fun getOnlineParam(key: String): String {
    // A key with no remote value yields an empty string instead of null.
    return UMRemoteConfig.getInstance().getConfigValue(key) ?: ""
  }

  /**
   * 按顺序执行启动流程中的各个步骤, 全部通过后完成初始化
   */
  private fun runSequence(
    actions: List<Pair<(AppCompatActivity, (Boolean) -> Unit) -> Unit, LaunchAction>>,
    idx: Int,
    activity: AppCompatActivity,
    callback: (LaunchAction, Boolean) -> Unit
  ) {
    // Recursion walks the list: true advances to idx + 1, while false stops silently. With three
    // steps where the second reports false, the third never runs and the caller's callback never
    // fires.
    if (idx < actions.size) actions[idx].first.invoke(activity, { result ->
      if (result) runSequence(actions, idx + 1, activity, callback)
      // else 中断
    }) else {
      // 所有action都通过后, 执行最后的初始化
      if (!isDeferInit) deferInit(activity)
      // Completion always reports true, paired with the last action of the requested list.
      callback.invoke(lastLaunchAction, true)
      // 显示开屏广告
      ContextCompat.getMainExecutor(activity).execute { Ads.showSplashIfAvailable(true) }
      // 释放Launcher, 防止内存泄露
      permissionLauncher = null
      permissionCallback = null
    }
  }

  private fun deferInit(activity: AppCompatActivity) {
    // Set before anything else, so a later call from checkPermissions or runSequence sees the flag
    // and skips a second initialization.
    isDeferInit = true
    // 测试环境开启广告网络日志
    if (isTest()) ATSDK.setNetworkLogDebug(true)
    // 初始化广告聚合platform
    ATSDK.init(activity, getSdkXString("sdkX_appId"), getSdkXString("sdkX_appKey"))
    ATSDK.setChannel(getChannel())
    // 初始化广告
    Ads.init(activity)
    // 统计数据
    activity.initUmeng()
    activity.initAdjust()
  }

  /**
   * 隐私政策
   */
  private fun showPolicy(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
    // The dialog appears only if neither the policy SDK nor the local preference records
    // acceptance. Accepting writes the preference, so later launches pass at once; exiting reports
    // false and halts the flow.
    if (!EwPolicySDK.isAcceptedPrivatePolicy(activity)
      && !activity.prefs().getBoolean("isAcceptPolicy", false)
    ) EwPolicySDK.createPrivatePolicyDialog(activity)
      .setPublishArea(1)
      .setOnPrivatePolicyClickListener(object : OnPrivatePolicyClickListener {
        override fun onAccept() {
          activity.prefs().edit()
            .putBoolean("isAcceptPolicy", true)
            .apply()
          callback(true)
        }

        override fun onExit() {
          callback(false)
        }
      })
      // 根据配置显示已阅读勾选框
      .apply { if (getSdkXString("sdkX_policy_checkbox").toBoolean()) setReadCheckBoxVisible() }
      .show2()
    else {
      callback(true)
    }
  }

  internal fun checkPermissions(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
    val missingPermissions = mutableListOf<String>()
    // READ_PHONE_STATE is checked only below Android 10; storage permission is checked on every
    // version.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        missingPermissions.add(android.Manifest.permission.READ_PHONE_STATE)
      }
    }
    // 存储权限
    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).forEach {
      if (ActivityCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) missingPermissions += it
    }
    // A var so that onChecked can update this captured value after the first write.
    var permissionHasChecked = activity.prefs().getBoolean("permissionHasChecked", false)

    // callback(true) runs first, so the next step, or completion with its own deferInit, happens
    // before the deferInit guard here is checked.
    val onChecked = {
      callback(true)
      // 权限处理完成后再初始化
      if (!isDeferInit) deferInit(activity)
      // 首次检查后记录, 之后不再请求
      if (!permissionHasChecked) {
        permissionHasChecked = true
        activity.prefs().edit()
          .putBoolean("permissionHasChecked", true)
          .apply()
      }
    }

    // Permissions are requested at most once per install. After the first pass, the saved flag
    // makes every later launch go straight to onChecked, even if permissions are still denied.
    if (!permissionHasChecked && missingPermissions.isNotEmpty()) {
      // The launcher registered in launchFlow calls this continuation when the system dialog
      // returns, whatever was granted.
      permissionCallback = onChecked
      permissionLauncher?.launch(missingPermissions.toTypedArray())
    } else {
      onChecked()
    }
  }

  private fun skipAction(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
    callback(true)
  }

  internal fun checkRealName(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
    // The dialog appears only while the user is unauthenticated and no local marker exists.
    // Skipping still continues the flow but stores no marker, so the dialog returns on the next
    // launch.
    if (EwPolicySDK.realNameAuthState() == EwPolicySDK.AuthMode.UnAuth
      && !activity.prefs().getBoolean("hasCheckRealName", false)
    ) ContextCompat.getMainExecutor(activity).execute {
      EwPolicySDK.createRealNameAuthDialog(activity)
        .setAppId(getSdkXString("sdkX_ixtafen_app_id"))
        .setListener(object : OnPolicySupervisionDialogClickListener {
          override fun onExit() {
            callback(false)
          }

          override fun onAuthSucceed(authMode: EwPolicySDK.AuthMode) {
            // School-age users are tagged "underage"; everyone else is tagged "majority".
            val age = if (!EwPolicySDK.isSchoolAge(activity)) "majority" else "underage"
            activity.prefs().edit().apply {
              putBoolean("hasCheckRealName", true)
              apply()
            }
            YFDataAgent.trackUserSet(mapOf("age" to age))
            callback(true)
          }

          override fun onSkippedAuth() {
            YFDataAgent.trackUserSet(mapOf("age" to "skip"))
            callback(true)
          }
        }).show()
    } else {
      callback(true)
    }
  }

  /**
   * 检查游戏时间, 超时退出时回调 false, 否则回调 true
   */
  private fun checkGameTime(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
    activity.runOnUiThread {
      // A true return means tips are shown and the step continues only through the exit listener;
      // a false return lets the step pass at once.
      val tipsShown = EwPolicySDK.checkGameTime(activity, object : OnExitListener {
        override fun onExit() {
          callback(false)
        }
      })
      if (!tipsShown) {
        callback(true)
      }
    }
  }

  override fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any>?) {
    when (endPoint) {
      // YF events are dropped until the tracker is initialized, ADJUST ignores params, and UMENG
      // uses the object variant only for non-empty params.
      EventEndPoint.YF -> if (isEventTrackerInited()) YFDataAgent.trackEvents(key, params)
      EventEndPoint.ADJUST -> Adjust.trackEvent(AdjustEvent(key))
      EventEndPoint.UMENG -> if (!params.isNullOrEmpty()) {
          MobclickAgent.onEventObject(context, key, params)
        } else { MobclickAgent.onEvent(context, key) }
      else -> {}
    }

  }

  override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
    when (endPoint) {
      EventEndPoint.YF -> if (isEventTrackerInited()) yfSetUserProperty(key, value)
      else -> {}
    }
  }

  override fun showPrivatePolicy(activity: Activity) {
    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/privacy/")).run {
      // The intent is started only when an activity can handle it, which avoids
      // ActivityNotFoundException on devices without a browser.
      if (resolveActivity(activity.packageManager) != null) this
      else null
    }?.also {
      activity.startActivity(it)
    }
  }

  override fun showTerms(activity: Activity) {
    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/terms/")).run {
      if (resolveActivity(activity.packageManager) != null) this
      else null
    }?.also {
      activity.startActivity(it)
    }
  }

  override fun showSchoolAgeDialog(activity: Activity, age: Int, onDismiss: () -> Unit) {
    activity.runOnUiThread {
      EwPolicySDK.createSchoolAgeDialog(activity).setAge(age).setOnDismissListener { onDismiss() }.show()
    }
  }

  override fun checkNetworkAvailable(activity: Activity): Boolean {
    return checkNetwork(activity)
  }

  override fun getUniqueId(): String {
    return uniqueId
  }

  override fun showFeedback() {
    val activity = currentActivity
    // Feedback needs a current AppCompatActivity and both credentials; if either is missing it
    // logs and returns without showing anything.
    if (activity !is AppCompatActivity) {
      loge("currentActivity is not AppCompatActivity")
      return
    }
    val appId = getSdkXString("sdkX_ixtafen_app_id")
    val appSecret = getSdkXString("sdkX_ixtafen_app_secret")
    if (!appId.isValid() || !appSecret.isValid()) {
      loge("miss ixtafen_app_id or ixtafen_app_secret")
      return
    }
    // The app's own versionName from the package manager is passed to the feedback screen.
    val version = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
    activity.runOnUiThread {
      Feedback.show(activity, version, appId, appSecret)
    }
  }
}
