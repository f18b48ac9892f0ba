/*
 * Opens an external authentication app through a custom URI and turns its activity result into a
 * WiiAuthResult. Callers register WiiAuthCallback listeners in a shared static list before
 * launching this activity. Each outcome goes to every registered listener, and the list is then
 * cleared, so a listener hears only one result. Launch failures and a bare cancel produce locally
 * built results.
 */
package com.quaviro.wiiauthbridge

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quaviro.appssobridge.client.R

class WiiAuthBridgeActivity : AppCompatActivity() {
    val wiiAuthRequestCode: Int = 10086

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wii_auth_bridge)
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bingowiiauth://openapi"))
            startActivityForResult(intent, wiiAuthRequestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // A missing handler app gives result code 0. Any other launch error gives 1, with the
            // exception text as the message.
            sendResultCallback(WiiAuthResult(0, "统一认证客户端未安装", 0, -1))
            finish()
        } catch (e: Exception) {
            sendResultCallback(WiiAuthResult(1, e.toString(), 0, -1))
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (wiiAuthRequestCode != requestCode) return
        finish()
        // Result code 0 is RESULT_CANCELED. With no data intent this is reported as a refusal,
        // code 2.
        if ((resultCode == 0 && data == null)) {
            sendResultCallback(WiiAuthResult(2, "用户拒绝打开统一认证客户端", 0, -1))
            return
        }
        // Each missing extra falls back to 0 or "". A cancel that still carries data is forwarded
        // like a normal result.
        val rCode = data?.getIntExtra("resultCode", 0) ?: 0
        val rMsg = data?.getStringExtra("resultMessage") ?: ""
        val hRCode = data?.getIntExtra("httpResponseCode", 0) ?: 0
        val authRCode = data?.getIntExtra("authResultCode", 0) ?: 0

        sendResultCallback(
            WiiAuthResult(
            rCode,rMsg,hRCode,authRCode
        ))

    }

    private fun sendResultCallback(result: WiiAuthResult) {
        callbacks.forEach {
            it.onResult(result)
        }
        // Clearing after delivery stops a later launch from notifying the earlier listeners.
        callbacks.clear()
    }

    companion object {
        val callbacks: MutableList<WiiAuthCallback> = mutableListOf()

        fun addCallback(callback: WiiAuthCallback) {
            callbacks.add(callback)
        }
    }
}
