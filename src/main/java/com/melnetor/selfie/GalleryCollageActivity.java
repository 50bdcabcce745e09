/*
 * Hosts a media grid (GalleryLayout) whose taps come back here as EventBus events, and each
 * handler acts only while mIsGalleryFragmentReceiveEvent is true. onCreate picks SINGLE or MULTI
 * style from the cell count, registers on the bus and calls loadBuckets, which queries on a worker
 * thread and hands the buckets to showBucket on the UI thread. In MULTI style taps fill mPicks,
 * shown in a horizontal strip; Next adds a CollageFragment over them and clears the flag until
 * closeCollage sets it again. A viewer pager opens on top of everything, and back closes it first.
 */
package com.melnetor.selfie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.common.utils.ToastUtils;
import com.melnetor.ads.gallery.GalleryAds;
import com.melnetor.gallery.GalleryLayout;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.GalleryUtil.PhotoInfo;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.adapter.PhotoAdapter;
import com.melnetor.gallery.imgbrowse.ImgViewPagerAdapter;
import com.melnetor.gallery.imgbrowse.TouchViewPager;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.messageevent.ModeEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.selfie.collage.CollageFragment;
import com.melnetor.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gallery over the device's photos and videos, with the viewer. With EXTRA_CELL_NUMBER it picks
 * up to that many photos for a collage: a MULTI grid, the picks in a DEL strip, and Next opens
 * the collage editor (CollageFragment) over them; this activity saves and shares the collage and
 * shows the cell pop-up. Started with ACTION_PICK or ACTION_GET_CONTENT, a tapped photo is
 * returned as the result.
 */
public class GalleryCollageActivity extends FragmentActivity implements View.OnClickListener, CollageFragment.CollageFragmentListener {
    /**
     * The photo limit; when it is missing or 0 the activity is a plain gallery in SINGLE style.
     */
    public static final String EXTRA_CELL_NUMBER = "cellnumber";
    /** The editor starts on the masked templates (boolean) and at the template of this description. */
    public static final String EXTRA_JUMP_TO_CUTE = "jump_to_cute_template";
    public static final String EXTRA_TEMPLATE_DESC = "template_desc";

    /** Gallery events are acted on only while this is true; the collage editor takes them otherwise. */
    public boolean mIsGalleryFragmentReceiveEvent = true;

    private GalleryLayout mGalleryLayout;
    private TextView mTvBucketName;
    private View mBtnDelete;
    private View mTvEmpty;
    private TouchViewPager mViewPager;
    private ImgViewPagerAdapter mImgAdapter;
    /**
     * Every bucket from the last load, null until the first load ends; the folder list and the
     * viewer read it.
     */
    private List<BucketInfo> mBuckets;
    /**
     * The bucket on screen; a reload keeps it by matching bucket_id.
     */
    private BucketInfo mBucket;
    private Style mStyle = Style.SINGLE;
    private int mMaxCount;
    /**
     * The picks in tap order. The strip's adapter shares this same list, and it is handed to the
     * editor.
     */
    private ArrayList<PhotoInfo> mPicks = new ArrayList<>();
    private PhotoAdapter mPicksAdapter;
    /**
     * Created only in collage mode, like mPicksAdapter; both stay null otherwise.
     */
    private RecyclerView mRvPicks;
    private CollageFragment mCollageFragment;
    private View mCollagePop;
    /**
     * The last file that was written; it is shared again while the collage stays unchanged.
     */
    private File mSavedFile;
    private GalleryAds mGalleryAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppConfig gets its context before anything here reads its settings.
        AppConfig.getInstance().init(this);
        setContentView(R.layout.activity_gallery_collage);
        mMaxCount = getIntent().getIntExtra(EXTRA_CELL_NUMBER, 0);
        // Any positive count gives MULTI: 9 from the main page's collage entry allows nine picks.
        mStyle = mMaxCount > 0 ? Style.MULTI : Style.SINGLE;

