/*
 * A callback contract that lets a component take part in the application's attachBaseContext step.
 */
package com.quaviro.sled;

import android.app.Application;
import android.content.Context;

public interface IApplicationLifecyle {

    void attachBaseContext(Application application, Context base);
}
