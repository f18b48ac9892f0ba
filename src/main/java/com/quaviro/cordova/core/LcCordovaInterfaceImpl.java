/*
 * Cordova interface bound to an activity, forwarding plugin messages to a CordovaFragment. The
 * activity must be an AppCompatActivity or the cast throws, and the fragment must be non-null
 * before any message arrives.
 */
package com.quaviro.cordova.core;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.quaviro.cordova.nativeplugin.CordovaFragment;

import org.apache.cordova.CordovaInterfaceImpl;

public class LcCordovaInterfaceImpl extends CordovaInterfaceImpl {
    protected CordovaFragment cordovaFragment;
    public LcCordovaInterfaceImpl(Activity activity, CordovaFragment cfmt) {
        super((AppCompatActivity) activity);
        this.cordovaFragment = cfmt;
    }

    public CordovaFragment getCordovaFragment(){
        return cordovaFragment;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return cordovaFragment.onMessage(id, data);
    }

}
