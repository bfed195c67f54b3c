package com.tencent.qqlive.mediaplayer.report;

import org.json.JSONObject;

import java.util.Properties;

/**
 * The key/value properties of one report. A copy made from other properties leaves them as they
 * are; a null value is left out, since Properties holds no nulls.
 */
public class ReportProperties {

    private final Properties mProperties = new Properties();

    public ReportProperties() {
    }

    public ReportProperties(Properties properties) {
        if (properties != null) {
            mProperties.putAll(properties);
        }
    }

    /**
     * The backing object itself, not a copy: a change made through it changes this report.
     */
    public Properties getProperties() {
        return mProperties;
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            mProperties.put(key, value);
        }
    }

    /**
     * Stored as its decimal text: 42 is kept as "42".
     */
    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    /**
     * A null object is skipped; otherwise its JSON text is stored.
     */
    public void put(String key, JSONObject value) {
        if (value != null) {
            put(key, value.toString());
        }
    }
}
