/*
 * Stand-in for the Cordova 2.x Java framework (org.apache.cordova), which no registry serves:
 * only the members this app calls, written from its callers.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.cordova.api.LOG;
import org.xmlpull.v1.XmlPullParser;

/** The app's res/xml/config.xml: start page, white list and plugins. */
public class Config {
    private static final String TAG = "Config";
    private static String startUrl = "file:///android_asset/www/index.html";
    private static final List<Pattern> whiteList = new ArrayList<Pattern>();
    private static final Map<String, String> plugins = new LinkedHashMap<String, String>();

    /** Reads res/xml/config.xml of the activity's package. */
    public static synchronized void init(Activity action) {
        int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
        if (id == 0) {
            LOG.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        whiteList.clear();
        plugins.clear();
        XmlResourceParser xml = action.getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xml.getName();
                if ("content".equals(name)) {
                    startUrl = "file:///android_asset/www/" + xml.getAttributeValue(null, "src");
                } else if ("access".equals(name)) {
                    addWhiteListEntry(xml.getAttributeValue(null, "origin"));
                } else if ("plugin".equals(name)) {
                    plugins.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Cannot read config.xml: " + e);
        } finally {
            xml.close();
        }
    }

    /** An origin such as "*", "http://host*" or "https://*.host": "*" stands for any text. */
    private static void addWhiteListEntry(String origin) {
        StringBuilder regex = new StringBuilder();
        for (String part : origin.split("\\*", -1)) {
            if (regex.length() > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        whiteList.add(Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE));
    }

    public static String getStartUrl() {
        return startUrl;
    }

    public static boolean isUrlWhiteListed(String url) {
        for (Pattern p : whiteList) {
            if (p.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }

    /** The plugin class named by a service, or null. */
    static String getPluginClass(String service) {
        return plugins.get(service);
    }
}
