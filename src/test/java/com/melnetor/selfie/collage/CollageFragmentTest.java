/*
 * Drives the gallery's collage flow end to end under Robolectric and checks it through what the
 * app saves, logs and starts. setUp seeds three PNG photos on external storage and resets the
 * unlock, purchase, VIP and shop-recommendation state. open() then builds GalleryCollageActivity,
 * picks photos in its grid and presses Next to reach CollageFragment. The remaining helpers act on
 * the fragment's views and read results from the saved bitmap's shadow description, the "OnEvent"
 * log tag and started intents. Each step that posts work must be followed by settle(), because the
 * assertions read state that the main looper and background threads finish later.
 */
package com.melnetor.selfie.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.assets.TemplateCollage;
import com.cydelor.challenge.SocialTestSupport;
import com.cydelor.collage.CollageView;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.MediaStoreStandIn;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.widget.ResourcePurchaseUtil;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.shop.ShopActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class CollageFragmentTest {
    /**
     * Tail of a two-cell template config: the cells split the width at x = 0.5 and each spans the
     * full height. It has no opening brace, so callers prepend "{" or extra keys such as
     * "\"lock\":true," before it.
     */
    private static final String SIDE_BY_SIDE = "\"cells\":[{\"rect\":[0,0,0.5,1]},{\"rect\":[0.5,0,1,1]}]}";
    /**
     * The photos setUp creates: a and b share DCIM/Camera, while c sits alone in Pictures/Trips,
     * so reaching c requires going through the folder list.
     */
    private File mA, mB, mC;
    /**
     * Set by open(); every view helper reads from this activity or from its collage fragment.
     */
    private GalleryCollageActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Registers MediaStoreStandIn for the "media" authority that MediaStore uses, so the
        // gallery's queries are answered inside the test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File root = Environment.getExternalStorageDirectory();
        // The ages 1, 2 and 3 give each photo a distinct modification time, with a the newest and
        // c the oldest.
        mA = photo(new File(root, "DCIM/Camera"), "a.png", "ic_launcher", 1);
        mB = photo(new File(root, "DCIM/Camera"), "b.png", "icon_video_start", 2);
        mC = photo(new File(root, "Pictures/Trips"), "c.png", "paizhao_normal", 3);
        // Every test starts with nothing shared, purchased or VIP and with no recommended shop
        // resources for 9; the later tests flip these flags to unlock resources.
        ResourceUnlockUtil.setShared(false);
        ResourcePurchaseUtil.setPurchased(false);
        ResourcePurchaseUtil.setVip(false);
        ShopResourceRecommendPresenter.setResources(9, null);
    }

    /**
     * Copies a drawable PNG from the source tree into dir and backdates its modification time by
     * age minutes (age * 60000 ms); for example, age 3 puts it three minutes in the past. The
     * source path is relative, so the tests must run from the module root.
     */
    private static File photo(File dir, String name, String art, long age) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.copy(new File("src/main/res/drawable/" + art + ".png").toPath(), file.toPath());
        file.setLastModified(System.currentTimeMillis() - age * 60000);
        return file;
    }

    /** A template on the device, as the shop leaves one. */
    private static void template(String name, String config) throws Exception {
        // The folder name is the template name that later log checks look for, e.g.
        // template("c_2_8", ...) is matched by "TemplateName=c_2_8".
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new_collage_list/" + name);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "config.json"));
        out.write(config.getBytes());
        out.close();
    }

    private static void settle() throws Exception {
        // Thirty rounds of a real 10 ms sleep, which lets background threads run, followed by 20
        // ms of paused main-looper time: about 300 ms of wall time and 600 ms of looper time. Work
        // slower than that is not visible when settle returns.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The gallery in collage mode: picks the photos and taps Next. */
    private void open(Intent intent, File... photos) throws Exception {
        // The cell count is the number of photos passed, so the gallery expects exactly that many
        // picks before Next.
        intent.putExtra(GalleryCollageActivity.EXTRA_CELL_NUMBER, photos.length);
        mActivity = Robolectric.buildActivity(GalleryCollageActivity.class, intent).setup().get();
        settle();
        for (File photo : photos) {
            // Photos are tapped in argument order; the saved drawing order checked by the tests
            // shows the first pick filling the first cell.
            tap(mActivity.findViewById(R.id.layout_content_gallery), photo);
        }
        mActivity.findViewById(R.id.btn_next).performClick();
        settle();
    }

    /** Taps the photo's cell in a gallery grid. */
    private static void tap(View gallery, File photo) throws Exception {
        // The grid is the gallery container's first child. Only its children that are themselves
        // RecyclerViews are searched for photo cells.
        RecyclerView grid = (RecyclerView) ((ViewGroup) gallery).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            for (int j = 0; row instanceof RecyclerView && j < ((RecyclerView) row).getChildCount(); j++) {
                View cell = ((RecyclerView) row).getChildAt(j).findViewById(R.id.photo_view);
                // Matches through the PhotoInfo stored under the R.id.data tag, comparing its
                // _data path with the file's path. getChildAt sees only cells that are laid out,
                // so a photo scrolled off screen is not found.
                if (photo.getPath().equals(((GalleryUtil.PhotoInfo) cell.getTag(R.id.data))._data)) {
                    cell.performClick();
                    settle();
                    return;
                }
            }
        }
        // Reached when no laid-out cell holds the photo.
        throw new AssertionError("no cell of " + photo);
    }

    private CollageFragment fragment() {
        // Returns null once the fragment has been removed; the back test relies on this.
        return (CollageFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.collage_container);
    }

    private View view(int id) {
        // Searches the fragment's view first and falls back to the activity for ids the fragment's
        // view does not contain. fragment() must not be null here.
        View view = fragment().getView().findViewById(id);
        return view != null ? view : mActivity.findViewById(id);
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        settle();
    }

    /** Touches the collage at one point and lets go at another. */
    private void touch(float x1, float x2) {
        // A single down and up on the row y = 127 with no moves between them. Equal x values act
        // as a tap on one cell; different values act as a drag from one cell to another, e.g. 60
        // to 190 goes from the left cell to the right one in the side-by-side tests.
        View collage = view(R.id.collage_view);
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, 127, 0));
        collage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, 127, 0));
    }

    /** What the saved collage draws: each cell's photo with its place, turn and mirror. */
    private String saved() {
        // save() returns a Bitmap whose shadow description lists the drawing operations; the tests
        // search it for photo paths and for "translate", "rotate" and "scale" entries.
        return shadowOf(((CollageView) view(R.id.collage_view)).save()).getDescription();
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.layout_dorgelayout);
    }

    private static boolean logged(String text) {
        // Log entries remain until ShadowLog.clear(), so a template applied earlier in the same
        // test still counts as a match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnEvent")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps save and share; the share chooser it starts, or null when nothing was saved. */
    private Intent share() throws Exception {
        click(R.id.iv_topbar_jump);
        // Returns null when the tap started no activity; the lock checks read that null as the
        // share being refused.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void templatesOfThePhotoCountSplitIntoGridAndMaskedAndATapFillsTheCells() throws Exception {
        // Three downloaded two-cell templates: c_2_7 has masks on both cells, c_2_8 is plain, and
        // c_2_9 is marked locked.
        template("c_2_7", "{\"desc\":\"dl\",\"cells\":[{\"rect\":[0,0,0.5,1],\"mask\":\"m.png\"},{\"rect\":[0.5,0,1,1],\"mask\":\"m.png\"}]}");
        template("c_2_8", "{" + SIDE_BY_SIDE);
        template("c_2_9", "{\"lock\":true," + SIDE_BY_SIDE);
        open(new Intent().putExtra(GalleryCollageActivity.EXTRA_JUMP_TO_CUTE, true)
                .putExtra(GalleryCollageActivity.EXTRA_TEMPLATE_DESC, "circles 2"), mA, mB);
        // The masked list, at the template the intent describes, filled with no border.
        assertEquals(2, list().getAdapter().getItemCount());
        // The description "circles 2" selects c_2_3, not the downloaded masked c_2_7.
        assertTrue(logged("TemplateName=c_2_3"));
        assertFalse(logged("TemplateName=c_2_7"));
        String saved = saved();
        // a is drawn before b, so the first pick fills the first cell.
        assertTrue(saved.indexOf(mA.getPath()) < saved.indexOf(mB.getPath()));
        assertTrue(saved.contains("translate 63.5 127.0"));

        // The grid list: the downloaded template first, the locked one left out.
        click(R.id.btn_dorge);
        assertEquals(3, list().getAdapter().getItemCount());
        assertTrue(logged("TemplateName=c_2_8"));
        // Reads the third child directly, so all three entries must be laid out; the log check
        // below shows it is c_2_2.
        list().getChildAt(2).performClick();
        settle();
        // c_2_2 stacks the photos, a over b, with the grid border.
        assertTrue(logged("TemplateName=c_2_2"));
        saved = saved();
        assertTrue(saved.indexOf(mA.getPath()) < saved.indexOf(mB.getPath()));
        assertTrue(saved.contains("translate 127.0 64.25"));
        // The border button is visible once a grid template is in use.
        assertEquals(View.VISIBLE, view(R.id.btn_bounder).getVisibility());
    }

    @Test
    public void cellsAreSelectedTurnedMirroredSwappedReplacedAndFiltered() throws Exception {
        open(new Intent(), mA, mB);
        click(R.id.btn_dorge);
        View pop = mActivity.findViewById(R.id.layout_collage_pop);
        // The first tap on the left cell shows the popup, the second tap on the same cell hides
        // it, and the third selects the cell again for rotate and mirror.
        touch(60, 60);
        assertEquals(View.VISIBLE, pop.getVisibility());
        touch(60, 60);
        assertEquals(View.GONE, pop.getVisibility());
        touch(60, 60);
        click(R.id.btn_collage_rotate);
        click(R.id.btn_collage_mirror);
        // The 90-degree turn and the negative scale of the mirror appear together in the saved
        // drawing.
        assertTrue(saved().contains("rotate 90.0, scale -"));
        // A drag swaps the cells, their turn with them, and reports the change.
        fragment().saveBmp();
        touch(60, 190);
        String saved = saved();
        assertTrue(saved.indexOf(mB.getPath()) < saved.indexOf(mA.getPath()));
        // The turn moved with photo a into the right cell, since its rotate is drawn after a's
        // path.
        assertTrue(saved.indexOf("rotate 90.0") > saved.indexOf(mA.getPath()));
        assertTrue(fragment().mStatusChanged);
        click(R.id.btn_bounder);
        // One click steps the border to its next level, named "Border 2", and moves the cell
        // offsets.
        assertEquals("Border 2", ((TextView) view(R.id.btn_bounder)).getText().toString());
        assertTrue(saved().contains("translate 65.0 127.0"));

        // Replace b: the editor's gallery opens; its folders lead to Trips and c.
        touch(60, 60);
        // Selects the left cell, now holding b, and opens the editor's gallery to replace it.
        click(R.id.btn_collage_replace);
        assertEquals(View.VISIBLE, view(R.id.include_gallery_viewgroup).getVisibility());
        click(R.id.top_other_bucket);
        RecyclerView folders = (RecyclerView) ((ViewGroup) view(R.id.layout_content_gallery)).getChildAt(0);
        // The second folder entry is Trips, the only folder holding c.
        folders.getChildAt(1).performClick();
        settle();
        tap(view(R.id.layout_content_gallery), mC);
        // Picking c hides the gallery as INVISIBLE rather than GONE, keeps the popup shown and
        // leaves the browse pager gone.
        assertEquals(View.INVISIBLE, view(R.id.include_gallery_viewgroup).getVisibility());
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.vp_browse).getVisibility());
        saved = saved();
        assertTrue(saved.indexOf(mC.getPath()) < saved.indexOf(mA.getPath()));
        assertFalse(saved.contains(mB.getPath()));

        // The filter replaces the cell's photo with a filtered copy.
        click(R.id.btn_collage_filter);
        // c's path is gone while a's remains, so the filter changed only the selected cell.
        assertFalse(saved().contains(mC.getPath()));
        assertTrue(saved().contains(mA.getPath()));

        // Two photos in four cells: the third cell shows photo 0, and b replaces it there.
        template("c_4_9", "{\"cells\":[{\"rect\":[0,0,0.25,1]},{\"rect\":[0.25,0,0.5,1]},{\"rect\":[0.5,0,0.75,1]},{\"rect\":[0.75,0,1,1]}]}");
        // Switches straight to the four-cell template by passing onNormalClick a TemplateCollage
        // read from its folder, without going through the list.
        fragment().onNormalClick(new TemplateCollage(mActivity, mActivity.getFilesDir() + "/new_collage_list/c_4_9"), null, 0);
        touch(160, 160);
        click(R.id.btn_collage_replace);
        click(R.id.top_other_bucket);
        // The first folder entry leads to DCIM/Camera, where b lives.
        folders.getChildAt(0).performClick();
        settle();
        tap(view(R.id.layout_content_gallery), mB);
        assertTrue(saved().contains(mB.getPath()));
    }

    @Test
    public void saveWritesTheCollageAndSharesItOnlyWhenItsResourcesAreUnlocked() throws Exception {
        open(new Intent(), mA, mB);
        click(R.id.btn_dorge);
        Intent chooser = share();
        // The saved collage lands in DCIM/Collage on external storage, and the first share writes
        // exactly one file.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Collage").listFiles();
        assertEquals(1, files.length);
        // The saved image is as wide as the collage view.
        assertEquals(view(R.id.collage_view).getWidth(), BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        assertEquals("Saved", ((TextView) view(R.id.gallery_collage_save_toast_text)).getText().toString());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's FileProvider authority rather than a
        // file path.
        assertEquals("com.melnetor.selfie.fileprovider", stream.getAuthority());

        // A share-locked template: not shared, nothing saved, until the share unlocks it for good.
        ResourceOrder.add(1, 9, "c_2_1");
        assertNull(share());
        ResourceUnlockUtil.setShared(true);
        assertTrue(share() != null);
        // After the share goes through, containsInPurchaseOrShareList gives 0, so the share-list
        // entry is gone.
        assertEquals(0, ResourceOrder.containsInPurchaseOrShareList(9, "c_2_1"));
        // A purchase-locked one asks for the purchase, which the share does not pass; VIP does.
        ResourceOrder.add(2, 9, "c_2_1");
        assertNull(share());
        ResourcePurchaseUtil.setVip(true);
        assertTrue(share() != null);
        // Clears VIP and the purchase entry so that the filter check below starts with only the
        // filter's lock in place.
        ResourcePurchaseUtil.setVip(false);
        ResourceOrder.deleteFromPurchaseOrShareList(2, 9, "c_2_1");

        // A purchase-locked filter on the first cell, a free one on the second: the purchase is asked.
        ResourceOrder.add(2, 4, "filter/classic");
        // The left cell gets one filter click and the right cell three; any cell holding the
        // purchase-locked filter/classic blocks the share until the purchase flag is set.
        touch(60, 60);
        click(R.id.btn_collage_filter);
        touch(190, 190);
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_collage_filter);
        }
        assertNull(share());
        ResourcePurchaseUtil.setPurchased(true);
        assertTrue(share() != null);
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "DCIM/Collage").listFiles().length);
    }

    @Test
    public void shopTemplatesAreListedFirstDownloadedAndUsed() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer serves queued responses in request order whatever the path, so the first
        // download gets 404 and the retry gets the zip.
        server.enqueue(new MockResponse().setResponseCode(404));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        // The zip holds a single config.json with the side-by-side layout.
        out.putNextEntry(new ZipEntry("config.json"));
        out.write(("{" + SIDE_BY_SIDE).getBytes());
        out.close();
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        server.start();
        // c_2_5 is the only package whose last argument is 1. After its download it is found on
        // the share list with result 1.
        ShopResourceRecommendPresenter.setResources(9, Arrays.asList(
                new ShopResourcePackageV2(9, "c_2_5", null, server.url("/c_2_5.zip").toString(), 1),
                new ShopResourcePackageV2(9, "c_2_6", null, server.url("/c_2_6.zip").toString(), 0),
                new ShopResourcePackageV2(9, "c_3_5", null, server.url("/c_3_5.zip").toString(), 0)));
        open(new Intent(), mA, mB);
        final RecyclerView list = list();
        assertEquals(3, list.getAdapter().getItemCount());
        // The item's second child shows the package name until a download changes it to a state
        // text such as "Failed".
        final TextView state = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertEquals("c_2_5", state.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the click only shows a toast; the saved network info is restored
        // for the next click.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.getChildAt(0).performClick();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        list.getChildAt(0).performClick();
        // Polls until the 404 sets the item's text to "Failed".
        SocialTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Failed".equals(state.getText().toString());
            }
        });
        // Tried again, it downloads, turns local, is selected and stays share-locked.
        list.getChildAt(0).performClick();
        SocialTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("TemplateName=c_2_5");
            }
        });
        assertEquals(1, ResourceOrder.containsInPurchaseOrShareList(9, "c_2_5"));
        // The count stays at 3, so the downloaded item turns local in place rather than being
        // added.
        assertEquals(3, list.getAdapter().getItemCount());
        server.shutdown();

        // The shop's events: the other listed template, downloaded there, turns local with the
        // selection staying; a used one is selected.
        template("c_2_6", "{" + SIDE_BY_SIDE);
        // The log is cleared so that the c_2_5 match after the notify event comes from that event
        // re-applying the current selection.
        ShadowLog.clear();
        EventBus.getDefault().post(new ResourceInfo(9, "c_2_6").setAction(ResourceInfo.ACTION_RESOURCE_NOTIFY));
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(logged("TemplateName=c_2_5"));
        EventBus.getDefault().post(new ResourceInfo(9, "c_2_6").setAction(ResourceInfo.ACTION_RESOURCE_USE));
        assertTrue(logged("TemplateName=c_2_6"));

        click(R.id.iv_store);
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), store.getComponent().getClassName());
        // The shop is opened with the category id 9 and the current photo count as the cell
        // number.
        assertEquals(9, store.getIntExtra("packageCategoryId", 0));
        assertEquals(2, store.getIntExtra("cellnumber", 0));
    }

    @Test
    public void backAsksBeforeLeavingAChangedCollage() throws Exception {
        open(new Intent(), mA, mB);
        // The editor's gallery closes first.
        touch(60, 60);
        click(R.id.btn_collage_replace);
        // The first back press closes only the editor's gallery.
        mActivity.onBackPressed();
        assertEquals(View.INVISIBLE, view(R.id.include_gallery_viewgroup).getVisibility());

        // With unsaved changes, the second back press asks for confirmation instead of leaving.
        mActivity.onBackPressed();
        settle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Leave the collage without saving?", ((TextView) dialog.findViewById(R.id.alter_dialog_content)).getText().toString());
        // Cancel keeps the fragment in place.
        dialog.findViewById(R.id.alter_dialog_cancel).performClick();
        settle();
        assertTrue(fragment() != null);
        mActivity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        settle();
        // Confirming removes the fragment and hands events back to the gallery.
        assertNull(fragment());
        assertTrue(mActivity.mIsGalleryFragmentReceiveEvent);

        // Saved, nothing is left to lose: back leaves at once.
        mActivity.findViewById(R.id.btn_next).performClick();
        settle();
        fragment().saveBmp();
        click(R.id.iv_topbar_back);
        assertNull(fragment());
        assertFalse(mActivity.isFinishing());
    }
}
