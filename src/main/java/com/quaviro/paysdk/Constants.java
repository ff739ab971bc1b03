/*
 * Holds the WeChat Open Platform AppID that the WeChat payment plugin passes to WXAPIFactory.
 */
package com.quaviro.paysdk;

public class Constants {
    /**
     * 微信开放平台AppID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
