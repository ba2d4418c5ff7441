/*
 * At process start, initializes DialogX and the EasyBLE singleton so later screens can show
 * dialogs and open connections.
 */
package com.torroren.ble;

import android.app.Application;

import com.kongzue.dialogx.DialogX;

import cn.wandersnail.ble.EasyBLE;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DialogX.init(this);
        EasyBLE.getInstance().initialize(this);
    }
}
