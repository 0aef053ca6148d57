/*
 * Hosts the app's single WebView screen and carries native events into the web front end.
 * Incoming-call payloads and zhixin deep links are read from the launch Intent and from reused
 * Intents, then kept in companion fields or handed to ZhixinPlugin. Share Intents are serialized
 * into the Sharetarget queue and rewritten to a plain main launch. Splash, theme and lock-screen
 * handling share the splashHidden, lastAppliedIsDark and viewsAppliedBgColor fields, so theme
 * colours reach the window and WebView only after the splash is hidden. Vendor push registration
 * waits for privacy consent stored through PrivacyHelper, and the lifecycle hooks use the call
 * page URL and CallWakeupHelper state to decide whether the WebView keeps running.
 */
package com.dorsavio.zhixin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.tauri.plugin.JSObject
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.huawei.hms.aaid.HmsInstanceId
import com.dorsavio.zhixin.plugin.PrivacyHelper
import com.dorsavio.zhixin.plugin.ZhixinPlugin
import com.plugin.mobilesharetarget.Sharetarget
import com.plugin.mobilesharetarget.SharetargetPlugin
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
import com.xiaomi.mipush.sdk.MiPushClient
import java.lang.ref.WeakReference
import app.bytes.SharedFileHelper

@Keep
class MainActivity : TauriActivity() {

  /**
   * Set in onWebViewCreate and null until then, so every use goes through a safe call. It is used
   * to pause and resume the WebView, to read the current URL for the call page check, and to paint
   * the theme colour.
   */
  private var currentWebView: WebView? = null
  /**
   * The dark flag of the last applyAppThemeColor call that got past its skip check. Null means
   * nothing has been applied yet, so the first call always runs.
   */
  private var lastAppliedIsDark: Boolean? = null
  /**
   * The colour last painted onto the window, content view and WebView. It is only written while
   * splashHidden is true, and hideStartupBackground resets it to null to force a repaint.
   */
  private var viewsAppliedBgColor: Int? = null
  /**
   * registerForActivityResult has to run before the activity is started, and a property
   * initializer guarantees that. requestPermissions launches it for the camera and microphone.
   */
  private val requestPermissionLauncher =
          registerForActivityResult(
                  ActivityResultContracts.RequestMultiplePermissions()
          ) { permissions ->
                  // 授权结果目前不做处理
                  permissions.forEach { (permission, isGranted) -> }
          }

  /**
   * Companion state is shared by every instance. A call payload captured in onCreate or
   * onNewIntent therefore survives until the next onResume dispatches it and clears it.
   */
  companion object {
          /**
           * A weak reference, so the static holder does not keep a destroyed activity alive. Each
           * onCreate replaces it, so it points at the newest instance, and the static helpers do
           * nothing when it is null or cleared.
           */
          private var instanceRef: WeakReference<MainActivity>? = null
          /**
           * Written by onCreate and onNewIntent and cleared by onResume after dispatch. In
           * between, onAttachedToWindow, onPause and onStop read it to keep call behaviour
           * (lock-screen flags, a running WebView) in place.
           */
          var pendingCallPayload: String? = null
          /**
           * Only the exact string "1" counts as auto-accept anywhere in this class. Null or "0" do
           * not.
           */
          var pendingAutoAccept: String? = null

          /**
           * Runs once, when the class is initialized, and loads the three native libraries in
           * order. Each load has its own try, so one failure does not stop the next. Catching
           * Throwable covers UnsatisfiedLinkError, and any external function here whose library
           * did not load will throw that error when it is called.
           */
          init {
                  try {
                          System.loadLibrary("c++_shared")
                          Log.i("MainActivity", "✅ c++_shared loaded successfully")
                  } catch (t: Throwable) {
                          Log.w("MainActivity", "⚠️ c++_shared load info: ${t.message}")
                  }

                  try {
                          System.loadLibrary("zhixin_core_private")
                          Log.i("MainActivity", "✅ zhixin_core_private loaded successfully")
                  } catch (t: Throwable) {
                          Log.w("MainActivity", "⚠️ zhixin_core_private load info: ${t.message}")
                  }

                  // Only this load logs at error level. The two before it only log a warning.
                  try {
                          System.loadLibrary("zhixin_app_lib")
                          Log.i("MainActivity", "✅ Rust native library loaded successfully!")
                  } catch (e: Throwable) {
                          Log.e("MainActivity", "❌ Failed to load Rust library", e)
                  }
          }

          /**
           * 检查用户是否已同意隐私政策弹窗
           */
          fun isPrivacyAgreed(context: Context): Boolean {
                  // Reads the consent flag. onCreate and initVendorPush both use it to gate vendor
                  // push registration.
                  return PrivacyHelper.isAgreed(context)
          }

          /**
           * 设置用户是否已同意隐私政策弹窗
           */
          fun setPrivacyAgreed(context: Context, agreed: Boolean) {
                  // Only stores the flag. Push registration still needs a separate initVendorPush
                  // call, and that call reads the flag again.
                  PrivacyHelper.setAgreed(context, agreed)
          }

          /**
           * Chooses CallWakeupHelper.enterCallSession or exitCallSession. The activity passed on
           * is null when no live instance exists.
           */
          @JvmStatic
          fun setWindowLockScreenFlags(active: Boolean) {
                  val activity = instanceRef?.get()
                  if (active) {
                          com.dorsavio.zhixin.plugin.CallWakeupHelper.enterCallSession(activity)
                  } else {
                          com.dorsavio.zhixin.plugin.CallWakeupHelper.exitCallSession(activity)
                  }
          }

          /**
           * 在 UI 线程更新应用主题色
           */
          fun updateAppThemeColor(isDark: Boolean, pattern: String? = null) {
                  // Returns without persisting anything when no live instance exists. In that case
                  // the page's theme choice is lost.
                  val activity = instanceRef?.get() ?: return
                  // Only the page's choice is kept; the app's own applies follow the system
                  activity.getSharedPreferences("zhixin_theme_pref", Context.MODE_PRIVATE).edit().putBoolean("is_dark_theme", isDark).apply()
                  // The preference is written before the UI work is posted. Later calls from
                  // onResume and onConfigurationChanged then see it through getSavedUserDarkMode.
                  // The pattern is passed as the override, so applyAppThemeColor also stores it as
                  // theme_pattern.
                  activity.runOnUiThread { activity.applyAppThemeColor(isDark, pattern) }
          }

          /**
           * An Exception from the native call is logged and turned into an empty string. Callers
           * get a blank id instead of an exception in that case.
           */
          fun getWechatAppId(): String {
                  return try {
                          getWechatAppIdFromRust()
                  } catch (e: Exception) {
                          android.util.Log.e("MainActivity", "Failed to get WeChat appId from Rust", e)
                          ""
                  }
          }

          /**
           * Implemented in native code and bound by JNI name. Calling it before the library that
           * provides it is loaded throws.
           */
          @JvmStatic private external fun getWechatAppIdFromRust(): String

          @JvmStatic
          fun hideSplashStatic() {
                  // Does nothing without a live instance. Otherwise it delegates to hide(), which
                  // posts the work to the UI thread.
                  instanceRef?.get()?.let { activity -> activity.hide() }
          }

          @JvmStatic
          fun showSplashStatic() {
                  // Delegates to show(), which returns at once when the splash has already been
                  // hidden.
                  instanceRef?.get()?.let { activity -> activity.show() }
          }

          @JvmStatic
          fun runHideOnMain(activity: MainActivity) {
                  activity.hideStartupBackground()
                  SplashScreen.hide(activity)
          }

          @JvmStatic
          fun runInitVendorPush(activity: MainActivity) {
                  // Calls the vendor registration directly, without the privacy check that
                  // initVendorPush performs.
                  activity.initVendorPushInternal()
          }
  }

