/*
 * Stores and reads a single privacy-consent boolean in a private SharedPreferences file. It reads
 * false until setAgreed has been called.
 */
package com.dorsavio.zhixin.plugin

import android.content.Context

object PrivacyHelper {

  private const val SP_PRIVACY_NAME = "zhixin_privacy_sp"
  private const val KEY_PRIVACY_AGREED = "is_privacy_agreed"

  /**
   * 检查用户是否已同意隐私政策
   */
  @JvmStatic
  fun isAgreed(context: Context): Boolean {
    val sp = context.getSharedPreferences(SP_PRIVACY_NAME, Context.MODE_PRIVATE)
    return sp.getBoolean(KEY_PRIVACY_AGREED, false)
  }

  /**
   * 设置用户是否同意隐私政策
   */
  @JvmStatic
  fun setAgreed(context: Context, agreed: Boolean) {
    val sp = context.getSharedPreferences(SP_PRIVACY_NAME, Context.MODE_PRIVATE)
    // apply() writes to disk asynchronously, but a later isAgreed in the same process already sees
    // the new value.
    sp.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply()
  }
}
