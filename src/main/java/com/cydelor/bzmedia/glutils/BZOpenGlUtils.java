/*
 * Checks whether the device supports OpenGL ES 3.0 by reading a system property through
 * reflection, and answers false on any failure.
 */
package com.cydelor.bzmedia.glutils;

import com.cydelor.bzmedia.utils.BZLogUtil;

import java.lang.reflect.Method;

public class BZOpenGlUtils {
    /**
     * ro.opengles.version holds the major version in the high 16 bits and the minor in the low 16,
     * so 0x30000 is 3.0, and 3.1 or 3.2 also pass.
     */
    private static final int GLES_30 = 0x30000;

    /**
     * True when the device reports OpenGL ES 3.0 or later in ro.opengles.version.
     */
    public static boolean detectOpenGLES30() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method getInt = properties.getMethod("getInt", String.class, int.class);
            // A missing property reads as 0 and gives false.
            return (Integer) getInt.invoke(null, "ro.opengles.version", 0) >= GLES_30;
        } catch (Exception e) {
            BZLogUtil.e("BZOpenGlUtils", e);
            return false;
        }
    }
}