  /**
   * The Intent is inspected and rewritten before super.onCreate: call detection first, then share
   * cleansing, then deep links. Splash, theme, keyboard insets, notification channels and push
   * set-up follow after super.onCreate.
   */
  @android.annotation.SuppressLint("RestrictedApi", "InlinedApi", "SourceLockedOrientationActivity")
  override fun onCreate(savedInstanceState: Bundle?) {
          // Stored first so the static helpers called later in onCreate, such as
          // setWindowLockScreenFlags, can reach this instance.
          instanceRef = WeakReference(this)

          com.dorsavio.zhixin.plugin.WebViewCompatHelper.ensureWebViewAbiCompat(this)

          // 沉浸式状态栏统一处理
          enableEdgeToEdge()

          // 尽早从原生 Intent 解析来电指令
          val initialCallPayload = extractCallPayload(intent)
          // auto_accept defaults to "0" when absent, so only a sender that explicitly sets "1"
          // triggers auto-accept.
          val initialAutoAccept = intent?.getStringExtra("auto_accept") ?: "0"
          // For example, a blank payload with auto_accept "1" gives true, and a null payload with
          // "0" gives false.
          val hasInitialCall =
                  (initialCallPayload != null && !initialCallPayload.isBlank()) ||
                          (initialAutoAccept == "1")
          // Called in both cases, so an ordinary launch goes through exitCallSession and a call
          // launch through enterCallSession.
          setWindowLockScreenFlags(hasInitialCall)

          if (hasInitialCall) {
                  // Kept in the companion fields because the front end is not running yet.
                  // onResume later hands them to ZhixinPlugin and clears them.
                  pendingCallPayload = initialCallPayload
                  pendingAutoAccept = initialAutoAccept
                  Log.i(
                          "MainActivity",
                          "🔥 [FastPath] Intercepted incoming call in onCreate: $initialCallPayload, autoAccept: $initialAutoAccept"
                  )
                  // Only a real payload triggers the wake-up. A launch that carries only
                  // auto_accept "1" skips it.
                  if (initialCallPayload != null && !initialCallPayload.isBlank()) {
                          com.dorsavio.zhixin.plugin.CallWakeupHelper.wakeUpAndBringToForeground(
                                  applicationContext,
                                  initialCallPayload
                          )
                  }
          }

          // 在 super.onCreate 之前预处理外部意图
          intent?.let {
                  // Ensures later code sees an empty Bundle instead of null extras. If
                  // replaceExtras fails, the error is only logged.
                  if (it.extras == null) {
                          try {
                                  it.replaceExtras(android.os.Bundle())
                                  Log.d("MainActivity", "Initialized null extras to empty Bundle in onCreate")
                          } catch (ex: Exception) {
                                  Log.e("MainActivity", "Failed to initialize intent extras in onCreate", ex)
                          }
                  }

          // Matches SEND, SEND_MULTIPLE, or VIEW whose scheme is not zhixin. A VIEW with no data
          // also matches, because a null scheme is not equal to "zhixin". zhixin VIEW links are
          // left for handleIncomingDeepLink.
          if (it.action == Intent.ACTION_SEND ||
                  (it.action == Intent.ACTION_VIEW && it.data?.scheme != "zhixin") ||
                  it.action == Intent.ACTION_SEND_MULTIPLE
          ) {
                  try {
                          // Serialization must happen before the rewrite below, because it needs
                          // the original action and data.
                          val sharedData = SharedFileHelper.serializeIntent(this@MainActivity, it)
                          Log.i("MainActivity", "onCreate() manually pushing intent to queue: $sharedData")
                          Sharetarget().pushIntent(sharedData)

                          // 清洗外部意图的 action、data 与 categories
                          it.action = Intent.ACTION_MAIN
                          it.data = null
                          it.categories?.clear()
                          Log.i("MainActivity", "onCreate() intent action and data cleansed before super.onCreate")
                  } catch (t: Exception) {
                          Log.e("MainActivity", "Failed to pre-process intent in onCreate", t)
                  }
          }
          }

          // 处理深度链接意图
          if (!hasInitialCall) {
                  // Skipped on a call launch, so a payload that also carries a roomId is not
                  // routed as a chat. The URL is still stored through setInitialDeepLinkUrl in
                  // addition to the event that is fired.
                  handleIncomingDeepLink(intent)
          }

          super.onCreate(savedInstanceState)

          // A non-null bundle means the instance was recreated, for example after a configuration
          // or night-mode change. splashHidden is a fresh false in the new instance, so it is
          // restored here to avoid showing the splash again.
          if (savedInstanceState != null) {
                  splashHidden = true
          }

          if (!splashHidden) {
                  SplashScreen.show(this)
          }

          // While the splash is showing, this call only sets the status and navigation bar icon
          // appearance and records lastAppliedIsDark. Painting the colours waits for splashHidden.
          applyAppThemeColor()

          // 软键盘弹出时为内容区留出底部空间
          val contentView = findViewById<View>(android.R.id.content)!!
          // The bottom padding follows the keyboard height, for example 800 when the IME is
          // visible and 0 when it is hidden. The left, top and right padding are forced to 0. The
          // equality check avoids needless layout passes, and the insets are returned unconsumed
          // so child views still receive them.
          ViewCompat.setOnApplyWindowInsetsListener(contentView) { v, insets ->
                  val imeBottom =
                          if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                                  insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                          } else {
                                  0
                          }
                  if (v.paddingBottom != imeBottom) {
                          v.setPadding(0, 0, 0, imeBottom)
                  }
                  insets
          }

          // 1. 创建 Android 通知通道 (Notification Channels)
          createNotificationChannels()

