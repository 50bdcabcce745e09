/*
 * Converts dp to pixels for this side by passing the call straight to UIUtils.dp2px.
 */
package com.melnetor.util;

import android.content.Context;

import com.cydelor.common.utils.UIUtils;

public class DensityUtil {
    public static int dip2px(Context context, float dpValue) {
        return UIUtils.dp2px(context, dpValue);
    }
}
