/*
 * Checks that BZVideoView passes playback callbacks on to its listeners and letterboxes a rotated
 * video inside the surface.
 */
package com.cydelor.bzmedia.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BZVideoViewTest {
    @Test
    public void reportsPlaybackAndFitsARotatedVideoIntoTheSurface() {
        BZVideoView view = new BZVideoView(RuntimeEnvironment.getApplication());
        final List<Object> reported = new ArrayList<Object>();
        view.setOnProgressChangedListener(new BZVideoView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress) {
                reported.add(progress);
            }
        });
        view.setOnCompletionListener(new BZVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(boolean isCompletionSuccess) {
                reported.add(isCompletionSuccess);
            }
        });
        view.onProgressChanged(0.5f);
        // A completion code of 1 is reported as true, and 0 as false.
        view.onVideoPlayCompletion(1);
        view.onVideoPlayCompletion(0);
        assertEquals(Arrays.<Object>asList(0.5f, true, false), reported);

        // A 1920x1080 video turned 90 degrees is shown 1080 wide and 1920 high.
        view.onVideoInfoAvailable(1920, 1080, 90, 10000, 25);
        // Fit trace: the turned video is 1080x1920, and its scale is min(1080/1080, 1080/1920) =
        // 0.5625. That gives a width of 607.5, kept as 607, and a height of 1080, with x = (1080 -
        // 607) / 2 = 236.
        view.onSurfaceChanged(null, 1080, 1080);
        assertEquals(Arrays.asList(236, 0, 607, 1080), Arrays.asList(view.mDrawViewport.x,
                view.mDrawViewport.y, view.mDrawViewport.width, view.mDrawViewport.height));
        // The duration passed with the video info is what getVideoDuration returns.
        assertEquals(10000, view.getVideoDuration());
    }
}