          // 2. 仅当用户已同意隐私政策时才初始化厂商推送
          if (isPrivacyAgreed(this)) {
                  Log.i("MainActivity", "🛡️ [Privacy Compliance] User has already agreed to privacy policy, initializing vendor push.")
                  // initVendorPush checks consent again before it starts its thread.
                  initVendorPush()
          } else {
                  Log.i("MainActivity", "🛡️ [Privacy Compliance] User has NOT agreed to privacy policy yet, deferring vendor push init until authorized by frontend dialog.")
          }
  }

  /**
   * Handles an Intent delivered to the existing instance. setIntent comes first, so the next
   * onResume reads this Intent and not the original launch Intent.
   */
  override fun onNewIntent(intent: Intent) {
          super.onNewIntent(intent)
          setIntent(intent)

          // 捕获复用的 Intent 中的来电指令
          val newCallPayload = extractCallPayload(intent)
          // Same rule as in onCreate: a missing extra counts as "0".
          val newAutoAccept = intent.getStringExtra("auto_accept") ?: "0"
          val hasNewCall =
                  (newCallPayload != null && !newCallPayload.isBlank()) ||
                          (newAutoAccept == "1")

          // The call is handed to the front end at once, and the pending fields also stay set. The
          // onResume that follows passes them to ZhixinPlugin.setPendingCall again and then clears
          // them.
          if (hasNewCall) {
                  pendingCallPayload = newCallPayload
                  pendingAutoAccept = newAutoAccept
                  Log.i(
                          "MainActivity",
                          "🔥 [FastPath] Intercepted incoming call in onNewIntent: $newCallPayload, autoAccept: $pendingAutoAccept"
                  )
                  setWindowLockScreenFlags(true)
                  if (newCallPayload != null && !newCallPayload.isBlank()) {
                          com.dorsavio.zhixin.plugin.CallWakeupHelper.wakeUpAndBringToForeground(
                                  applicationContext,
                                  newCallPayload
                          )
                  }
                  dispatchIncomingCallToFrontend(newCallPayload, newAutoAccept)
          } else {
                  // 只有在当前没有进入通话会话时，才尝试清理锁屏标志
                  if (!com.dorsavio.zhixin.plugin.CallWakeupHelper.isCallSessionActive()) {
                          setWindowLockScreenFlags(false)
                  }
                  handleIncomingDeepLink(intent)
          }

          // Here the extras are normalized after the call and deep-link handling, whereas onCreate
          // normalizes them before.
          if (intent.extras == null) {
                  try {
                          intent.replaceExtras(android.os.Bundle())
                          Log.d("MainActivity", "Initialized null extras to empty Bundle in onNewIntent")
                  } catch (ex: Exception) {
                          Log.e("MainActivity", "Failed to initialize intent extras in onNewIntent", ex)
                  }
          }

          Log.d(
                  "MainActivity",
                  "onNewIntent() intercepted. Action: ${intent.action ?: "null"}, Data: ${intent.dataString ?: "null"}"
          )

          // Same share rule as in onCreate. handleIncomingDeepLink has already run for this Intent
          // and ignores any URL that does not start with zhixin, so a shared VIEW link is not
          // routed twice.
          if (intent.action == Intent.ACTION_SEND ||
                  (intent.action == Intent.ACTION_VIEW && intent.data?.scheme != "zhixin") ||
                  intent.action == Intent.ACTION_SEND_MULTIPLE
          ) {
                  try {
                          val sharedData = SharedFileHelper.serializeIntent(this@MainActivity, intent)
                          Log.i("MainActivity", "onNewIntent() manually pushing intent to queue: $sharedData")
                          Sharetarget().pushIntent(sharedData)

                          intent.action = Intent.ACTION_MAIN
                          intent.data = null
                          intent.categories?.clear()
                          Log.i("MainActivity", "onNewIntent() intent action and data cleansed")
                  } catch (t: Exception) {
                          Log.e("MainActivity", "Failed to pre-process intent in onNewIntent", t)
                  }
          }
  }

  /**
   * Applies the lock-screen flags again once the window exists. Only a non-blank pending payload
   * or an active session keeps them; a pending auto-accept alone does not.
   */
  override fun onAttachedToWindow() {
          super.onAttachedToWindow()
          // 存在待处理来电或通话会话时保持锁屏显示标志
          val hasCall =
                  (pendingCallPayload != null && !pendingCallPayload!!.isBlank()) ||
                          com.dorsavio.zhixin.plugin.CallWakeupHelper.isCallSessionActive()
          setWindowLockScreenFlags(hasCall)
  }

  /**
   * Acts only after the splash is hidden. A saved user choice beats the new system mode. For
   * example, with no saved choice and a night uiMode in newConfig, the theme becomes dark.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
          super.onConfigurationChanged(newConfig)
          if (splashHidden) {
                  val savedUserDarkMode = getSavedUserDarkMode()
                  applyAppThemeColor(
                          savedUserDarkMode
                                  ?: ((newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                                          Configuration.UI_MODE_NIGHT_YES)
                  )
          }
  }

  /**
   * Resumes the WebView paused in onStop, reapplies the theme, and then either dispatches a
   * pending call or checks for a deep link.
   */
  override fun onResume() {
          super.onResume()
          try {
                  // Any failure while resuming is logged and does not stop the rest of onResume.
                  currentWebView?.let { webView ->
                          webView.onResume()
                          webView.resumeTimers()
                  }
          } catch (t: Throwable) {
                  Log.e("MainActivity", "Failed to resume webView in onResume", t)
          }
          if (splashHidden) {
                  applyAppThemeColor()
          }

          // The pending fields win over the Intent. On a cold call launch, onCreate filled them,
          // this branch dispatches them, and both are cleared below so the next resume does not
          // repeat the call.
          val callPayload = pendingCallPayload ?: extractCallPayload(intent)
          val autoAccept = pendingAutoAccept ?: (intent?.getStringExtra("auto_accept") ?: "0")

          if ((callPayload != null && callPayload.isNotBlank()) || autoAccept == "1") {
                  // Splash and startup background are removed directly so the call UI is not
                  // hidden behind them.
                  SplashScreen.hide(this)
                  hideStartupBackground()
                  setWindowLockScreenFlags(true)
                  dispatchIncomingCallToFrontend(callPayload, autoAccept)
                  pendingCallPayload = null
                  pendingAutoAccept = null
                  // 来电已派发：清掉 Intent 里的来电指令，之后的 onResume 不再重复派发
                  intent?.replaceExtras(android.os.Bundle())
          } else {
                  // Any failure reading the URL yields an empty string, which is treated as not
                  // being on the call page.
                  val currentUrl = try { currentWebView?.url ?: "" } catch (t: Throwable) { "" }
                  // A substring match, so the path can appear anywhere in the URL, including with
                  // query parameters.
                  val isOnCallPage = currentUrl.contains("/mobile/rtcCall")
                  // The flags are released only when three things are all true: the page is not
                  // the call page, nothing is ringing, and no session is active.
                  if (!isOnCallPage && !com.dorsavio.zhixin.plugin.CallWakeupHelper.isRinging() && !com.dorsavio.zhixin.plugin.CallWakeupHelper.isCallSessionActive()) {
                          setWindowLockScreenFlags(false)
                  }
                  // Runs on every resume. The cleansing that follows keeps the same link from
                  // being dispatched again.
                  handleIncomingDeepLink(intent)
                  // 深度链接已派发：清洗 Intent，之后的 onResume 不再重复派发
                  intent?.let { it.action = Intent.ACTION_MAIN; it.data = null; it.removeExtra("roomId") }
          }
  }

  /**
   * The call session is ended before super.onPause unless the call page is showing, a ringing call
   * is in progress, or a payload is waiting. A pending auto-accept is not considered here.
   */
  override fun onPause() {
          val currentUrl = try { currentWebView?.url ?: "" } catch (t: Throwable) { "" }
          val isOnCallPage = currentUrl.contains("/mobile/rtcCall")
          if (!isOnCallPage && !com.dorsavio.zhixin.plugin.CallWakeupHelper.isRinging() && pendingCallPayload.isNullOrBlank()) {
                  com.dorsavio.zhixin.plugin.CallWakeupHelper.exitCallSession(this)
          }
          super.onPause()
  }

  /**
   * The flag is true when any one of four signals holds: the call page URL, ringing, a pending
   * payload, or an active session. While it is true, the WebView keeps running in the background.
   */
  override fun onStop() {
          val currentUrl = try { currentWebView?.url ?: "" } catch (t: Throwable) { "" }
          val isOnCallPage = currentUrl.contains("/mobile/rtcCall")
          val isCallSessionActiveFlag = isOnCallPage || com.dorsavio.zhixin.plugin.CallWakeupHelper.isRinging() || !pendingCallPayload.isNullOrBlank() || com.dorsavio.zhixin.plugin.CallWakeupHelper.isCallSessionActive()

          // Errors from pausing the WebView are swallowed without logging.
          try {
                  currentWebView?.let { webView ->
                          // 通话进行中时不暂停 WebView
                          if (!com.dorsavio.zhixin.plugin.NativeBrowserActivity.isActive() && !isCallSessionActiveFlag) {
                                  // pauseTimers is process-wide and affects every WebView, so it
                                  // is also skipped while NativeBrowserActivity.isActive() reports
                                  // true.
                                  webView.pauseTimers()
                          }
                          if (!isCallSessionActiveFlag) {
                                  webView.onPause()
                          }
                  }
          } catch (t: Throwable) {
          }
          super.onStop()
  }

  override fun onTrimMemory(level: Int) {
          super.onTrimMemory(level)
  }

  /**
   * Runs once the host creates the WebView. It keeps a reference, locks zoom and scrolling, sets a
   * text zoom, adds the splash bridge, wraps the page client, and then either enters fallback mode
   * or sets up the splash.
   */
  override fun onWebViewCreate(webView: WebView) {
          super.onWebViewCreate(webView)
          currentWebView = webView

          // 0. 禁用 WebView 的过度滚动效果 (OVER_SCROLL_NEVER)
          webView.overScrollMode = View.OVER_SCROLL_NEVER

          // 0.1 禁用水平/垂直滚动条
          webView.isVerticalScrollBarEnabled = false
          webView.isHorizontalScrollBarEnabled = false

          // 1. 禁用缩放
          try {
                  // Zoom is turned off both for gestures and for the on-screen controls.
                  val settings = webView.settings
                  settings.setSupportZoom(false)
                  settings.builtInZoomControls = false
                  settings.displayZoomControls = false

                  // 2. 按屏幕 DPI 设定基准文字缩放
                  val dm = resources.displayMetrics
                  // Screens at 420 dpi or more start from 106 percent; all others start from 100.
                  val baseTextZoom = if (dm.densityDpi >= 420) 106 else 100

                  // 3. 适配系统的【系统字体大小设置】 (Font Scale)，并限制缩放范围
                  val sysFontScale = resources.configuration.fontScale
                  var finalZoom = baseTextZoom

                  // Three tiers with caps. At 480 dpi and font scale 1.3: 106 × 1.10 = 116.6,
                  // truncated to 116 and capped to 115. At 320 dpi and scale 1.1: 100 × 1.05 =
                  // 105. At scale 0.85 with base 106: 100.7 becomes 100. Scales from 0.95 to 1.05
                  // keep the base value.
                  if (sysFontScale > 1.25f) {
                          finalZoom = (finalZoom * 1.10f).toInt().coerceAtMost(115)
                  } else if (sysFontScale > 1.05f) {
                          finalZoom = (finalZoom * 1.05f).toInt().coerceAtMost(110)
                  } else if (sysFontScale < 0.95f) {
                          finalZoom = (finalZoom * 0.95f).toInt().coerceAtLeast(92)
                  }

                  settings.textZoom = finalZoom
                  Log.i(
                          "MainActivity",
                          "🎯 [DPI Adapt] densityDpi: ${dm.densityDpi}, sysFontScale: $sysFontScale -> applied textZoom: $finalZoom%"
                  )

          } catch (e: Throwable) {
                  // If any settings call throws, the text zoom falls back to 100 percent.
                  webView.settings.textZoom = 100
          }

          // Remote debugging of web contents is enabled only in debug builds.
          WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)

          // 2. 注册 Js 接口，让前端主动隐藏/显示启动屏
          try {
                  // Exposes hide and show to page scripts under the name __ZHIXIN_SPLASH__. These
                  // methods are called on a WebView background thread; hide() posts its work to
                  // the UI thread.
                  webView.addJavascriptInterface(
                          object {
                                  @JavascriptInterface
                                  fun hide() {
                                          this@MainActivity.hide()
                                  }

                                  @JavascriptInterface
                                  fun show() {
                                          this@MainActivity.show()
                                  }
                          },
                          "__ZHIXIN_SPLASH__"
                  )
          } catch (e: Throwable) {
                  Log.w("MainActivity", "Failed to add __ZHIXIN_SPLASH__ JavascriptInterface", e)
          }

          // 3. 包装原有的 WebViewClient
          val originalClient = webView.webViewClient
          if (originalClient is RustWebViewClient &&
          (originalClient.currentUrl.isBlank() ||
                  originalClient.currentUrl == "about:blank")) {
                  originalClient.currentUrl = "http://tauri.localhost/index.html"
          }
          // Each callback overridden here forwards to the original client. Callbacks not
          // overridden get the plain WebViewClient base behaviour, not the original client's, so
          // any new callback the original handles must be forwarded here too.
          webView.webViewClient =
                  object : android.webkit.WebViewClient() {
                          // The older overloads are forwarded as well, for WebView versions that
                          // still call them.
                          override fun onReceivedError(
                                  view: android.webkit.WebView,
                                  errorCode: Int,
                                  description: String,
                                  failingUrl: String
                          ) {
                                  originalClient.onReceivedError(view, errorCode, description, failingUrl)
                          }

                          override fun shouldInterceptRequest(
                                  view: android.webkit.WebView,
                                  url: String
                          ): android.webkit.WebResourceResponse? {
                                  return originalClient.shouldInterceptRequest(view, url)
                          }

                          override fun shouldOverrideUrlLoading(
                                  view: android.webkit.WebView,
                                  url: String
                          ): Boolean {
                                  return originalClient.shouldOverrideUrlLoading(view, url)
                          }

                          override fun onReceivedError(
                                  view: android.webkit.WebView,
                                  request:
                                          android.webkit.WebResourceRequest,
                                  error: android.webkit.WebResourceError
                          ) {
                                  originalClient.onReceivedError(view, request, error)
                          }

                          // This callback runs off the UI thread. For main-frame requests it
                          // records the URL in currentUrl, ignoring blank values and about:blank,
                          // before delegating.
                          override fun shouldInterceptRequest(
                                  view: android.webkit.WebView,
                                  request:
                                          android.webkit.WebResourceRequest
                          ): android.webkit.WebResourceResponse? {
                                  // 记录主框架当前加载的地址
                                  if (request.isForMainFrame &&
                                                  originalClient is RustWebViewClient
                                  ) {
                                          val url = request.url?.toString()
                                          if (!url.isNullOrBlank() && url != "about:blank") {
                                                  originalClient.currentUrl = url
                                          }
                                  }
                                  return originalClient.shouldInterceptRequest(
                                          view,
                                          request
                                  )
                          }

                          override fun shouldOverrideUrlLoading(
                                  view: android.webkit.WebView,
                                  request:
                                          android.webkit.WebResourceRequest
                          ): Boolean {
                                  return originalClient.shouldOverrideUrlLoading(
                                          view,
                                          request
                                  )
                          }

                          override fun onPageStarted(
                                  view: android.webkit.WebView,
                                  url: String,
                                  favicon: android.graphics.Bitmap?
                          ) {
                                  // 已记录 http 地址时，忽略 about:blank 的加载开始事件
                                  if (url == "about:blank" &&
                                                  originalClient is RustWebViewClient &&
                                                  originalClient.currentUrl.startsWith(
                                                          "http"
                                                  )
                                  ) {
                                          return
                                  }
                                  originalClient.onPageStarted(view, url, favicon)
                          }

                          override fun onPageFinished(
                                  view: android.webkit.WebView,
                                  url: String
                          ) {
                                  // A throw from the original client is logged and not propagated
                                  // into WebView.
                                  try {
                                          originalClient.onPageFinished(view, url)
                                  } catch (t: Throwable) {
                                          android.util.Log.e(
                                                  "MainActivity",
                                                  "❌ Failed to execute onPageFinished",
                                                  t
                                          )
                                  }
                          }

                          // Every SSL error cancels the load after a log entry. The load never
                          // proceeds past a certificate error.
                          override fun onReceivedSslError(
                                  view: android.webkit.WebView,
                                  handler: android.webkit.SslErrorHandler,
                                  error: android.net.http.SslError
                          ) {
                                  android.util.Log.w(
                                          "MainActivity",
                                          "⚠️ SSL 证书错误，已取消加载: ${error.url} - Error Code: ${error.primaryError}"
                                  )
                                  handler.cancel()
                          }
                  }

          // In fallback mode the compat helper attaches its own UI and the splash is hidden at
          // once, because no page will call hide().
          if (com.dorsavio.zhixin.plugin.WebViewCompatHelper.isFallbackModeActive()) {
                  com.dorsavio.zhixin.plugin.WebViewCompatHelper.attachFallbackUiIfNeeded(this, webView)
                  hide()
          } else {
                  // The WebView is made transparent and the window shows the launch_screen
                  // drawable, so the splash stays visible until the page calls hide().
                  if (!splashHidden) {
                          // WebView 底色设为透明，显示下方的启动图
                          webView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                          window.setBackgroundDrawableResource(R.drawable.launch_screen)
                          SplashScreen.show(this@MainActivity)
                  } else {
                          // When the splash is already hidden, as on recreation, the theme colours
                          // are painted right away.
                          applyAppThemeColor()
                  }

                  Log.i(
                  "MainActivity",
                  "WebView created, launch_screen active until Vue renders hide() call..."
                  )
          }
  }

  /**
   * 处理 zhixin 深度链接意图（data 或 roomId extra）。
   */
  fun handleIncomingDeepLink(intent: Intent?) {
          if (intent == null) return
          val dataUri = intent.data?.toString()
          val roomIdExtra = intent.getStringExtra("roomId")

          // 构造完整的 URI Scheme
          val fullUrl =
                  if (dataUri != null && dataUri.isNotBlank()) {
                          dataUri
                  } else if (roomIdExtra != null && roomIdExtra.isNotBlank()) {
                          "zhixin://chat?roomId=$roomIdExtra"
                  } else {
                          null
                  }

          if (fullUrl != null && fullUrl.isNotBlank() && fullUrl.startsWith("zhixin")) {
                  Log.i("MainActivity", "🚀 Handled zhixin deep link: $fullUrl")
                  // The URL is stored first and then fired as an event. The stored value is
                  // overwritten by every later link.
                  ZhixinPlugin.setInitialDeepLinkUrl(fullUrl)
                  dispatchDeepLinkToFrontend(fullUrl)
          }
  }

  /** 当接收到新的深度链接时，主动通知前端进行路由跳转。 */
  fun dispatchDeepLinkToFrontend(url: String) {
          // A blank URL is dropped. When ZhixinPlugin.instance is null, the safe call skips the
          // trigger and only the stored URL remains.
          if (url.isBlank()) return
          try {
                  val data = JSObject()
                  data.put("url", url)

                  android.util.Log.i("MainActivity", "Broadcasting deep link to frontend: $url")

                  // 通过 ZhixinPlugin 触发事件
                  ZhixinPlugin.instance?.trigger("deep_link_received", data)
          } catch (e: Exception) {
                  android.util.Log.e("MainActivity", "Failed to trigger deep link plugin event", e)
          }
  }

  /** 从 Intent 中提取来电通知的 payload。 */
  fun extractCallPayload(intent: Intent?): String? {
          // Tries three sources in order and returns the first match. The dedicated extra is
          // accepted with no content check. The other sources must contain one of the markers
          // VOIP, isCall or roomId, and those are case-sensitive substring matches.
          if (intent == null) return null

          // 候选 1：直接读取 Extra 字段
          val directExtra = intent.getStringExtra("zhixin_call_payload")
          if (!directExtra.isNullOrBlank()) {
                  android.util.Log.i("MainActivity", "🎯 [CallTrace:Extract] Found direct EXTRA_CALL_PAYLOAD: $directExtra")
                  return directExtra
          }

          // 候选 2：检查 "data", "payload", "extra" 等常见通知透传字段
          val fallbackKeys =
                  arrayOf("data", "payload", "extra", "content", "msg", "message", "push_msg_data")
          for (key in fallbackKeys) {
                  val value = intent.getStringExtra(key)
                  if (!value.isNullOrBlank() &&
                                  (value.contains("VOIP") ||
                                          value.contains("isCall") ||
                                          value.contains("roomId"))
                  ) {
                          android.util.Log.i(
                                  "MainActivity",
                                  "🎯 [CallTrace:Extract] Found payload in string key [$key]: $value"
                          )
                          return value
                  }
          }

          // 候选 3：遍历 Bundle 里的扩展字段，寻找包含 VOIP 特征的载荷或 Byte Array 数组
          val extras = intent.extras
          if (extras != null) {
                  // Every extra is scanned, including the keys already checked above. Bundle.get
                  // returns values of any type, so only String and ByteArray values are examined.
                  for (key in extras.keySet()) {
                          val value = extras.get(key)
                          if (value is String &&
                                          (value.contains("VOIP") ||
                                                  value.contains("isCall") ||
                                                  value.contains("roomId"))
                          ) {
                                  android.util.Log.i(
                                          "MainActivity",
                                          "🎯 [CallTrace:Extract] Found payload in bundle string key [$key]: $value"
                                  )
                                  return value
                          }
                          if (value is ByteArray) {
                                  // The bytes are decoded as UTF-8, and malformed sequences become
                                  // replacement characters rather than an error.
                                  val str = String(value, Charsets.UTF_8)
                                  if (str.contains("VOIP") ||
                                                  str.contains("isCall") ||
                                                  str.contains("roomId")
                                  ) {
                                          android.util.Log.i(
                                                  "MainActivity",
                                                  "🎯 [CallTrace:Extract] Found payload in bundle byteArray key [$key]: $str"
                                          )
                                          return str
                                  }
                          }
                  }
          }

          return null
  }

  /** 将来电信息交给 ZhixinPlugin，通知前端处理呼入。 */
  fun dispatchIncomingCallToFrontend(payload: String?, autoAccept: String) {
          // Same condition as the call detection: a non-blank payload, or auto-accept "1".
          // Anything else returns without touching ZhixinPlugin.
          if ((payload == null || payload.isBlank()) && autoAccept != "1") return
          try {
                  android.util.Log.i(
                          "MainActivity",
                          "📢 [CallTrace:Dispatch] Passing incoming call to ZhixinPlugin: payload=$payload, autoAccept=$autoAccept"
                  )
                  ZhixinPlugin.setPendingCall(payload, autoAccept)
          } catch (e: Exception) {
                  android.util.Log.e(
                          "MainActivity",
                          "❌ [CallTrace:Dispatch] Failed to pass incoming call to ZhixinPlugin",
                          e
                  )
          }
  }

  /**
    * 返回应用背景色（深色 / 浅色）。
    */
