/*
 * Builds an image url with size and format query parameters, and leaves alone urls that already
 * carry a size.
 */
package com.cydelor.common.utils.bitmap;

import com.cydelor.common.utils.StringUtils;

/**
 * Asks the image server for a resized copy of an image through the query of its url.
 */
public class BitmapServerUtil {
    private static final String PARAM_SIZE = "size=";

    public enum Scale {
        C_100_100(100, 100);

        final int width;
        final int height;

        Scale(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Type {
        WEBP
    }

    /**
     * url with the size and format asked for; an empty url, or one that already asks for a size,
     * is returned as it is.
     */
    public static String getResizeBitmapUri(String url, Scale scale, Type type) {
        // Any "size=" text anywhere in the url counts as an existing size request.
        if (StringUtils.isEmpty(url) || url.contains(PARAM_SIZE)) {
            return url;
        }
        // The separator depends on an existing query. For example, "a.jpg" becomes
        // "a.jpg?size=100x100&format=webp", while "a.jpg?v=2" becomes
        // "a.jpg?v=2&size=100x100&format=webp".
        return url + (url.contains("?") ? "&" : "?") + PARAM_SIZE + scale.width + "x" + scale.height
                + "&format=" + type.name().toLowerCase();
    }
}
