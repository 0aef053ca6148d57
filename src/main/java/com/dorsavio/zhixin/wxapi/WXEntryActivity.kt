/*
 * Receives callbacks from the WeChat open SDK, passes the incoming intent to the SDK, and then
 * closes at once with no transition animation. onCreate and onNewIntent each build an API object.
 * It uses the app id last recorded by ZhixinPlugin, or MainActivity.getWechatAppId() when that id
 * is blank. They then call handleIntent, which calls onReq or onResp on this activity. Only SendAuth
 * responses are acted on: their code and error fields go to ZhixinPlugin.onWechatAuthResponse.
 */
package com.dorsavio.zhixin.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.dorsavio.zhixin.MainActivity
import com.dorsavio.zhixin.plugin.ZhixinPlugin
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("WXEntryActivity", "onCreate called")

        val lastAppId = ZhixinPlugin.lastAppId
        val usedAppId = if (lastAppId.isBlank()) MainActivity.getWechatAppId() else lastAppId

        val iwxapi = WXAPIFactory.createWXAPI(this, usedAppId, false)

        try {
            iwxapi.handleIntent(intent, this)
        } catch (e: Exception) {
            Log.e("WXEntryActivity", "Failed to handle intent", e)
        }

        // The activity shows no UI of its own, so it finishes even when handleIntent threw.
        finish()
        overridePendingTransition(0, 0)
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this newest delivery, not the launch
        // intent.
        setIntent(intent)

        val lastAppId = ZhixinPlugin.lastAppId
        val usedAppId = if (lastAppId.isBlank()) MainActivity.getWechatAppId() else lastAppId

        val iwxapi = WXAPIFactory.createWXAPI(this, usedAppId, false)
        try {
            iwxapi.handleIntent(intent, this)
        } catch (e: Exception) {
            Log.e("WXEntryActivity", "Failed to handle intent in onNewIntent", e)
        }

        finish()
        overridePendingTransition(0, 0)
    }

    override fun onReq(req: BaseReq) {
        Log.i("WXEntryActivity", "onReq called: ${req.transaction}")
    }

    override fun onResp(resp: BaseResp) {
        Log.i("WXEntryActivity", "onResp called: errCode = ${resp.errCode}, errStr = ${resp.errStr}")
        when (resp) {
            is SendAuth.Resp -> {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // A null code becomes an empty string, so the success callback always gets a
                    // non-null value.
                    val code = resp.code ?: ""
                    Log.i("WXEntryActivity", "微信授权登录成功, code: $code")
                    ZhixinPlugin.onWechatAuthResponse(code, BaseResp.ErrCode.ERR_OK, null)
                } else {
                    Log.e("WXEntryActivity", "微信授权失败: errCode = ${resp.errCode}, errStr = ${resp.errStr}")
                    // On failure the code is empty and the SDK's error code and message are passed
                    // on. Responses of other types match no branch and are only logged.
                    ZhixinPlugin.onWechatAuthResponse("", resp.errCode, resp.errStr)
                }
            }
        }
    }
}