@Suppress("RestrictedApi")
fun getAppBackgroundColor(isDark: Boolean = getSavedUserDarkMode() ?: isSystemDarkMode()): Int {
        // The default argument is evaluated at each call: the saved user choice first, then the
        // system mode. The two colour literals are the dark and light backgrounds.
        return if (isDark) {
                android.graphics.Color.parseColor("#121212")
        } else {
                android.graphics.Color.parseColor("#F5F6FA")
        }
}

/**
 * 从 Android 配置中检测并判断当前系统是否处于深色模式
 */
fun isSystemDarkMode(): Boolean {
        // Reads the activity's current configuration. onConfigurationChanged uses newConfig
        // instead.
        val nightModeFlags =
                resources.configuration.uiMode and
                        android.content.res.Configuration.UI_MODE_NIGHT_MASK
        return nightModeFlags == android.content.res.Configuration.UI_MODE_NIGHT_YES
}

/**
 * 校验并读取用户覆盖 SharedPreferences 设置模式 (Returns null if 随系统 mode "os" is set or not initialized)
 */
fun getSavedUserDarkMode(): Boolean? {
        // theme_pattern decides first: "os" gives null, "dark" true, "light" false. Any other
        // value, including missing, falls back to is_dark_theme when that key exists, else null.
        // For example, pattern "os" with is_dark_theme true still gives null. Any exception also
        // gives null.
        return try {
                val prefs = getSharedPreferences("zhixin_theme_pref", Context.MODE_PRIVATE)
                val pattern = prefs.getString("theme_pattern", null)
                when (pattern) {
                        "os" -> null // 跟随系统
                        "dark" -> true
                        "light" -> false
                        else -> {
                                // contains() is checked first so that a missing key means follow
                                // the system rather than light.
                                if (prefs.contains("is_dark_theme")) {
                                 prefs.getBoolean("is_dark_theme", false)
                 } else null
                }
        }
} catch (t: Throwable) { null }
}

