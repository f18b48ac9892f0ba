/*
 * Keeps the notification sound chosen by the logged-in user and a ready Ringtone for it. The
 * choice is stored as a URI string in shared preferences under the current login id, so each
 * account has its own setting. Saving or clearing it stops the current sound and rebuilds ringtone
 * and title through reloadSingtone, and playRing and stopRing act on that cached Ringtone.
 */
package com.quaviro.sled.util

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import com.quaviro.sled.BaseApplication
import com.quaviro.sled.common.R
import com.quaviro.sled.module.ModuleApiManager

object RingSettingManager {
    var ringtone: Ringtone? = null
    var title: String = UITools.getString(R.string.system_default)

    /**
     * First access of the object already reads the stored setting for the current login.
     */
    init {
        reloadSingtone()
    }

    fun saveRingSetting(uri: Uri?)
    {
        // A null uri deletes the entry, which makes isUseDefaultSetting true.
        if(uri == null)
            SharedPreferencesManager.deleteObject(BaseApplication.Instance,"RingSettingManager", ModuleApiManager.getAuthApi().getLoginInfo().getLoginId())
        else
            SharedPreferencesManager.writeCompositeObject(BaseApplication.Instance,"RingSettingManager", ModuleApiManager.getAuthApi().getLoginInfo().getLoginId(), uri.toString())
        ringtone?.stop()
        ringtone = null
        reloadSingtone()
    }

    fun getRingSetting(): Uri? {
        var uriString = SharedPreferencesManager.readCompositeObject(BaseApplication.Instance,"RingSettingManager", ModuleApiManager.getAuthApi().getLoginInfo().getLoginId()) as String?
        if(TextUtils.isEmpty(uriString))
            return null
        return Uri.parse(uriString)
    }

    val isUseDefaultSetting: Boolean
    get() {
        return getRingSetting() == null
    }

    fun reloadSingtone() {
        var uri = getRingSetting()
        initRingtone(uri)
        // Falls back to the system's actual default notification sound when nothing is stored or
        // no Ringtone could be made from the stored URI.
        if(ringtone == null) {
            ringtone = RingtoneManager.getRingtone(BaseApplication.Instance, RingtoneManager.getActualDefaultRingtoneUri(BaseApplication.Instance, RingtoneManager.TYPE_NOTIFICATION))
            title = UITools.getString(R.string.system_default)
        } else
            title = ringtone?.getTitle(BaseApplication.Instance) ?:
                    UITools.getString(R.string.system_default)
    }

    private fun initRingtone(uri: Uri?)
    {
        ringtone = if(uri == null) null else RingtoneManager.getRingtone(BaseApplication.Instance, uri)
    }

    fun playRing(context: Context)
    {
        // Playback errors are printed and swallowed rather than passed to the caller.
        try {
            ringtone?.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopRing()
    {
        ringtone?.stop()
    }
}
