/*
 * A plain View with only the layout constructor; it draws nothing beyond what View draws from its
 * attributes.
 */
package com.melnetor.selfie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The launch art that the launch overlay (main_launch_view) shows while the launch ad counts down.
 */
public class LaunchAnimView extends View {
    public LaunchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
