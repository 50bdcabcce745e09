/*
 * Drives GalleryCollageActivity under Robolectric over five files placed in external storage: a
 * photo, two videos with shadowed metadata and a non-image in DCIM/Camera, and one photo in
 * Pictures/Trips, all with set modification times over three days. The tests cover the
 * date-grouped grid, edit and delete, the pick action, collage picking, the folder list, the
 * full-screen viewer with video playback, teardown with the viewer open and the empty store.
 * Helpers find grid cells and viewer pages by the PhotoInfo tagged on their views. settle()
 * interleaves real sleeps with looper time so background loading and the UI work it posts both
 * finish before each assertion.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.gallery.R;
import com.melnetor.gallery.GalleryLayout;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.MediaStoreStandIn;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.LayoutAdapter;
import com.melnetor.gallery.adapter.PhotoFolderAdapter;
import com.melnetor.gallery.messageevent.PhotoEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryCollageActivityTest {
    /**
     * The five files made in setUp, kept so tests can find their cells and check whether they
     * still exist on disk.
     */
    private File mA, mV1, mV2, mBad, mTrip;
    private long mToday, mYesterday;

    @Before
    public void setUp() throws Exception {
        // Like a device, the decoder refuses bytes that are no image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Registers MediaStoreStandIn under the media authority, so the activity's MediaStore
        // queries are answered inside the test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File root = Environment.getExternalStorageDirectory();
        File camera = new File(root, "DCIM/Camera");
        File trips = new File(root, "Pictures/Trips");
        camera.mkdirs();
        trips.mkdirs();
        // A fixed noon timestamp keeps the day rows independent of when the test runs, and leaves
        // room so today minus two minutes is still today while minus 24 hours is exactly the day
        // before.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, 10, 12, 0, 0);
        mToday = calendar.getTimeInMillis();
        mYesterday = mToday - 24 * 3600 * 1000L;
        // Newest first, Camera holds a.png (noon), v1.mp4 (a minute earlier), v2.mp4 (two minutes
        // earlier) and bad.png (a day earlier), giving a row of three for today and a row of one
        // for yesterday; Trips holds only t.png, two days back, so Camera has the newest item.
        mA = photo(camera, "a.png", mToday);
        // v1 lasts 45000 ms and has a first frame; v2 lasts 3725000 ms and has none.
        mV1 = video(camera, "v1.mp4", mToday - 60000, 45000, true);
        mV2 = video(camera, "v2.mp4", mToday - 120000, 3725000, false);
        mBad = file(camera, "bad.png", mYesterday, "not an image");
        mTrip = photo(trips, "t.png", mYesterday - 24 * 3600 * 1000L);
    }

    /**
     * Writes the given text as the file's bytes and sets the modification time, which decides the
     * file's day row and its place in the grid.
     */
    private static File file(File dir, String name, long time, String content) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        file.setLastModified(time);
        return file;
    }

    private static File photo(File dir, String name, long time) throws Exception {
        File file = new File(dir, name);
        // A real PNG, the launcher icon, so the decoder, which refuses invalid data in these
        // tests, accepts it.
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), file.toPath());
        file.setLastModified(time);
        return file;
    }

    /** A video file; the host cannot decode one, so its length and first frame are given to it. */
    private static File video(File dir, String name, long time, long duration, boolean frame) throws Exception {
        // The body is only text; the duration is registered for this path as a string of
        // milliseconds, and a frame at time 0 only when frame is true, so false leaves the video
        // with no readable frame.
        File file = file(dir, name, time, "video");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        if (frame) {
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        }
        return file;
    }

    /**
     * 30 rounds of 10 ms real sleep plus 20 ms of main-looper time, 300 ms of wall time and 600 ms
     * of looper time in all; the sleeps give background loaders time to post their results, which
     * each looper advance then runs.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static GalleryCollageActivity start(int cellNumber) throws InterruptedException {
        Intent intent = new Intent();
        // Zero or less leaves EXTRA_CELL_NUMBER out of the intent altogether.
        if (cellNumber > 0) {
            intent.putExtra(GalleryCollageActivity.EXTRA_CELL_NUMBER, cellNumber);
        }
        return start(intent);
    }

    private static GalleryCollageActivity start(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume; settle() then waits for the media load so the
        // grid is filled before the caller looks at it.
        GalleryCollageActivity activity = Robolectric.buildActivity(GalleryCollageActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static RecyclerView grid(GalleryCollageActivity activity) {
        // The grid is the GalleryLayout's first child; the folder list later reuses this same
        // RecyclerView with another adapter.
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.layout_content_gallery)).getChildAt(0);
    }

    /** The grid's cells in order, each the cell's root view. */
    private static List<View> cells(GalleryCollageActivity activity) {
        List<View> cells = new ArrayList<>();
        RecyclerView grid = grid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            // Only rows that are nested RecyclerViews hold cells, so date rows are skipped; only
            // attached children count, so cells scrolled out of view are missing.
            if (row instanceof RecyclerView) {
                for (int j = 0; j < ((RecyclerView) row).getChildCount(); j++) {
                    cells.add(((RecyclerView) row).getChildAt(j));
                }
            }
        }
        return cells;
    }

    private static View cell(GalleryCollageActivity activity, File file) {
        for (View cell : cells(activity)) {
            // Cells are matched by the PhotoInfo tagged under R.id.data on their photo_view,
            // compared by path; an untagged cell never matches, and a file without a cell gives
            // null.
            GalleryUtil.PhotoInfo info = (GalleryUtil.PhotoInfo) cell.findViewById(R.id.photo_view).getTag(R.id.data);
            if (info != null && file.getPath().equals(info._data)) {
                return cell;
            }
        }
        return null;
    }

    private static void tap(GalleryCollageActivity activity, File file) throws InterruptedException {
        // The file must have an attached cell, or this throws NullPointerException; settle() then
        // lets the click's work finish.
        cell(activity, file).findViewById(R.id.photo_view).performClick();
        settle();
    }

    private static View page(GalleryCollageActivity activity, File file) {
        // Viewer pages carry the PhotoInfo on the page root; only pages the ViewPager currently
        // holds can be found, others give null.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vp_browse);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GalleryUtil.PhotoInfo info = (GalleryUtil.PhotoInfo) pager.getChildAt(i).getTag(R.id.data);
            if (info != null && file.getPath().equals(info._data)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void photoGridShowsDateRowsNewestFirstWithVideoFrames() throws Exception {
        GalleryCollageActivity activity = start(0);
        RecyclerView grid = grid(activity);
        LayoutAdapter adapter = (LayoutAdapter) grid.getAdapter();
        // Camera holds the newest item, so it is shown: today's row of three, yesterday's row of one.
        assertEquals("Camera", text(activity.getWindow().getDecorView(), com.melnetor.selfie.R.id.tv_bucket_name));
        // Four adapter items: today's date row, the row of a.png, v1 and v2, yesterday's date row,
        // and the row holding bad.png.
        assertEquals(4, adapter.getItemCount());
        assertEquals(LayoutAdapter.GALLERY_VIEW_TYPE_DATE, adapter.getItemViewType(0));
        assertEquals(LayoutAdapter.GALLERY_VIEW_TYPE_DATE, adapter.getItemViewType(2));
        // Both dates use the activity's medium date format, the locale-dependent form the date
        // rows and sticky header must show.
        String today = android.text.format.DateFormat.getMediumDateFormat(activity).format(mToday);
        String yesterday = android.text.format.DateFormat.getMediumDateFormat(activity).format(mYesterday);
        assertEquals(today, text(grid.getChildAt(0), R.id.tv_date));
        // The sticky header names the date of the row under it.
        assertEquals(today, adapter.getDateTime(1));
        assertEquals(yesterday, adapter.getDateTime(3));
        // All four Camera files have attached cells, and the first one is a.png, the newest.
        assertEquals(4, cells(activity).size());
        assertEquals(mA.getPath(), ((GalleryUtil.PhotoInfo) cells(activity).get(0).findViewById(R.id.photo_view).getTag(R.id.data))._data);

        View v1 = cell(activity, mV1);
        // 45000 ms is 45 s, shown as 00:45 with no hours field.
        assertEquals("00:45", text(v1, R.id.tv_duration));
        // The drawable's bitmap is the 64x48 frame registered in video(), so its width of 64
        // proves that frame was used.
        Bitmap frame = ((BitmapDrawable) ((ImageView) v1.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
        assertEquals(64, frame.getWidth());
        // A video without a readable frame shows the failure art, hides its length and only toasts.
        View v2 = cell(activity, mV2);
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, formatted 01:02:05; the text is set even
        // though the view stays hidden.
        assertEquals("01:02:05", text(v2, R.id.tv_duration));
        assertEquals(View.GONE, v2.findViewById(R.id.tv_duration).getVisibility());
        // getCreatedFromResId tells which resource the drawable was loaded from.
        assertEquals(R.drawable.img_picture_failed,
                shadowOf(((ImageView) v2.findViewById(R.id.photo_view)).getDrawable()).getCreatedFromResId());
        tap(activity, mV2);
        assertEquals("This video cannot be played", ShadowToast.getTextOfLatestToast());
        // The non-image file is refused the same way, and after both taps the viewer is still
        // hidden.
        tap(activity, mBad);
        assertEquals("This file cannot be opened", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.vp_browse).getVisibility());
    }

    @Test
    public void longPressEditsAndDeleteRemovesTheSelectedFiles() throws Exception {
        GalleryCollageActivity activity = start(0);
        View delete = activity.findViewById(com.melnetor.selfie.R.id.btn_delete);
        // The long press enters EDIT with a.png selected, so the later tap on a.png takes it out
        // again and only bad.png is deleted.
        cell(activity, mA).findViewById(R.id.photo_view).performLongClick();
        settle();
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(activity, mBad);
        tap(activity, mA);
        assertTrue(delete.isEnabled());
        delete.performClick();
        settle();
        // The file is removed from storage itself, not only from the grid.
        assertFalse(mBad.exists());
        assertTrue(mA.exists());
        // The rows are rebuilt without it, and the grid is back in SINGLE.
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(3, cells(activity).size());

        // Back leaves EDIT before it leaves the page, and lets the selection go.
        cell(activity, mA).findViewById(R.id.photo_view).performLongClick();
        settle();
        // a.png and v1 are now both selected.
        tap(activity, mV1);
        activity.onBackPressed();
        settle();
        assertEquals(View.GONE, delete.getVisibility());
        // A fresh long press on v1 gives an edit list of one, which shows the two earlier
        // selections were dropped by the back press.
        cell(activity, mV1).findViewById(R.id.photo_view).performLongClick();
        settle();
        assertEquals(1, ((LayoutAdapter) grid(activity).getAdapter()).getEditList().size());
        // This back press leaves the second EDIT, so the activity is still alive; only the next
        // one finishes it.
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickActionHandsTheTappedPhotoBackWithoutEditing() throws Exception {
        // With ACTION_PICK and an image type, a long press starts no editing, and a tap ends the
        // activity with a result Intent whose data path is the photo's path.
        GalleryCollageActivity activity = start(new Intent(Intent.ACTION_PICK).setType("image/*"));
        cell(activity, mA).findViewById(R.id.photo_view).performLongClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(com.melnetor.selfie.R.id.btn_delete).getVisibility());
        tap(activity, mA);
        assertTrue(activity.isFinishing());
        assertEquals(mA.getPath(), shadowOf(activity).getResultIntent().getData().getPath());
    }

    @Test
    public void collageModePicksUpToTheCellCountAndNextOpensTheEditor() throws Exception {
        // With a cell number of 2 the third tap is refused with a toast, and the picks strip keeps
        // its two children.
        GalleryCollageActivity activity = start(2);
        RecyclerView picks = (RecyclerView) activity.findViewById(com.melnetor.selfie.R.id.rv_picks);
        tap(activity, mA);
        tap(activity, mV1);
        tap(activity, mV2);
        assertEquals("You can pick at most 2 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(2, picks.getChildCount());
        // A tap in the DEL strip drops that pick.
        picks.getChildAt(0).findViewById(R.id.photo_view).performClick();
        settle();
        assertEquals(1, picks.getChildCount());
        // Next with one pick puts the editor fragment into collage_container.
        activity.findViewById(com.melnetor.selfie.R.id.btn_next).performClick();
        settle();
        // The editor has the gallery's events now.
        assertFalse(activity.mIsGalleryFragmentReceiveEvent);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(com.melnetor.selfie.R.id.collage_container));
    }

    @Test
    public void foldersListBucketsAndATapShowsThatBucket() throws Exception {
        GalleryCollageActivity activity = start(0);
        // The folder button swaps the grid's adapter for a PhotoFolderAdapter with one row per
        // bucket; Camera comes first, and its count of 4 includes both videos and the non-image
        // file.
        activity.findViewById(com.melnetor.selfie.R.id.btn_folders).performClick();
        settle();
        RecyclerView grid = grid(activity);
        assertTrue(grid.getAdapter() instanceof PhotoFolderAdapter);
        assertEquals(2, grid.getChildCount());
        assertEquals("Camera", text(grid.getChildAt(0), R.id.tv_foldername));
        assertEquals("4", text(grid.getChildAt(0), R.id.tv_photonum));
        assertEquals("Trips", text(grid.getChildAt(1), R.id.tv_foldername));
        // Tapping the Trips row swaps the same RecyclerView back to photos: one date row and one
        // row holding t.png, and the bucket title follows.
        grid.getChildAt(1).performClick();
        settle();
        assertEquals(GalleryLayout.TYPE_PHOTOS, ((GalleryLayout) activity.findViewById(R.id.layout_content_gallery)).getType());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNotNull(cell(activity, mTrip));
        assertEquals("Trips", text(activity.getWindow().getDecorView(), com.melnetor.selfie.R.id.tv_bucket_name));
    }

    @Test
    public void viewerShowsPhotosAndPlaysAndStopsVideos() throws Exception {
        GalleryCollageActivity activity = start(0);
        // The expand icon opens even an unchecked photo; its failed load marks it disabled.
        GalleryUtil.PhotoInfo bad = (GalleryUtil.PhotoInfo) cell(activity, mBad).findViewById(R.id.photo_view).getTag(R.id.data);
        cell(activity, mBad).findViewById(R.id.iv_browse).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vp_browse).getVisibility());
        // bad.png is fourth newest in Camera, so the viewer opens at index 3.
        assertEquals(3, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_browse)).getCurrentItem());
        // bad was read from the cell before the click, so the viewer changed that same PhotoInfo
        // object.
        assertFalse(bad.isEnable());
        // Back with the viewer open hides the viewer.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.vp_browse).getVisibility());

        // v1 comes right after a.png, so the viewer opens at index 1.
        tap(activity, mV1);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_browse);
        assertEquals(1, pager.getCurrentItem());
        View page = page(activity, mV1);
        // The 64x48 first frame, sized into the 320x470 screen as AlbumManager.calSize fits it.
        ImageView frame = (ImageView) page.findViewById(R.id.iv_frame);
        assertEquals(64, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        ViewGroup.LayoutParams size = page.findViewById(R.id.layout_video).getLayoutParams();
        // Fitting 64x48 to the 320 px width keeps the ratio: 320 * 48 / 64 = 240, which stays
        // under the 470 px height.
        assertEquals(320, size.width);
        assertEquals(240, size.height);
        // a.png's page exists as well, as the neighbour the ViewPager keeps next to the current
        // page.
        assertNotNull(page(activity, mA));

        android.widget.VideoView videoView = (android.widget.VideoView) page.findViewById(R.id.vv_show);
        assertEquals(mV1.getPath(), shadowOf(videoView).getVideoPath());
        // A MediaPlayer shadowed with 45000 ms of media and no preparation delay is prepared here
        // and handed to the page's own onPrepared listener, so the page's play and pause act on
        // this player and the test can read its state.
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(mV1.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(45000, 0));
        player.setDataSource(mV1.getPath());
        player.prepare();
        // Once prepared, the play control shows; clicking it starts the player and hides the still
        // frame.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        settle();
        View control = page.findViewById(R.id.iv_control);
        assertEquals(View.VISIBLE, control.getVisibility());
        control.performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, frame.getVisibility());
        // Selecting a neighbour pauses it.
        pager.setCurrentItem(2, false);
        settle();
        assertFalse(player.isPlaying());
        // The paused video shows its play control again.
        assertEquals(View.VISIBLE, control.getVisibility());
        // Paged out of reach and back, the played page's recycled view shows its frame again.
        pager.setCurrentItem(3, false);
        settle();
        pager.setCurrentItem(1, false);
        settle();
        assertEquals(View.VISIBLE, page(activity, mV1).findViewById(R.id.layout_video).getVisibility());
        assertEquals(View.VISIBLE, page(activity, mV1).findViewById(R.id.iv_frame).getVisibility());
        activity.onBackPressed();
        // videoView is the view found before paging away; the back press leaves it stopped and
        // hides the viewer.
        assertEquals(org.robolectric.shadows.ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void destroyingThePageWithTheViewerOpenStopsTheVideo() throws Exception {
        // A controller is kept so the activity can be taken through pause, stop and destroy while
        // the viewer shows v1.
        org.robolectric.android.controller.ActivityController<GalleryCollageActivity> controller =
                Robolectric.buildActivity(GalleryCollageActivity.class, new Intent()).setup();
        settle();
        tap(controller.get(), mV1);
        android.widget.VideoView videoView = (android.widget.VideoView) page(controller.get(), mV1).findViewById(R.id.vv_show);
        // Destroying the page with the viewer still open must leave the VideoView stopped.
        controller.pause().stop().destroy();
        assertEquals(org.robolectric.shadows.ShadowVideoView.STOP, shadowOf(videoView).getCurrentVideoState());
    }

    @Test
    public void emptyStoreShowsTheEmptyTextAndEventsWaitForTheFlag() throws Exception {
        // All five files are deleted before the activity starts, so there is nothing to list.
        for (File file : new File[]{mA, mV1, mV2, mBad, mTrip}) {
            file.delete();
        }
        GalleryCollageActivity activity = start(0);
        assertEquals(View.VISIBLE, activity.findViewById(com.melnetor.selfie.R.id.tv_empty).getVisibility());
        // With the camera view on, the empty grid still shows the camera cell.
        GalleryLayout gallery = (GalleryLayout) activity.findViewById(R.id.layout_content_gallery);
        // updateData with a null list and the camera view on still gives one cell, the camera
        // cell.
        gallery.enableCameraView(true);
        gallery.updateData(Style.SINGLE, null, activity);
        settle();
        assertEquals(1, cells(activity).size());
        // The flag gates the PhotoEvent handler: with false the event leaves the viewer hidden,
        // with true the same event opens it; no settle() runs between post and check, so the
        // viewer is shown within the post call itself.
        activity.mIsGalleryFragmentReceiveEvent = false;
        GalleryUtil.PhotoInfo info = new GalleryUtil.PhotoInfo();
        info._data = mA.getPath();
        EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
        assertEquals(View.GONE, activity.findViewById(R.id.vp_browse).getVisibility());
        activity.mIsGalleryFragmentReceiveEvent = true;
        EventBus.getDefault().post(new PhotoEvent(Style.SINGLE, info));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vp_browse).getVisibility());
    }
}