/**
 * 应用主题背景色与系统栏外观
 */
@JvmOverloads
fun applyAppThemeColor(
        isDarkMode: Boolean = getSavedUserDarkMode() ?: isSystemDarkMode(),
        themePatternOverride: String? = null
) {
        // 0. 同步最新主题配置到本地
        var activePattern = themePatternOverride
        // A non-blank override is saved as theme_pattern. Otherwise the saved pattern is read
        // back, so a blank override behaves like no override.
        try {
                val prefs = getSharedPreferences("zhixin_theme_pref", Context.MODE_PRIVATE)
                val editor = prefs.edit()
                if (!themePatternOverride.isNullOrBlank()) {
                        editor.putString("theme_pattern", themePatternOverride)
                } else {
                        activePattern = prefs.getString("theme_pattern", null)
                }
                editor.apply()
        } catch (t: Throwable) {}

        // 联动设置 AppCompatDelegate 的默认夜间模式
        try {
                // The pattern is mapped to AppCompat's process-wide night mode. It is set only
                // when it differs, because a change can recreate AppCompat activities. A recreated
                // instance reaches onCreate with a saved state, which marks the splash hidden.
                val targetMode =
                        when (activePattern) {
                                "dark" -> androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
                                "light" -> androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
                                else -> androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        }
                if (androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() != targetMode) {
                        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(targetMode)
                }
        } catch (t: Throwable) {
                android.util.Log.w("MainActivity", "setDefaultNightMode error", t)
        }

// If the dark flag is unchanged, the call returns while the splash is up, since nothing is painted
// before hide. It also returns after hide when the painted colour already matches.
// hideStartupBackground resets viewsAppliedBgColor to null so the first call after hide always
// paints.
val targetBgColor = getAppBackgroundColor(isDarkMode)

// 主题与已应用的背景色均未变更时跳过
if (lastAppliedIsDark == isDarkMode && (!splashHidden || viewsAppliedBgColor == targetBgColor)) {
        return
}
// Recorded before painting, so a failure below still counts as applied for the next skip check.
lastAppliedIsDark = isDarkMode

try {
        // 更新 Window 背景色
        if (splashHidden) {
                // The window background is painted only after the splash is hidden, so the
                // launch_screen drawable stays while the splash is up.
                window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(targetBgColor))
                window.decorView.setBackgroundColor(targetBgColor)

                // 同步到 content 容器与 WebView
                findViewById<View>(android.R.id.content)?.setBackgroundColor(targetBgColor)
                currentWebView?.setBackgroundColor(targetBgColor)

                // 操作系统的 Nav Bar 颜色
                window.navigationBarColor = targetBgColor
                // Recorded only after painting, which lets the skip check compare against what the
                // views really show.
                viewsAppliedBgColor = targetBgColor
        }

        // 设置系统状态栏属性 (浅色/深色文字前景色处理)
        val view = window.decorView
        // Icon appearance is set even while the splash shows. Light icons are requested when the
        // theme is not dark.
        val statusBarController = WindowInsetsControllerCompat(window, view)
        statusBarController.isAppearanceLightStatusBars = !isDarkMode
        statusBarController.isAppearanceLightNavigationBars = !isDarkMode

        // 状态栏透明
        window.statusBarColor = android.graphics.Color.TRANSPARENT
} catch (t: Throwable) {
        android.util.Log.w("MainActivity", "applyAppThemeColor error", t)
}
}

