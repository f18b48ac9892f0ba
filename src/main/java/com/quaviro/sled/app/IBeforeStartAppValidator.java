/*
 * Launch hook loaded by AppUtil; a check refuses the launch by throwing.
 */
package com.quaviro.sled.app;

import android.content.Context;

import com.quaviro.sled.module.IAppApi;

public interface IBeforeStartAppValidator {
    void check(Context context, IAppApi.StartAppParamsContext runAppParamsContext);
}
