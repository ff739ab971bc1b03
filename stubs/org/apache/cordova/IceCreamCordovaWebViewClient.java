/*
 * Stand-in for the Cordova 2.x Java framework (org.apache.cordova), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.apache.cordova;

import org.apache.cordova.api.CordovaInterface;

/** The web view client of API 11 and later; it handles pages as its base does. */
public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {

    public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        super(cordova, view);
    }
}