/**
 * Without consent it returns without starting the thread.
 */
fun initVendorPush() {
        if (!isPrivacyAgreed(this)) {
                Log.w(
                        "MainActivity",
                        "🛡️ [Privacy Compliance] Blocked initVendorPush because user has not agreed to privacy policy yet!"
                )
                return
        }
        // Registration runs on a new Thread wrapping MainActivityRunnable, off the main thread.
        // The Huawei getToken call below returns its token synchronously.
        Thread(MainActivityRunnable(this, 1)).start()
}

/**
 * Each vendor block runs only when RomUtils reports that brand and its config strings are
 * non-blank. Each block has its own try, and an outer try catches anything else. Tokens go to
 * ZhixinPlugin.onPushTokenReceived tagged with the vendor name.
 */
private fun initVendorPushInternal() {
        try {
                val isXiaomi = com.dorsavio.zhixin.plugin.RomUtils.isXiaomi
                val isHuawei = com.dorsavio.zhixin.plugin.RomUtils.isHuawei
                val isHonor = com.dorsavio.zhixin.plugin.RomUtils.isHonor
                val isVivo = com.dorsavio.zhixin.plugin.RomUtils.isVivo
                val isOppo = com.dorsavio.zhixin.plugin.RomUtils.isOppo

                Log.i(
                "MainActivity",
                "[PushInit] Current Device: manufacturer=${android.os.Build.MANUFACTURER}, brand=${android.os.Build.BRAND}, isXiaomi=$isXiaomi, isHuawei=$isHuawei, isHonor=$isHonor, isVivo=$isVivo, isOppo=$isOppo"
                )

                // ================== 小米推送 ==================
                val miAppId = getString(R.string.push_xiaomi_app_id)
                val miAppKey = getString(R.string.push_xiaomi_app_key)
                // registerPush's result is not awaited here. Only a non-blank regId read right
                // after it is reported.
                if (isXiaomi && !miAppId.isBlank() && !miAppKey.isBlank()) {
                MiPushClient.registerPush(applicationContext, miAppId, miAppKey)
                Log.i(
                "MainActivity",
                "✅ MiPushClient.registerPush invoked successfully (AppId: $miAppId)"
                )

                val regId = MiPushClient.getRegId(applicationContext)
                if (regId != null && !regId.isBlank()) {
                        Log.i("MainActivity", "✅ [Sync] Existing Xiaomi RegID found: $regId")
                        ZhixinPlugin.onPushTokenReceived("xiaomi", regId)
                }
        }

        // ================== 华为推送 ==================
        val huaweiAppId = getString(R.string.push_huawei_app_id)
        // A blank token from the synchronous call is only logged; the log entry names
        // HwPushService.onNewToken as the expected source of the token.
        if (isHuawei && !huaweiAppId.isBlank()) {
        try {
                Log.i(
                        "MainActivity",
                        "🚀 [Huawei] Requesting push token with appId: $huaweiAppId..."
                )
                val token =
                        HmsInstanceId.getInstance(applicationContext)
                                .getToken(huaweiAppId, "HCM")
                if (token != null && !token.isBlank()) {
                        Log.i("MainActivity", "✅ [Huawei] Push Token received synchronously: $token")
                        ZhixinPlugin.onPushTokenReceived("huawei", token)
                } else {
                        Log.i(
                                "MainActivity",
                                "ℹ️ [Huawei] Synchronous getToken returned empty, waiting for HwPushService.onNewToken() callback..."
                        )
                }
        } catch (t: Throwable) {
                Log.e("MainActivity", "❌ Failed to get Huawei push token: ${t.message}", t)
        }
}

// ================== 荣耀推送 ==================
val honorAppId = getString(R.string.push_honor_app_id)
// The SDK is initialized before the token request, and the token arrives in the callback. A blank
// token is only logged.
if (isHonor && !honorAppId.isBlank()) {
        try {
                Log.i(
                        "MainActivity",
                        "🚀 [Honor] Initializing Honor Push SDK with AppId: $honorAppId..."
                )
                HonorPushClient.getInstance().init(applicationContext, true)
                HonorPushClient.getInstance()
                        .getPushToken(
                                object : HonorPushCallback<String> {
                                        override fun onSuccess(token: String?) {
                                                if (token != null && !token.isBlank()) {
                                                        Log.i(
                                                                "MainActivity",
                                                                "✅ [Honor] Push Token received: $token"
                                                        )
                                                        ZhixinPlugin.onPushTokenReceived("honor", token)
                                                } else {
                                                        Log.i(
                                                                "MainActivity",
                                                                "ℹ️ [Honor] getPushToken returned empty, waiting for HonorPushReceiver callback..."
                                                        )
                                                }
                                        }

                                        override fun onFailure(code: Int, errorString: String?) {
                                                Log.e(
                                                        "MainActivity",
                                                        "❌ [Honor] Failed to get push token: code=$code, msg=$errorString"
                                                )
                                        }
                                }
                        )
        } catch (t: Throwable) {
                Log.e("MainActivity", "❌ Failed to init Honor push: ${t.message}", t)
        }
}

// ================== VIVO 推送 ==================
val vivoAppId = getString(R.string.push_vivo_app_id)
val vivoAppKey = getString(R.string.push_vivo_app_key)
// The config marks the privacy statement as agreed. The regId is requested only when turnOnPush
// reports state 0; any other state is logged.
if (isVivo && !vivoAppId.isBlank() && !vivoAppKey.isBlank()) {
        try {
                Log.i("MainActivity", "🚀 [Vivo] Initializing Vivo Push SDK...")
                val pushConfig = PushConfig.Builder().agreePrivacyStatement(true).build()
                PushClient.getInstance(applicationContext).initialize(pushConfig)
                PushClient.getInstance(applicationContext).turnOnPush { state ->
                        if (state == 0) {
                                PushClient.getInstance(applicationContext)
                                        .getRegId(
                                                object : IPushQueryActionListener {
                                                        override fun onSuccess(regId: String?) {
                                                                if (regId != null && !regId.isBlank()) {
                                                                        Log.i(
                                                                                "MainActivity",
                                                                                "✅ [Vivo] Push Token received: $regId"
                                                                        )
                                                                        ZhixinPlugin.onPushTokenReceived("vivo", regId)
                                                                }
                                                        }

                                                        override fun onFail(errorCode: Int?) {
                                                                Log.w(
                                                                        "MainActivity",
                                                                        "⚠️ [Vivo] getRegId failed with code: $errorCode"
                                                                )
                                                        }
                                                }
                                        )
                        } else {
                                Log.w("MainActivity", "⚠️ [Vivo] turnOnPush state: $state")
                        }
                }
        } catch (t: Throwable) {
                Log.e("MainActivity", "❌ Failed to init Vivo push: ${t.message}", t)
        }
}

// ================== OPPO 推送 ==================
val oppoAppKey = getString(R.string.push_oppo_app_key)
val oppoAppSecret = getString(R.string.push_oppo_app_secret)

// A token can reach onPushTokenReceived twice: once from onRegister when responseCode is 0, and
// once from the getRegisterID read after register.
if (isOppo && !oppoAppKey.isBlank() && !oppoAppSecret.isBlank()) {
        try {
                Log.i("MainActivity", "🚀 [OPPO] Initializing OPPO Push SDK...")
                HeytapPushManager.init(applicationContext, false)
                val isSupported = HeytapPushManager.isSupportPush(applicationContext)
                if (!isSupported) {
                        Log.w(
                        "MainActivity",
                        "⚠️ [OPPO] Device or ROM does not support OPPO Push, skipping registration."
                        )
                        // This return leaves initVendorPushInternal entirely. The OPPO block is
                        // the last one, so no other vendor is skipped.
                        return
                }
                HeytapPushManager.register(
                applicationContext,
                oppoAppKey,
                oppoAppSecret,
                object : ICallBackResultService {
                        override fun onGetPushStatus(code: Int, status: Int) {}
                        override fun onGetNotificationStatus(
                                code: Int,
                                status: Int
                        ) {}
                        override fun onRegister(
                                responseCode: Int,
                                registerId: String?
                        ) {
                                if (responseCode == 0 &&
                                                registerId != null &&
                                                !registerId.isBlank()
                                ) {
                                        Log.i(
                                        "MainActivity",
                                        "✅ [OPPO] Push Token received: $registerId"
                                        )
                                        ZhixinPlugin.onPushTokenReceived(
                                                "oppo",
                                                registerId
                                        )
                                } else {
                                        Log.w(
                                        "MainActivity",
                                        "⚠️ [OPPO] Register responseCode: $responseCode, registerId: $registerId"
                                        )
                                }
                        }
                        override fun onUnRegister(responseCode: Int) {}
                        override fun onSetPushTime(
                                responseCode: Int,
                                pushTime: String?
                        ) {}
                        override fun onError(errorCode: Int, errorMsg: String?) {
                                Log.e(
                                "MainActivity",
                                "❌ [OPPO] Register error: $errorCode, msg: $errorMsg"
                                )
                        }
                }
                )
                val regId = HeytapPushManager.getRegisterID()
                if (regId != null && !regId.isBlank()) {
                        Log.i("MainActivity", "✅ [Sync] Existing OPPO RegisterID found: $regId")
                        ZhixinPlugin.onPushTokenReceived("oppo", regId)
                }
        } catch (t: Throwable) {
                Log.e("MainActivity", "❌ Failed to init OPPO push: ${t.message}", t)
        }
}
} catch (t: Throwable) {
        Log.e("MainActivity", "❌ Failed to init vendor push: ${t.message}", t)
}
}

