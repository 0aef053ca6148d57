/*
 * Turns an incoming-call JSON payload into an IncomingCallInfo, filling defaults for missing or
 * malformed fields. fromPayload chooses the caller name, turns the avatar into a full URL using
 * serverBaseUrl, and derives video state from isVideo or callType 2. The description and
 * notificationContent properties then pick display text from isVideo. Blank or unparseable
 * payloads yield the default-constructed instance.
 */
package com.dorsavio.zhixin.plugin

import android.util.Log
import androidx.annotation.Keep
import org.json.JSONArray
import org.json.JSONObject

/**
 * 来电消息封装类
 */
@Keep
data class IncomingCallInfo(
    val callerName: String = "收到来电",
    val avatarUrl: String = "",
  val serverBaseUrl: String = "",
  val isVideo: Boolean = false,
  val callType: Int = 1
) {
  /**
   * Computed on each access and declared in the body, so it is not part of the data class's
   * equals, copy or constructor.
   */
  val description: String
    get() = if (isVideo) "邀请你进行视频通话..." else "邀请你进行语音通话..."

  val notificationContent: String
    get() = if (isVideo) "邀请你进行视频通话，点击接听" else "邀请你进行语音通话，点击接听"

  companion object {
    /**
     * 解析 JSON 字符串，并做安全的字段兜底
     */
    fun fromPayload(payload: String): IncomingCallInfo {
      // A blank payload returns the defaults, whose caller name differs from the fallback name
      // used for parsed payloads.
      if (payload.isBlank()) return IncomingCallInfo()
      return try {
        val json = JSONObject(payload)
        
        // 优先解析 callerName，若无则解析 name，若都没有则使用默认名称
        var callerName = json.optString("callerName")
        // optString returns an empty string for a missing key, so the blank check covers both
        // absent and empty values.
        if (callerName.isNullOrBlank()) {
          callerName = json.optString("name")
          if (callerName.isNullOrBlank()) {
            callerName = "未知用户"
          }
        }
        
        // 对头像进行清洗，若为 JSON 数组则提取第一条有效的路径
        var cleanedAvatar = json.optString("avatar").trim()
        val cleanedBaseUrl = json.optString("serverBaseUrl").trim().trimEnd('/')
        val explicitIsVideo = json.optBoolean("isVideo", false)
        val explicitCallType = json.optInt("callType", 1)
        // The two flags are kept consistent: callType 2 forces video, and isVideo true forces
        // callType 2, so isVideo true with callType 1 yields (true, 2).
        val isVideo = explicitIsVideo || explicitCallType == 2
        val callType = if (isVideo) 2 else explicitCallType

        // An avatar stored as a JSON array of objects is replaced by the first element's path; if
        // that path is blank or parsing fails, the raw string is kept.
        if (cleanedAvatar.startsWith("[")) {
          try {
            val arr = JSONArray(cleanedAvatar)
            if (arr.length() > 0) {
              val firstAtt = arr.optJSONObject(0)
              val path = firstAtt?.optString("path") ?: ""
              if (path.isNotBlank()) {
                cleanedAvatar = path.trim()
              }
            }
          } catch (ignored: Exception) {
            // 保持原样
          }
        }

        // 根据 serverBaseUrl 拼接并处理完整头像 URL
        val fullAvatarUrl = if (
          !cleanedAvatar.startsWith("http://") &&
          !cleanedAvatar.startsWith("https://") &&
          !cleanedAvatar.startsWith("data:") &&
          !cleanedAvatar.startsWith("file://") &&
          cleanedBaseUrl.isNotBlank() &&
          cleanedAvatar.isNotBlank()
        ) {
          val avatarPath = if (cleanedAvatar.startsWith("/")) cleanedAvatar else "/$cleanedAvatar"
          "$cleanedBaseUrl$avatarPath"
        } else {
          cleanedAvatar
        }

        val info = IncomingCallInfo(callerName, fullAvatarUrl, cleanedBaseUrl, isVideo, callType)
        Log.i("CallWakeupHelper", "📦 [IncomingCallInfo] 来电数据解析成功 -> 主叫: [${info.callerName}], 头像URL: [${info.avatarUrl}], 根地址: [${info.serverBaseUrl}]")
        info
      } catch (e: Exception) {
        Log.e("CallWakeupHelper", "❌ [IncomingCallInfo] 来电数据解析异常: ${e.message}", e)
        // Any parse error yields the default instance instead of propagating to the caller.
        IncomingCallInfo()
      }
    }
  }
}
