/*
 * Null-safe emptiness checks: a null collection or map counts as empty, the same as one with no
 * elements.
 */
package com.cydelor.common.utils;

import java.util.Collection;
import java.util.Map;

public class ArrayUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