private external fun initializeNdkContext(context: Context)

/**
 * Creates two high-importance channels, one for chat messages and one for calls. Recreating an
 * existing channel id does not change its sound or vibration, so a new sound needs a new channel
 * id. Without a NotificationManager the method returns without creating anything.
 */
private fun createNotificationChannels() {
        val notificationManager =
                getSystemService(android.app.NotificationManager::class.java) ?: return

        try {
                // 1. 处理聊天消息推送通道 (Chat Messages)
                val chatChannelId = getString(R.string.push_channel_messages_id)
                val chatChannelName = getString(R.string.push_channel_messages_name)
                val chatChannelDescription = getString(R.string.push_channel_messages_desc)
                val sound = getString(R.string.push_sound_messages_name)

                val soundUri =
                        android.net.Uri.parse("android.resource://$packageName/raw/$sound")
                // Chat sounds use the instant-communication notification usage; the call channel
                // below uses the ringtone usage.
                val audioAttributes =
                        android.media.AudioAttributes.Builder()
                                .setContentType(
                                        android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION
                                )
                                .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                                .build()

                val chatChannel =
                        android.app.NotificationChannel(
                                chatChannelId,
                                chatChannelName,
                                android.app.NotificationManager.IMPORTANCE_HIGH
                        )
                chatChannel.description = chatChannelDescription
                chatChannel.setSound(soundUri, audioAttributes)
                chatChannel.enableVibration(true)
                chatChannel.setShowBadge(true)

                notificationManager.createNotificationChannel(chatChannel)
                Log.i("MainActivity", "✅ NotificationChannel [$chatChannelId] created from config with sound [$sound]")

                // 2. 处理专属音视频来电推送通道 (VoIP Incoming Calls)
                val callChannelId = getString(R.string.push_channel_calls_id)
                val callChannelName = getString(R.string.push_channel_calls_name)
                val callChannelDescription = getString(R.string.push_channel_calls_desc)
                val ringtone = getString(R.string.push_sound_calls_name)

                val ringtoneUri =
                        android.net.Uri.parse("android.resource://$packageName/raw/$ringtone")
                val callAudioAttributes =
                        android.media.AudioAttributes.Builder()
                                .setContentType(
                                        android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION
                                )
                                .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .build()

                val callChannel =
                        android.app.NotificationChannel(
                                callChannelId,
                                callChannelName,
                                android.app.NotificationManager.IMPORTANCE_HIGH
                        )
                callChannel.description = callChannelDescription
                callChannel.setSound(ringtoneUri, callAudioAttributes)
                callChannel.enableVibration(true)
                callChannel.setShowBadge(true)

                notificationManager.createNotificationChannel(callChannel)
                Log.i("MainActivity", "✅ NotificationChannel [$callChannelId] created from config with ringtone [$ringtone]")
        } catch (t: Throwable) {
                Log.e("MainActivity", "❌ Failed to create NotificationChannels from config", t)
        }
}

