/*
 * Handles the result of the scan screen for ServerConfigSettingFragment. On RESULT_OK it reads the
 * "result" string extra, then either warns that nothing was scanned or writes the text into the
 * fragment's input_view.
 */
package com.quaviro.sled.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.Toast
import com.quaviro.sled.activity.BaseActivity
import com.quaviro.sled.common.R
import com.quaviro.sled.util.UITools

class ScanResultAction(private val fragment: ServerConfigSettingFragment, activity: BaseActivity) : BaseActivity.ActivityResultActionStatic(activity) {
    override fun run(requestCode: Int?, resultCode: Int?, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val bundle: Bundle? = data?.extras
            var result: String? = null
            if (bundle != null) {
                result = bundle.getString("result")
            }
            // Null and empty both count as nothing scanned, whether the extras bundle or the key
            // itself is missing.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(this@ScanResultAction.fragment.activity, UITools.getLocaleTextResource(R.string.scan_nothing), Toast.LENGTH_LONG).show()
            } else {
                // Setting the text fires the fragment's TextWatcher, so the button goes back to
                // test mode for the new address.
                this.fragment.requireView().findViewById<EditText>(R.id.input_view).setText(result)
            }
        }
    }
}
