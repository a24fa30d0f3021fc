package com.github.torbemex.util;

public class SystemPropertyUtils {

    private SystemPropertyUtils() {}

    /**
     * get int value of a system property
     *
     * @param key system property name
     * @param defaultValue returned when the property is unset or not a number
     * @return int value of the property, or defaultValue
     */
    public static int getIntValue(String key, int defaultValue) {
        // Unset or unparsable values give defaultValue; the value is read with Integer.decode, so
        // "0x10" gives 16.
        return Integer.getInteger(key, defaultValue);
    }

}