/**
 * Starts false and is set to true by hideStartupBackground or on recreation. No code here sets it
 * back to false. It gates show(), theme painting and onConfigurationChanged.
 */
private var splashHidden = false

/**
 * Can be called from the script bridge thread or from native code, because the work is posted with
 * runOnUiThread.
 */
fun hide() {
        android.util.Log.i(
                "MainActivity",
                "🎯 Splash hide() called from Rust - setting WebView background"
        )
        runOnUiThread(MainActivityRunnable(this, 0))
}

/** 隐藏启动背景，切换为应用主题并应用主题色 */
private fun hideStartupBackground() {
        // Runs once. A second call only logs a warning.
        if (!splashHidden) {
                splashHidden = true
                android.util.Log.d(
                        "MainActivity",
                        "hideStartupBackground called, splashHidden set to true"
                )

                // 切换为应用正式主题
                try {
                        // The theme is swapped after the content already exists. The window and
                        // views are then repainted explicitly by applyAppThemeColor below.
                        super.setTheme(R.style.Theme_zhixin)
                } catch (t: Throwable) {
                        android.util.Log.w("MainActivity", "setTheme failed", t)
                }

                // 重置颜色记录
                viewsAppliedBgColor = null
                applyAppThemeColor()
        } else {
                android.util.Log.w(
                "MainActivity",
                "hideStartupBackground called but splashHidden already true"
                )
        }
}

fun show() {
        // Once the splash is hidden it cannot be shown again.
        if (splashHidden) return
        android.util.Log.i("MainActivity", "✅ Splash show() called from Rust")
        SplashScreen.show(this@MainActivity)
}

/**
 * Requests camera and microphone together. The results arrive in requestPermissionLauncher's
 * callback.
 */
fun requestPermissions() {
        val permissions = mutableListOf<String>()
        permissions.add(Manifest.permission.CAMERA)
        permissions.add(Manifest.permission.RECORD_AUDIO)
        requestPermissionLauncher.launch(permissions.toTypedArray())
}
}
