/*
 * Holds one key and value as text and renders them as an encoded key=value pair for a query
 * string.
 */
package com.cydelor.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One query parameter.
 */
public class Param {
    public String key;
    public String value;

    public Param(String key, Object value) {
        this.key = key;
        // Null becomes an empty string, and any other object becomes its String.valueOf text.
        this.value = value == null ? "" : String.valueOf(value);
    }

    @Override
    public String toString() {
        try {
            // Both sides are form-encoded, so key "q" with value "a b&c" gives "q=a+b%26c".
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key + "=" + value;
        }
    }
}
