/*
 * Lazily created singleton that remembers the Cordova plugin which most recently started a
 * payment; the WeChat plugin stores itself here before each pay request.
 */
package com.quaviro.paysdk;

import org.apache.cordova.api.CordovaPlugin;

/**
 * 保存当前发起支付的Cordova Plugin
 */
public class CordovaPayPluginManager {

    private static CordovaPayPluginManager instance;
    private CordovaPayPluginManager() {}
    public static CordovaPayPluginManager getInstance() {
        if (instance == null) {
            instance = new CordovaPayPluginManager();
        }
        return instance;
    }

    /**
     * Null until the first setCordovaPlugin call; each later call overwrites it.
     */
    private CordovaPlugin mCurrentPlugin;

    public void setCordovaPlugin(CordovaPlugin plugin) {
        this.mCurrentPlugin = plugin;
    }

    public CordovaPlugin getCurrentCordovaPlugin() {
        return mCurrentPlugin;
    }
}
