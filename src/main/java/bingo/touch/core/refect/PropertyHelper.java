/*
 * Reads typed values from a Bundle with caller-supplied defaults. A null bundle or a missing key
 * yields the default. When the stored value has another type, the boolean reader compares its text
 * with "true", while the int and double readers parse its text. getStringProperty relies on
 * Bundle.getString, which gives null for a non-String value, so the default is used.
 */
package bingo.touch.core.refect;

import android.os.Bundle;

public class PropertyHelper
{
    private Bundle bundle;
    
    public PropertyHelper(Bundle bundle)
    {
        this.bundle = bundle;
    }
    
    public boolean getBooleanProperty(String property, boolean defaultValue)
    {
        if(bundle == null) return defaultValue;
        Boolean b = null;
        try {
            b = (Boolean) bundle.get(property);
        } catch (ClassCastException e) {
            // Case-sensitive, so "TRUE" or any other text gives false, not the default.
            if ("true".equals(bundle.get(property).toString())) {
                b = true;
            } else {
                b = false;
            }
        }
        if (b == null)
            return defaultValue;
        return b;
    }
    
    public int getIntegerProperty(String property, int defaultValue)
    {
        if(bundle == null) return defaultValue;
        Integer i = null;
        try {
            i = (Integer) bundle.get(property);
        } catch (ClassCastException e) {
            // Example: the string "3000" yields 3000; text that is not a number throws
            // NumberFormatException to the caller.
            i = Integer.parseInt(bundle.get(property).toString());
        }
        if (i == null)
            return defaultValue;
        return i;
    }
    
    public String getStringProperty(String property, String defaultValue)
    {
        if(bundle == null) return defaultValue;
        // A value stored as another type, such as an Integer, reads as null here and returns
        // defaultValue.
        String s = bundle.getString(property);
        if (s == null)
            return defaultValue;
        return s;
    }
    
    public double getDoubleProperty(String property, double defaultValue)
    {
        if(bundle == null) return defaultValue;
        Double d = null;
        try {
            d = (Double) bundle.get(property);
        } catch (ClassCastException e) {
            // Like the integer case: "1.5" yields 1.5, and unparsable text throws
            // NumberFormatException.
            d = Double.parseDouble(bundle.get(property).toString());
        }
        if (d == null)
            return defaultValue;
        return d;
    }
    
}