        mGalleryLayout = (GalleryLayout) findViewById(R.id.layout_content_gallery);
        // This grid shows no camera cell.
        mGalleryLayout.enableCameraView(false);
        mTvBucketName = (TextView) findViewById(R.id.tv_bucket_name);
        mTvEmpty = findViewById(R.id.tv_empty);
        mBtnDelete = findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(this);
        findViewById(R.id.btn_folders).setOnClickListener(this);
        mViewPager = (TouchViewPager) findViewById(R.id.vp_browse);

        if (mMaxCount > 0) {
            findViewById(R.id.layout_picks).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_next).setOnClickListener(this);
            mRvPicks = (RecyclerView) findViewById(R.id.rv_picks);
            mRvPicks.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            // The strip's cells are 70dp squares. The adapter reads mPicks directly, so a change
            // to the list needs a notify call to show.
            mPicksAdapter = new PhotoAdapter(this, mDelController, DensityUtil.dip2px(this, 70), mPicks);
            mRvPicks.setAdapter(mPicksAdapter);
            mCollagePop = findViewById(R.id.layout_collage_pop);
            for (int id : new int[]{R.id.btn_collage_replace, R.id.btn_collage_rotate, R.id.btn_collage_mirror, R.id.btn_collage_filter}) {
                findViewById(id).setOnClickListener(this);
            }
        }
        // Registered before the first bucket is shown, and unregistered first thing in onDestroy.
        EventBus.getDefault().register(this);
        loadBuckets();
    }

    /** Reads the media store off the main thread, then shows the current bucket again, or the newest. */
    private void loadBuckets() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The media-store query runs on its own worker thread; only the result is posted
                // back to the UI thread.
                final List<BucketInfo> buckets = GalleryUtil.getPhotos(getContentResolver());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped once the activity is finishing, since its views
                        // are going away.
                        if (isFinishing()) {
                            return;
                        }
                        mBuckets = buckets;
                        // The default is the newest bucket, or null when there are none. The loop
                        // then reselects the bucket on screen by id, so a reload after a deletion
                        // stays in place, and the first bucket shows if that one is gone.
                        BucketInfo show = buckets.isEmpty() ? null : buckets.get(0);
                        for (BucketInfo bucket : buckets) {
                            if (mBucket != null && bucket.bucket_id == mBucket.bucket_id) {
                                show = bucket;
                            }
                        }
                        showBucket(show);
                    }
                });
            }
        }, "loadBuckets").start();
    }

    private void showBucket(BucketInfo bucket) {
        mBucket = bucket;
        // A null bucket shows an empty name and is still passed to updateData.
        mTvBucketName.setText(bucket == null ? "" : bucket.bucket_display_name);
        mGalleryLayout.updateData(mStyle, bucket, this);
        if (mGalleryAds == null) {
            // The gallery's ad, over the foot of the grid, once the grid has its adapter.
            mGalleryAds = new GalleryAds(mGalleryLayout.getPhotoAdapter(), (RelativeLayout) findViewById(R.id.rl_gallery_ads), this);
        }
        updateDeleteBtn();
    }

    private void updateDeleteBtn() {
        // The delete button shows only while the grid is in EDIT style.
        mBtnDelete.setVisibility(mGalleryLayout.getStyle() == Style.EDIT ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_folders) {
            // The folders button toggles: from the photos it lists the buckets, but only once they
            // have loaded; from the folders it returns to the current bucket.
            if (mGalleryLayout.getType() == GalleryLayout.TYPE_PHOTOS && mBuckets != null) {
                mGalleryLayout.updateFolders(mBuckets);
                // The folder list has no delete action, so the button is hidden.
                mBtnDelete.setVisibility(View.GONE);
            } else if (mGalleryLayout.getType() == GalleryLayout.TYPE_FOLDERS) {
                showBucket(mBucket);
            }
        } else if (id == R.id.btn_delete) {
            // Afterwards the button follows the grid's style again.
            mGalleryLayout.clickDeleteBtn();
            updateDeleteBtn();
        } else if (id == R.id.btn_next) {
            // The editor takes the gallery's events until it closes.
            if (!mPicks.isEmpty()) {
                mIsGalleryFragmentReceiveEvent = false;
                // The editor gets the same mPicks list, a copy of the bucket list (null if none
                // loaded) and the current bucket id, or 0.
                mCollageFragment = new CollageFragment().setActivity(this).addPhotoInfos(mPicks)
                        .addBucketInfos(mBuckets == null ? null : new ArrayList<>(mBuckets))
                        .addBucketId(mBucket == null ? 0 : mBucket.bucket_id);
                // Added into collage_container over the gallery without a back-stack entry, so
                // onBackPressed decides how the editor is left.
                getSupportFragmentManager().beginTransaction().add(R.id.collage_container, mCollageFragment).commit();
            }
        } else if (id == R.id.btn_collage_replace) {
            mCollageFragment.onClickExChangePhoto();
        } else if (id == R.id.btn_collage_rotate) {
            mCollageFragment.onClickRotate();
        } else if (id == R.id.btn_collage_mirror) {
            mCollageFragment.onClickMirror();
        } else if (id == R.id.btn_collage_filter) {
            // Each tap puts the cell's photo through the next filter.
            Bitmap in = mCollageFragment.getInFilterImage();
            if (in != null) {
                // The next filter follows the one the cell has now; the filtered bitmap and that
                // filter go back to the editor together.
                Filter filter = FilterFactory.getNextFilter(mCollageFragment.getFilter());
                mCollageFragment.setOutFilterImage(filter.apply(in), filter);
            }
        }
    }

    /**
     * Hides the pop-up, removes the editor and gives events back to the gallery; mCollageFragment
     * must be set when this is called.
     */
    private void closeCollage() {
        onCollagePopWindow(View.GONE, null);
        getSupportFragmentManager().beginTransaction().remove(mCollageFragment).commit();
        mCollageFragment = null;
        mIsGalleryFragmentReceiveEvent = true;
    }

    /**
     * Saves the collage as a new image when it changed or was not saved yet, then shares the file.
     */
    @Override
    public void onSaveBmp(boolean share, boolean isImageChanged) {
        // Two shares of an unchanged collage write one file. After a change a new time-named file
        // is written, and the earlier one stays on disk.
        if (isImageChanged || mSavedFile == null) {
            mSavedFile = writeImage(mCollageFragment.saveBmp());
            // The toast reports whether the write succeeded.
            mCollageFragment.showSaveToast(mSavedFile != null);
        }
        if (share && mSavedFile != null) {
            // The file is exposed under the authority made of the package name plus .fileprovider,
            // with read permission granted to the chosen app.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mSavedFile);
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.collage_share_title)));
        }
    }

    /**
     * Writes the image to DCIM/Collage and tells the media store; null when it can't.
     */
    private File writeImage(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        // Named by the current time in milliseconds under DCIM/Collage on external storage: a time
        // of 1234 gives collage_1234.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Collage/collage_" + System.currentTimeMillis() + ".jpg");
        // The result of mkdirs is not checked; a folder that could not be made shows up as an
        // IOException when the stream opens, which answers null.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 95. If compress returns false the method answers null, and the
                // finally block still closes the stream.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return null;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        // The scan adds the new file to the media store; no callback is needed here.
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
        return file;
    }

    @Override
    public void onCollagePopWindow(int type, RectF rect) {
        // Only VISIBLE shows the pop-up; any other value, INVISIBLE included, hides it as GONE.
        mCollagePop.setVisibility(type == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void startBackRunnable(Runnable runnable) {
        // Every request gets a new thread of its own, with no limit on them and no order between
        // them.
        new Thread(runnable, "collageBack").start();
    }

    @Override
    public Object getObject(Object... object) {
        // The editor asks by a request type in the first argument; no argument, a non-Integer or
        // an unknown type answers null.
        if (object.length > 0 && object[0] instanceof Integer) {
            switch ((Integer) object[0]) {
                case CollageFragment.REQUEST_TYPE_JUMPTOCUTETEMPLATE:
                    return getIntent().getBooleanExtra(EXTRA_JUMP_TO_CUTE, false);
                case CollageFragment.REQUEST_TYPE_CUTETEMPLATE_DESC:
                    return getIntent().getStringExtra(EXTRA_TEMPLATE_DESC);
            }
        }
        return null;
    }

    @Subscribe
    public void onBucketEvent(BucketInfo bucket) {
        // While the editor is open, these events are left to it.
        if (mIsGalleryFragmentReceiveEvent) {
            showBucket(bucket);
        }
    }

    @Subscribe
    public void onPhotoEvent(PhotoEvent event) {
        if (!mIsGalleryFragmentReceiveEvent) {
            return;
        }
        PhotoInfo info = event.getPhotoInfo();
        switch (event.getStyle()) {
            case SINGLE:
                String action = getIntent().getAction();
                if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                    // Another page opened the gallery to pick a photo: hand the photo back.
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(info._data))));
                    finish();
                } else {
                    // Without a pick request, a tap opens the viewer over the current bucket.
                    jumpToBrowsePhoto(mBucket == null ? 0 : mBucket.bucket_id, info);
                }
                break;
            case MULTI:
                // At the limit the tap is refused with a toast naming the limit: with a limit of
                // 9, the tenth tap adds nothing.
                if (mPicks.size() >= mMaxCount) {
                    ToastUtils.showShortToast(this, getString(R.string.gallery_pick_limit, mMaxCount));
                } else {
                    mPicks.add(info);
                    mPicksAdapter.notifyDataSetChanged();
                    // Scrolls so that the new, last pick is in view.
                    mRvPicks.scrollToPosition(mPicks.size() - 1);
                }
                break;
            case DEL:
                // remove drops the first entry equal to info, so of two equal picks each tap
                // removes only one.
                mPicks.remove(info);
                break;
        }
    }

    @Subscribe
    public void onBrowseEvent(BrowseEvent event) {
        if (mIsGalleryFragmentReceiveEvent) {
            jumpToBrowsePhoto(mBucket == null ? 0 : mBucket.bucket_id, event.getPhotoInfo());
        }
    }

    @Subscribe
    public void onModeEvent(ModeEvent event) {
        if (mIsGalleryFragmentReceiveEvent) {
            // Normal mode hides the button, and an empty edit list leaves it showing but disabled.
            mBtnDelete.setVisibility(event.isNormalMode ? View.GONE : View.VISIBLE);
            mBtnDelete.setEnabled(!event.isEditListEmpty);
        }
    }

    @Subscribe
    public void onDeleteImageEvent(DeleteImageEvent event) {
        if (!mIsGalleryFragmentReceiveEvent || event.paths == null) {
            return;
        }
        // Each path is deleted from the external Files table by its DATA column, which covers
        // images and videos; the reload then keeps the same bucket if it still exists.
        for (String path : event.paths) {
            getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
        loadBuckets();
    }

    @Subscribe
    public void onEnsureDataValideEvent(EnsureDataValideEvent event) {
        if (mIsGalleryFragmentReceiveEvent) {
            mTvEmpty.setVisibility(event.isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the viewer over the bucket's items at the given one. */
    public void jumpToBrowsePhoto(int bucketId, PhotoInfo info) {
        // Falls back to a one-item list when no loaded bucket with that id contains the item.
        List<PhotoInfo> items = Collections.singletonList(info);
        if (mBuckets != null) {
            for (BucketInfo bucket : mBuckets) {
                // contains and indexOf here rely on PhotoInfo's equals.
                if (bucket.bucket_id == bucketId && bucket.innerItem.contains(info)) {
                    items = bucket.innerItem;
                }
            }
        }
        int position = items.indexOf(info);
        // Any open viewer is torn down first, releasing its adapter before the new one is made.
        closeBrowse();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mImgAdapter = new ImgViewPagerAdapter(this, items);
        // The pages are sized to the full display in pixels.
        mImgAdapter.setSize(metrics.widthPixels, metrics.heightPixels);
        mImgAdapter.initPosition(position);
        mViewPager.addOnPageChangeListener(mImgAdapter);
        mViewPager.setAdapter(mImgAdapter);
        // Jumps without animation to the tapped item, at the same position given to initPosition.
        mViewPager.setCurrentItem(position, false);
        mViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Answers whether a viewer was open, so that onBackPressed can consume the press.
     */
    private boolean closeBrowse() {
        if (mImgAdapter == null) {
            return false;
        }
        mImgAdapter.onDestroy();
        mViewPager.clearOnPageChangeListeners();
        mViewPager.setAdapter(null);
        mViewPager.setVisibility(View.GONE);
        mImgAdapter = null;
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in order: the viewer, then the editor, then the folder list, then edit
        // mode, and only then does the activity close.
        if (closeBrowse()) {
            return;
        }
        if (mCollageFragment != null) {
            // The editor's gallery goes back first; a changed collage asks before it is left.
            if (mCollageFragment.isPhotoFolderType()) {
                mCollageFragment.onGalleryBackPressed();
            } else if (mCollageFragment.mStatusChanged) {
                onCollagePopWindow(View.GONE, null);
                // The cell selection is settled and the pop-up hidden before the leave dialog
                // shows.
                mCollageFragment.ensureCellSelect();
                mCollageFragment.showBackDialog();
            } else {
                closeCollage();
            }
            return;
        }
        if (mGalleryLayout.getType() == GalleryLayout.TYPE_FOLDERS) {
            showBucket(mBucket);
        } else if (mGalleryLayout.getStyle() == Style.EDIT) {
            // Back leaves edit mode instead of closing, and the delete button follows the new
            // style.
            mGalleryLayout.changeMode();
            updateDeleteBtn();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad's host empties on each resume, so the ad is asked for again.
        if (mGalleryAds != null && !AppConfig.getInstance().isVipAds()) {
            mGalleryAds.loadAds();
        }
        if (mImgAdapter != null) {
            // The viewer is paused and resumed with the activity.
            mImgAdapter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mImgAdapter != null) {
            mImgAdapter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A shown ad is not shown again: the next resume loads a fresh one.
        GalleryAds.stop();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches the activity while it is torn down.
        EventBus.getDefault().unregister(this);
        // The activity already counts as destroyed, so Glide may not be asked to clear the pages:
        // only the videos are stopped, and Glide drops the activity's loads itself.
        if (mImgAdapter != null) {
            mImgAdapter.onDestroy();
        }
        super.onDestroy();
    }

    /** The picks strip: every cell is in DEL style and a tap removes it. */
    private IStyleController mDelController = new IStyleController() {
        @Override
        public Style getStyle() {
            return Style.DEL;
        }

        // The strip's mode never changes and it has no edit list: getEditList answers null, and
        // long clicks and browsing are off.
        @Override
        public boolean changeMode() {
            return false;
        }

        @Override
        public boolean isNormalMode() {
            return false;
        }

        @Override
        public boolean containsInEditList(PhotoInfo info) {
            return false;
        }

        @Override
        public void addIntoEditList(PhotoInfo info) {
        }

        @Override
        public void removeFromEditList(PhotoInfo info) {
        }

        @Override
        public List<PhotoInfo> getEditList() {
            return null;
        }

        @Override
        public boolean enableLongClick() {
            return false;
        }

        @Override
        public boolean enableBrowse() {
            return false;
        }
    };
}
