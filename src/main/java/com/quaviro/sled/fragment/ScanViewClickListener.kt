package com.quaviro.sled.fragment

import android.content.Intent
import android.view.View
import com.quaviro.zxing.CaptureActivity

/**
 * Opens the QR scanner; ScanResultAction puts the scanned address into the input field.
 */
class ScanViewClickListener(private val fragment: ServerConfigSettingFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.baseActivity
        fragment.startActivityForResult(Intent(activity, CaptureActivity::class.java), ScanResultAction(fragment, activity))
    }
}
