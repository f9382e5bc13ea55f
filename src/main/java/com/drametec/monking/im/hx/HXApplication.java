/*
 * Application subclass that gives BaseApplication a new HXAppMessageClient, making Hyphenate the
 * chat backend; @Keep stops shrinking tools from removing or renaming it.
 */
package com.drametec.monking.im.hx;

import android.support.annotation.Keep;

import com.drametec.monking.base.BaseApplication;
import com.drametec.monking.base.im.IAppMessageClient;

/**
 * 环信application
 */
@Keep
public class HXApplication extends BaseApplication {

    @Override
    protected IAppMessageClient getAppMessageClient() {
        return new HXAppMessageClient();
    }
}
