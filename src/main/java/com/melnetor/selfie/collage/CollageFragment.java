/*
 * Builds a photo collage screen: the selected photos are decoded into bitmaps, placed into the
 * cells of a chosen template, and can be swapped, replaced from an embedded gallery, rotated,
 * mirrored, filtered and bordered before the host saves and shares the result. The host should
 * call the builder setters (setActivity, addPhotoInfos, addBucketInfos, addBucketId) before the
 * view is created, since onCreateView starts a background load that reads the photo list. That
 * load fills mBmpCells, splits templates into plain and masked lists, and then selects a masked
 * template on the UI thread. Per-cell edits live in mFilterBmps and mFilterPreference, keyed by
 * the same cell index as mCollageCellsIndex, and every swap or replacement moves or drops them
 * together. EventBus events and shop presenter callbacks add downloadable templates, replace
 * photos and switch gallery folders; registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.melnetor.selfie.collage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.ads.setting.ShareAds;
import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;
import com.melnetor.gallery.GalleryLayout;
import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.GalleryUtil.BucketInfo;
import com.melnetor.gallery.GalleryUtil.PhotoInfo;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.messageevent.BrowseEvent;
import com.melnetor.gallery.messageevent.PhotoEvent;
import com.melnetor.onevent.OnEventKeys;
import com.melnetor.onevent.OnEvent_2_17;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.onevent.OnEvent_2_20_B;
import com.melnetor.onevent.OnEvent_2_43;
import com.melnetor.onevent.OnEvent_2_60;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseFragment;
import com.melnetor.selfie.GalleryCollageActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.giftbox.InterstitialGiftBox;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.widget.ResourcePurchaseUtil;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.Downloader;
import com.melnetor.util.Downloader.ResourceDownloadListener;
import com.melnetor.util.LogUtil;
import com.melnetor.util.SharedPreferencesUtil;
import com.melnetor.util.ToastUtil;
import com.cydelor.assets.TemplateCollage;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.assets.TemplateCollageFactory;
import com.cydelor.assets.YunTemplateCollage;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.collage.CollageListItemView.OnCollageClickListener;
import com.cydelor.collage.CollageView;
import com.cydelor.collage.CollageView.CellListener;
import com.cydelor.gallery.collage.BounderTextView;
import com.cydelor.gallery.collage.BounderTextView.BoundTextViewListener;
import com.cydelor.gallery.collage.CollageListView;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews.IShopResourceRecommendView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as click handler, template list listener, cell listener of the collage view, border
 * selector listener and shop recommendation view, so most user actions arrive here as callbacks.
 */
public class CollageFragment extends BaseFragment implements OnClickListener, OnCollageClickListener, CellListener, BoundTextViewListener, IShopResourceRecommendView {

	/**
	 * Contract the host activity must implement to receive saves and popup requests; onAttach only
	 * stores it when the activity implements it, and without it no templates are loaded.
	 */
	public interface CollageFragmentListener {
		void onSaveBmp(boolean share, boolean isImageChanged);

		void onCollagePopWindow(int type, RectF rect);

		void startBackRunnable(Runnable runnable);

		Object getObject(Object... object);
	}
	/**
	 * Request codes passed to getObject; the host must return a Boolean for the jump code and a
	 * String (possibly empty) for the description code, because the results are cast and unboxed
	 * directly.
	 */
	public static final int REQUEST_TYPE_JUMPTOCUTETEMPLATE = 2;
	public static final int REQUEST_TYPE_CUTETEMPLATE_DESC = 3;

	private static final String TAG = CollageFragment.class.getName();

	private static final String SP_NAME = "config_pref";
	/**
	 * Stays true until the masked-template button is first used, which controls the "new" icon on
	 * that button.
	 */
	private static final String SP_KEY_CUTE_BTN_FIRST = "cute_btn_first2";
	private Style mStyle = Style.SINGLE;
	/**
	 * Unlocked templates without a mask; filled once by the background load and shown by the plain
	 * button starting at position 0.
	 */
	private List<TemplateCollage> mListDorgeCollage = null;
	/**
	 * Unlocked templates with a mask, plus downloadable cloud templates that are always inserted
	 * at the front, so the count of cloud entries is also the index of the first local template.
	 */
	private List<TemplateCollage> mListCuteCollage = null;

	private Context mContext = null;
	private View mViewTop = null;
	private List<PhotoInfo> mListPhotos = null;
	private CollageListView mCollageListView = null;
	private CollageView mCollageView = null;
	/**
	 * One decoded bitmap per photo, in the order of mListPhotos; templates with more cells than
	 * photos reuse them by cell index modulo the array length.
	 */
	private Bitmap[] mBmpCells = null;

	/**
	 * Cell currently selected in the collage view, -1 when none; reported by onCellIndexListen and
	 * used as the key for per-cell filter state.
	 */
	private int mCollageCellsIndex = -1;
	private View mGalleryLayoutContainer = null;
	private GalleryLayout mGalleryLayout = null;
	private List<BucketInfo> mListBuckets = null;

	/**
	 * 1 while the gallery shows photos of one bucket, 2 while it shows the folder list.
	 */
	private int BTN_STATE = 1;
	private String mBucketName = "Camera";
	private CollageFragmentListener mCollageFragmentListener = null;

	private BounderTextView mBounderTextView = null;
	private View mViewStore = null;
	private TextView mBtnDorge = null;
	private TextView mBtnCute = null;
	private ImageView mBtnCuteNewIcon = null;

	/**
	 * Filtered bitmap for each cell index; entries are owned here and recycled whenever they are
	 * replaced, removed or the fragment detaches.
	 */
	private Map<Integer, Bitmap> mFilterBmps = new HashMap<Integer, Bitmap>();

	/**
	 * Stores the result of a filter applied to the selected cell, recycling any earlier filtered
	 * bitmap for that cell, and shows it with setImage rather than as a photo exchange. Nothing
	 * happens while no cell is selected.
	 */
	public void setOutFilterImage(Bitmap outPutBmp, Filter mFilter) {
		if (mCollageCellsIndex != -1) {
			Bitmap bmp = mFilterBmps.remove(mCollageCellsIndex);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			mFilterBmps.put(mCollageCellsIndex, outPutBmp);
			exchangeBmp(outPutBmp, false);
			if (mFilter != null && mCollageCellsIndex != -1) {
				mFilterPreference.put(mCollageCellsIndex, mFilter);
			}
			mMapParams.put("Specialeffect", "1");
		}
	}

	/**
	 * Returns null when no cell is selected or the selected cell has no filter, as the map has no
	 * entry for those keys.
	 */
	public Filter getFilter() {
		return mFilterPreference.get(mCollageCellsIndex);
	}

	/**
	 * Gives the unfiltered source for the selected cell; for example, with one photo and cell 3
	 * selected, 3 % 1 selects bitmap 0.
	 */
	public Bitmap getInFilterImage() {
		if (mCollageCellsIndex == -1) {
			return null;
		} else {
			return mBmpCells[mCollageCellsIndex % mBmpCells.length];
		}
	}

	/**
	 * True while there are unsaved edits; it decides whether back shows a confirmation and is
	 * passed to the host on save.
	 */
	public boolean mStatusChanged = false;
	private Bitmap outFilterImage;
	/**
	 * Number of photos decoded at load time; a value of 1 triggers cleanup of filter state for
	 * cells dropped by a template change.
	 */
	private int mIntOrgBmpNumber = 0;
	private Map<Integer, Filter> mFilterPreference = new HashMap<Integer, Filter>();
	private Downloader mDownloader = null;
	private ImageView mCollageNewTag;

	/**
	 * Shows the save result only when the tip is not already on screen, and replaces any pending
	 * hide so the tip disappears 2000 ms after this call.
	 */
	public void showSaveToast(boolean isSuccess) {
		if (mSaveTips.getVisibility() != View.VISIBLE) {
			mSaveTips.setVisibility(View.VISIBLE);
			mSaveTips.startAnimation(mPushInAnimation);
			mSaveTips.setText(isSuccess ? R.string.edit_save_succeed : R.string.file_save_failed);
			
			if (mHandler != null) {
				mHandler.removeCallbacks(hideSaveToastRunnable);
				mHandler.postDelayed(hideSaveToastRunnable, 2000);
			}
		}
	}

	/**
	 * Decodes within a 1024 square, or 800 when more than two photos are loaded, to bound memory;
	 * returns null for a null path or when decoding runs out of memory.
	 */
	private Bitmap getBitmap(String path) {
		Bitmap bmp = null;
		if (path != null) {
			int width = 1024;
			int height = 1024;
			try {
				if (mBmpCells != null && mBmpCells.length > 2) {
					width = 800;
					height = 800;
				}
			} catch (NullPointerException npe) {
			} catch (Exception e) {
			}
			try {
				bmp = BitmapUtil.getBitmap(path, width, height);
			} catch (OutOfMemoryError oom) {
			}
		}
		return bmp;
	}

	private int mBucketId = 0;

	/**
	 * Loads the bucket list on a worker thread only when it is not already cached, then updates
	 * the gallery on the UI thread with the matching bucket, or with null when no bucket has that
	 * id. The photo state is set right away, before the thread finishes.
	 */
	public void showPhoto(final int bucketId) {
		(new Thread(new Runnable() {
			public void run() {
				mListBuckets = (mListBuckets == null) ? GalleryUtil.getPhotos(mContext.getContentResolver()) : mListBuckets;
				boolean containsBucketId = false;
				for (final BucketInfo info : mListBuckets) {
					if (info.bucket_id == bucketId) {
						containsBucketId = true;
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								mBucketId = info.bucket_id;
								mBucketName = info.bucket_display_name;
								mGalleryLayout.updateData(mStyle, info, getActivity());
							}
						});
						break;
					}
				}
				if (!containsBucketId) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mGalleryLayout.updateData(mStyle, null, getActivity());
						}
					});
				}
			}
		}, "showPhotoThreadCollage")).start();
		BTN_STATE = 1;
	}

	/**
	 * Switches the gallery to the folder list and records folder state; a null list leaves
	 * everything unchanged.
	 */
	private void showPhotoFolder(List<BucketInfo> listBuckets) {
		if (listBuckets != null) {
			mGalleryLayout.updateFolders(listBuckets);
			BTN_STATE = 2;
		}
	}

	/**
	 * The host becomes the listener only if it implements CollageFragmentListener; otherwise the
	 * listener stays null and initTemplateCollage loads nothing.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mContext = activity;
		if (activity instanceof CollageFragmentListener) {
			mCollageFragmentListener = (CollageFragmentListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before the view exists, so events may arrive before onCreateView;
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
	}

	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDownloader = new Downloader();
		mRootView = inflater.inflate(R.layout.fragment_collage, container, false);
		// The separator line is only shown below API 21, where the ripple backgrounds set further
		// down are not applied.
		mRootView.findViewById(R.id.top_line).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.GONE : View.VISIBLE);
		mCollageNewTag = (ImageView) mRootView.findViewById(R.id.collage_image_new_icon);

		mViewTop = mRootView.findViewById(R.id.rl_topbar_layout);
		mBtnDorge = (TextView) mRootView.findViewById(R.id.btn_dorge);
		mBtnDorge.setOnClickListener(this);
		mBtnCute = (TextView) mRootView.findViewById(R.id.btn_cute);
		mBtnCute.setOnClickListener(this);
		mBtnCuteNewIcon = (ImageView) mRootView.findViewById(R.id.btn_cute_new_icon);
		// The "new" icon is visible while the stored flag is still at its default of true.
		mBtnCuteNewIcon.setVisibility((getCutNewFlag()) ? View.VISIBLE : View.GONE);
		ImageView iv_topbar_back = (ImageView) mRootView.findViewById(R.id.iv_topbar_back);
		iv_topbar_back.setOnClickListener(this);
		mIvShare = (ImageView) mRootView.findViewById(R.id.iv_topbar_jump);
		mIvShare.setOnClickListener(this);
		mIvSave = (ImageView) mRootView.findViewById(R.id.iv_save_img);
		mIvSave.setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iv_topbar_back.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			mIvShare.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
			mIvSave.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
		}

		mViewStore = mRootView.findViewById(R.id.iv_store);
		mViewStore.setOnClickListener(this);

		mBounderTextView = (BounderTextView) mRootView.findViewById(R.id.btn_bounder);
		mBounderTextView.setListener(this);
		mCollageView = (CollageView) mRootView.findViewById(R.id.collage_view);
		mCollageView.invalidate();
		mCollageView.setOnCellListener(this);
		mRootView.findViewById(R.id.iv_topbar_left).setOnClickListener(this);
		mRootView.findViewById(R.id.top_other_bucket).setOnClickListener(this);


		mGalleryLayoutContainer = mRootView.findViewById(R.id.include_gallery_viewgroup);
		mGalleryLayout = (GalleryLayout) mRootView.findViewById(R.id.layout_content_gallery);
		mGalleryLayout.enableCameraView(false);
		mGalleryLayout.enableLongClick(false);

		mGalleryLayout.setBackgroundColor(Color.WHITE);
		mCollageListView = (CollageListView) mRootView.findViewById(R.id.layout_dorgelayout);
		mCollageListView.setListener(this);

		// Must run after the views above are found, because its UI-thread step uses the list view,
		// buttons and border control.
		initTemplateCollage();

		mSaveTips = (TextView)mRootView.findViewById(R.id.gallery_collage_save_toast_text);

		mPushInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_in);
		mPushOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.push_out);
		mPushOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mSaveTips.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		hideSaveToastRunnable = new Runnable() {
			@Override
			public void run() {
				if (mSaveTips.getVisibility() == View.VISIBLE) {
					mSaveTips.startAnimation(mPushOutAnimation);
				}
			}
		};

		// Default analytics values for the session; edits overwrite them, and the map is sent with
		// the share click in save().
		mMapParams.put("Replace", "0");
		mMapParams.put("Rotate", "0");
		mMapParams.put("Specialeffect", "0");
		mMapParams.put("Border","1");
		mMapParams.put("TemplateClass", "Gridcollage");
		mMapParams.put("TemplateName", "c_2_1");
		mMap_Params_2_18.put("TemplateClass", "Multi-Gridcollage");
		mMap_Params_2_18.put("TemplateName", "c_2_1");
		Map<String,String> map = new HashMap<String, String>();
		map.put("Border","1");
		// Reports the default border once per view creation, matching the "Border" default of "1"
		// stored above.
		OnEvent_2_18.onEvent(mContext.getApplicationContext(),"collage_editpage_Border_use",map);

		// Ads need the activity given through setActivity; without it no gift box is created.
		if (mActivity != null) {
			initAds();
		}
		return mRootView;
	}

	/**
	 * Hides the store tag when there is no activity or fewer than two photos; otherwise the stored
	 * shop flag decides.
	 */
	private void setCollageNewTag() {
		if (mActivity == null || mListPhotos == null || mListPhotos.size() <= 1) {
			mCollageNewTag.setVisibility(View.GONE);
		} else {
			boolean isShow = (boolean) SharedPreferencesUtil.get(mActivity, "spkey_shop_newtag_9_enable", false);
			mCollageNewTag.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Requests category 9 shop resources, whose answer arrives in onShopResourceInfoAttached, and
	 * shows a loading dialog. A worker thread then decodes the photos, fetches templates for the
	 * photo count and sorts unlocked ones by mask. It picks the start position and switches to the
	 * masked list on the UI thread.
	 */
	private void initTemplateCollage() {
		if (mCollageFragmentListener != null) {
			if (getActivity() != null) {
				if (mShopResourceRecommendPresenter == null) {
					mShopResourceRecommendPresenter = new ShopResourceRecommendPresenter(getActivity());
				}
				if (mShopResourceRecommendPresenter != null) {
					mShopResourceRecommendPresenter.registeListener(this);
					mShopResourceRecommendPresenter.requestReourcesAsync(9);
				}
				mLoadingDlg = NoticeDialog.showLoadingDlg(getActivity());
			}
			Thread thread = new Thread(new Runnable() {
				public void run() {
					LogUtil.startLogTime("getImageBmp");
					try {

						if (mListPhotos != null) {
							// Photo and bitmap counts are fixed here; later replacements keep the
							// same length.
							mIntOrgBmpNumber = mListPhotos.size();
							mBmpCells = new Bitmap[mListPhotos.size()];
							// Stops on an empty photo list, before any template lookup.
							if (mBmpCells == null || mIntOrgBmpNumber == 0) {
								return;
							}
							int i = 0;
							// Null entries are skipped without advancing i, which leaves unused
							// slots at the end of the array.
							for (PhotoInfo photoInfo : mListPhotos) {
								if (photoInfo != null) {
									mBmpCells[i++] = getBitmap(photoInfo._data);
								}
							}
						}
					} catch (NullPointerException npe) {
						npe.printStackTrace();
						return;
					}
					LogUtil.stopLogTime("getImageBmp");
					if (mListPhotos == null || mListPhotos.isEmpty()) {
						return;
					}
					int cellCount = mListPhotos.size();
					// Templates are requested for exactly as many cells as there are photos.
					List<TemplateCollage> list = TemplateCollageFactory.getTemplateCollages(mContext.getApplicationContext(), cellCount);
					if (list.size() == 0)
						return;
					for (TemplateCollage template : list) {
						// Locked templates are not offered here.
						if (!template.isLock()) {
							if (template.hasMask()) {
								if(mListCuteCollage==null)mListCuteCollage = new ArrayList<TemplateCollage>();
								mListCuteCollage.add(template);
							} else {
								if(mListDorgeCollage==null)mListDorgeCollage = new ArrayList<TemplateCollage>();
								mListDorgeCollage.add(template);
							}
						}
					}
					// The host decides which list the description is searched in; the UI step
					// below opens the masked list at the chosen position.
					boolean isJumpToCute = (Boolean) mCollageFragmentListener.getObject(REQUEST_TYPE_JUMPTOCUTETEMPLATE);
					String desc = (String) mCollageFragmentListener.getObject(REQUEST_TYPE_CUTETEMPLATE_DESC);
					List<TemplateCollage> list_selected = isJumpToCute ? mListCuteCollage : mListDorgeCollage;
					// Default position is the first local template, just after any cloud templates
					// already inserted by the shop callback.
					int startPosition = findYunTemplateCounts();
					if (!TextUtils.isEmpty(desc)) {
						// Searches from the end, so the last template whose description matches
						// wins.
						for (int i = list_selected.size() - 1; i >= 0; i--) {
							TemplateCollage template = list_selected.get(i);
							if (template.getDesc().equals(desc)) {
								startPosition = i;
								break;
							}
						}
					}
					mCurrentTempPosition = startPosition;
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
									mLoadingDlg.dismiss();
								}
								switchToCuteTemplate(mCurrentTempPosition);
								// When that preference is 0, the template list is scrolled forward
								// and back once as a hint.
								if (AppConfig.getInstance().getPreference("dorge20161208")==0) {
									handleCollageListViewPosition(true);
								}
							}
						});
					}
				}
			});
			thread.start();

		}
	}

	/**
	 * Opens the preference file lazily, since onCreateView calls this before any other preference
	 * access.
	 */
	private boolean getCutNewFlag() {
		if (mPref == null) {
			mPref = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_CUTE_BTN_FIRST, true);
	}

	private void setPreferenceValue(String key, boolean value) {
		if (mPref == null) {
			mPref = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		Editor editor = mPref.edit();
		editor.putBoolean(key, value);
		// apply() writes in the background, so the new value is visible in memory at once but may
		// not yet be on disk.
		editor.apply();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Releases the collage view and decoded bitmaps. A null array or view makes the try block stop
	 * early, leaving cellCount at 0, so only filtered bitmaps under that count are recycled.
	 * clear() then drops any remaining entries.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mDownloadList.clear();
		int i = 0;
		if (mCollageView != null) {
			mCollageView.onDestroy();
		}

		int cellCount = 0;
		try {
			cellCount = mBmpCells.length;
			mCollageListView.onDetach();
			for (i = 0; i < cellCount; i++) {
				if (mBmpCells[i] != null && !mBmpCells[i].isRecycled()) {
					mBmpCells[i].recycle();
				}
			}
			mBmpCells = null;
		} catch (NullPointerException npe) {
		} catch (Exception e) {
		}
		for (i = 0; i < cellCount; i++) {
			Bitmap bmp = mFilterBmps.remove(i);
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		mFilterBmps.clear();

		if (mGiftBox != null) {
			mGiftBox.onDestory();
			mGiftBox = null;
		}
	}

	/**
	 * True in folder mode, or whenever the gallery container is anything but INVISIBLE, including
	 * VISIBLE and GONE.
	 */
	public boolean isPhotoFolderType() {
		return (BTN_STATE == 2 ||  mGalleryLayoutContainer.getVisibility() != View.INVISIBLE);
	}

	/**
	 * From the folder list it returns to the photos of the last bucket; from the photo grid it
	 * closes the gallery and re-enables save and share.
	 */
	public void onGalleryBackPressed() {
		if (BTN_STATE == 2) {//folder type
			showPhoto(mBucketId);
		} else {
			mViewTop.setVisibility(View.VISIBLE);
			mGalleryLayoutContainer.setVisibility(View.INVISIBLE);
			mIvSave.setEnabled(true);
			mIvShare.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The same button toggles the gallery between the photo grid and the folder list.
			case R.id.top_other_bucket: {
				switch (mGalleryLayout.getType()) {
					case GalleryLayout.TYPE_PHOTOS:
						if (mListBuckets != null) {
							showPhotoFolder(mListBuckets);
						}
						break;
					case GalleryLayout.TYPE_FOLDERS:
						showPhoto(mBucketId);
						break;
				}
			}
			break;
			case R.id.iv_topbar_back: {
				// With unsaved edits, the cell popup is hidden and the pending touch on the
				// collage view is ended before asking for confirmation.
				if (mStatusChanged) {
					showPopWindow(View.GONE, null);
					ensureCellSelect();
					showBackDialog();
				} else {
					getActivity().onBackPressed();
				}
				OnEvent_2_17.onEvent(mContext, "collage_editpage_back_click");
			}
			break;
			// Saving checks whether the template or any used filter still has to be unlocked.
			// Status 0 means free, 1 means share to unlock and 2 means purchase to unlock. VIP
			// users and fully free content go straight to save().
			case R.id.iv_topbar_jump: {
				final String templateName = mMapParams.get("TemplateName");
				Map<String,String> map = new HashMap<String, String>();
				map.put("category", OnEvent_2_61.getCategoryString(9));
				map.put("collageex", templateName);
				OnEventKeys.onEventWithArgs(mContext, "editpage_resource_save", map);
				final int templateStatus = ResourceOrder.containsInPurchaseOrShareList(9, templateName);
				int filterStatus = 0;
				String filterPath = null;

				final List<String> purchaseFilters = new ArrayList<>();
				if (!mFilterPreference.isEmpty()) {
					for (Integer key : mFilterPreference.keySet()) {
						Filter usedfilter = mFilterPreference.get(key);
						String filterName = usedfilter.getEnglishName();
						Map<String,String> map1 = new HashMap<String, String>();
						map1.put("category", OnEvent_2_61.getCategoryString(4));
						map1.put("filter", filterName);
						OnEventKeys.onEventWithArgs(mContext, "editpage_resource_save", map1);
						String categoryPath = FilterFactory.getCategoryPath(usedfilter);
						// filterStatus keeps the highest status of all filters, so any filter that
						// needs unlocking leads to its dialog, purchase (2) before share (1).
						// purchaseFilters collects every filter that needs unlocking.
						int status = ResourceOrder.containsInPurchaseOrShareList(4, categoryPath);
						// keep the path of the last filter that still needs unlocking
						if (status != 0) {
							purchaseFilters.add(filterName);
							filterPath = categoryPath;
							filterStatus = Math.max(filterStatus, status);
						}
					}
				}
				final String fpath = filterPath;
				final int finalFilterStatus = filterStatus;
				boolean isVip = AppConfig.getInstance().isVipAds();
				// Example: templateStatus 1 and filterStatus 0 is not free, so the share dialog
				// opens for the template; after unlocking, the template is removed from the share
				// list and the image is saved.
				if ((templateStatus == 0 && filterStatus == 0) || isVip) {
					save();
				} else {
					List<ResourceInfo> unlockList = new ArrayList<>();
					OnBoolResultListener onBoolResultListener = new OnBoolResultListener() {
						@Override
						public void onResultAttached(boolean isUnlocked) {
							// Only share-type entries (status 1) are removed from the list here;
							// save runs after any successful unlock.
							if (isUnlocked) {
								if (finalFilterStatus == 1) {
									ResourceOrder.deleteFromPurchaseOrShareList(finalFilterStatus, 4, fpath);
								}
								if (templateStatus == 1) {
									ResourceOrder.deleteFromPurchaseOrShareList(templateStatus, 9, templateName);
								}
								save();
							}
						}
					};
					// Reached when at least one status is 1 and neither is 2, and the share dialog
					// is given the template as its resource.
					if (templateStatus != 2 && filterStatus != 2) {
						ResourceUnlockUtil shareUnlockUtil = new ResourceUnlockUtil();
						shareUnlockUtil.showShareUnlockDialog(mActivity, new ResourceInfo(9, templateName), onBoolResultListener);
					} else {
						// Example: templateStatus 1 and filterStatus 2 lists only the locked
						// filters, because the template is added only when its own status is 2,
						// and the second argument is false.
						if (filterStatus == 2) {
							for (String purchaseFilterName : purchaseFilters) {
								unlockList.add(new ResourceInfo(4, purchaseFilterName));
							}
						}
						if (templateStatus == 2) {
							unlockList.add(new ResourceInfo(9, templateName));
						}
						ResourcePurchaseUtil purchaseUtil = new ResourcePurchaseUtil();
						// The flag is true only when the template and the filters both need
						// purchase.
						purchaseUtil.showPurchaseUnlockDialog(unlockList, templateStatus == 2 && filterStatus == 2, mActivity, onBoolResultListener);
					}
				}
			}
			break;
			case R.id.iv_store: {
				jumpToStore();
			}
			break;
			case R.id.btn_dorge: {
				// The plain list always opens at position 0; the border control is shown and the
				// store entry hidden, as the store only lists masked templates.
				mCollageListView.updateData(mListDorgeCollage, 0, true);
				mBtnDorge.setSelected(true);
				mBtnCute.setSelected(false);
				mBtnCute.setBackgroundDrawable(null);
				mBtnDorge.setBackgroundResource(R.mipmap.ic_collage_dorgefunny_bg);
				mBounderTextView.setVisibility(View.VISIBLE);
				mViewStore.setVisibility(View.GONE);
				mCollageNewTag.setVisibility(View.GONE);
				mMapParams.put("TemplateClass", "Gridcollage");
				mMap_Params_2_18.put("TemplateClass", "Multi-Gridcollage");
				OnEvent_2_43.onEventWithoutArgs(mContext, "collage_editpage_Gridcollage_click");
			}
			break;
			case R.id.btn_cute: {
				// Opens the masked list at its first local template, after the cloud entries.
				switchToCuteTemplate(findYunTemplateCounts());
				OnEvent_2_43.onEventWithoutArgs(mContext, "collage_editpage_Funnycollage_click");
			}
			break;
			case R.id.iv_topbar_left: {
				// Acts like a gallery back step: it closes the photo grid in state 1 and returns
				// from folders to photos in state 2.
				switch (BTN_STATE) {
					case 1:
						mGalleryLayoutContainer.setVisibility(View.INVISIBLE);
						mViewTop.setVisibility(View.VISIBLE);
						mIvSave.setEnabled(true);
						mIvShare.setEnabled(true);
						break;
					case 2:
						showPhoto(mBucketId);
						break;
				}
			}
			break;
		}
	}

	/**
	 * Preloads the share ad, asks the host to save and share with the current change flag, then
	 * ends any pending cell touch.
	 */
	private void save() {
		if (getActivity() != null) {
			ShareAds.loadAd(getActivity(), null, null );
		}
		if (mCollageFragmentListener != null) {
			mCollageFragmentListener.onSaveBmp(true, mStatusChanged);
			mCollageView.onUp();
		}
		OnEvent_2_17.onEvent(mContext, "collage_editpage_share_click", mMapParams);
	}

	/**
	 * Clears the store tag and its preference on any tap, but only opens the shop when there are
	 * at least two photos. It passes category 9 and the photo count so the shop can match
	 * templates to the cell count.
	 */
	private void jumpToStore() {
		if (mCollageNewTag.getVisibility() == View.VISIBLE) {
			mCollageNewTag.setVisibility(View.GONE);
			SharedPreferencesUtil.put(mActivity, "spkey_shop_newtag_9_enable", false);
		}
		if (mListPhotos == null || mListPhotos.isEmpty() || mListPhotos.size() == 1) {
			return;
		}

		if (mActivity != null) {
			OnEvent_2_60.onEventWithoutArgs(mActivity.getApplicationContext(), "collage_editpage_sticker_shop_click");
			Router.getInstance().build("shop").putExtra("packageCategoryId", 9)
					.putExtra("cellnumber", mListPhotos.size()).exec(mActivity);
		}
	}

	/**
	 * Returns the last path segment, e.g. a path ending in "/c_2_1" gives "c_2_1". A path without
	 * a separator is returned whole, and a null path stays null because the exception is caught.
	 */
	private String getTemplateName(TemplateCollage template) {
		String name = template.getPath();
		int index = -1;
		try {
			index = name.lastIndexOf(File.separator);
		} catch (Exception e) {
		}
		if (index != -1) {
			name = name.substring(index + 1, name.length());
		}
		return name;
	}

	private Runnable hideSaveToastRunnable;

	private TextView mSaveTips;

	/**
	 * Synchronized because it is called from UI callbacks after background work. It clears the
	 * button's "new" state on first use and hides the border control. It shows the store only for
	 * more than one photo, refreshes the list at index and reports the first local masked template
	 * once per fragment.
	 */
	private synchronized void switchToCuteTemplate(int index) {
		if (mBtnCuteNewIcon.getVisibility() == View.VISIBLE) {
			mBtnCuteNewIcon.setVisibility(View.GONE);
			setPreferenceValue(SP_KEY_CUTE_BTN_FIRST, false);
		}
		mBounderTextView.setVisibility(View.GONE);
		mViewStore.setVisibility(mListPhotos != null && mListPhotos.size() > 1 ? View.VISIBLE : View.GONE);
		setCollageNewTag();
		updateCollageListViewWhenCuteMode(index);
		if (mListCuteCollage != null && index >= 0 && index < mListCuteCollage.size() && mFirstCuteTemplateUse) {
			TemplateCollage template = mListCuteCollage.get(index);
			if (template != null) {
				String templateName = getTemplateName(template);
				Map<String, String> map = new HashMap<String, String>();
				map.put("category", OnEvent_2_61.getCategoryString(9));
				map.put("type", "local");
				map.put("collageex", templateName);
				OnEventKeys.onEventWithArgs(mContext.getApplicationContext(), "editpage_resource_click", map);
				mFirstCuteTemplateUse = false;
			}
		}
		mBtnDorge.setSelected(false);
		mBtnCute.setSelected(true);
		mBtnDorge.setBackgroundDrawable(null);
		mBtnCute.setBackgroundResource(R.mipmap.ic_collage_dorgefunny_bg);
		mMapParams.put("TemplateClass", "Funnycollage");
		mMap_Params_2_18.put("TemplateClass", "Funnycollage");
	}

	public void showBackDialog() {
		Resources res = mContext.getResources();
		String content = res.getString(R.string.edt_lnl_quitmsg);
		String confirm = res.getString(R.string.dialog_confirm);
		String cancel = res.getString(R.string.dialog_cancel);
		// The listeners passed are null, so the two buttons are wired below by their view ids.
		final Dialog dialog = NoticeDialog.showNormalAlterDialog(mContext, content, confirm, cancel, null, null);
		dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag before the back press records that the edits were discarded.
				mStatusChanged = false;
				if (getActivity()!=null)
					getActivity().onBackPressed();
				((GalleryCollageActivity) mActivity).mIsGalleryFragmentReceiveEvent=true;
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});

		dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Clears the change flag before rendering, so a second back press after saving skips the
	 * confirmation.
	 */
	public Bitmap saveBmp() {
		mStatusChanged = false;
		return mCollageView.save();
	}

	/**
	 * Opens the gallery over the editor to pick a replacement photo and disables save and share
	 * while it is open. The popup is hidden through the listener directly, because showPopWindow
	 * ignores requests while the gallery is visible.
	 */
	public void onClickExChangePhoto() {
		mGalleryLayoutContainer.setVisibility(View.VISIBLE);
		mViewTop.setVisibility(View.INVISIBLE);
		mIvSave.setEnabled(false);
		mIvShare.setEnabled(false);
		showPhoto(mBucketId);
		if (mCollageFragmentListener != null) {
			mCollageFragmentListener.onCollagePopWindow(View.GONE, null);
		}
	}

	/**
	 * true passes a new photo for the cell; false passes a filtered version of the same photo.
	 * Null or recycled bitmaps are ignored and the change flag stays as it was.
	 */
	private void exchangeBmp(Bitmap bmp, boolean isChanged) {
		if (bmp != null && !bmp.isRecycled() && mCollageView != null) {
			if(isChanged){
				mCollageView.onExChangeImage(bmp, mCollageCellsIndex);
			}else{
				mCollageView.setImage(bmp, mCollageCellsIndex);
			}
			mStatusChanged = true;
		}
	}

	public void onClickRotate() {
		if (mCollageView != null) {
			int rotate = mCollageView.getRotate();
			rotate += 90;
			// Keeps the angle in 0..270; e.g. 270 + 90 = 360 becomes 0.
			rotate = rotate % 360;
			mCollageView.setRotate(rotate);
			mStatusChanged = true;
			mMapParams.put("Rotate", "1");
		}
	}

	public void onClickMirror() {
		if (mCollageView != null) {
			mCollageView.mirror();
			mCollageView.postInvalidate();
			mStatusChanged = true;
			mMapParams.put("Mirror", "1");
		}
	}

	/**
	 * Replaces a downloaded cloud template with its local form at the first local position. E.g.
	 * with three cloud entries, removing one leaves two, so the local copy goes to index 2.
	 */
	private synchronized void changeYun2LocalTemplate(TemplateCollage yunTemp, TemplateCollage localTemp) {
		if (yunTemp == null || localTemp == null || mListCuteCollage == null)
			return;
		mListCuteCollage.remove(yunTemp);
		int startPos = findYunTemplateCounts();
		mListCuteCollage.add(startPos, localTemp);
	}

	/**
	 * A cloud template is downloaded instead of applied and the method returns. Any other template
	 * is applied to the collage, re-placing filtered or source bitmaps in each cell and recording
	 * the name and position. All exceptions end the method silently.
	 */
	@Override
	public void onNormalClick(final TemplateCollage template, final CollageListItemView itemView, int position) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (itemView != null) {
					itemView.setBackgroundResource(R.drawable.ripple_bg);
				}
			}
			if (template instanceof YunTemplateCollage) {
				final YunTemplateCollage yunTemp = (YunTemplateCollage) template;
				final String zipUrl = yunTemp.getZipUrl();
				// The zip goes to a folder in the app files directory; a plain file with that name
				// is deleted first so the folder can be created.
				File path = new File(getContext().getFilesDir().getAbsolutePath() + "/" + "new_collage_list" + "/");
				try {
					if (!path.isDirectory()) {
						path.delete();
					}
					if (!path.exists()) {
						path.mkdir();
					}
				} catch (Exception e) {
				}

				final String zipPath = path.getAbsolutePath() + "/" + yunTemp.getTitle();
				if (!CommonUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showShortToast(getContext(), R.string.sns_msg_network_unavailable);
				} else {
					// Each URL is downloaded once at a time; mDownloadList holds URLs in progress
					// and is cleared on success, failure or detach.
					if (!mDownloadList.contains(zipUrl) && itemView != null) {
						itemView.onDownloading(0);
						mDownloader.downloadResource(getContext().getApplicationContext(), new ResourceDownloadListener() {
							@Override
							public void onDownloadSucceed() {
								if (itemView != null) {
									itemView.onDownloadSucceed();
									mDownloadList.remove(zipUrl);
									ResourceOrder.add(yunTemp.getShopType(), 9, yunTemp.getTitle());
									TemplateCollage localTemplate = yunTemp.trans2Template();
									changeYun2LocalTemplate(template, localTemplate);
									// The list is only redrawn once no other downloads are
									// running, with the first local template selected.
									if (mDownloadList.size() == 0) {
										updateCollageListViewWhenCuteMode(findYunTemplateCounts());
									}
								}
							}

							@Override
							public void onDownloadFailed(String strErr) {
								if (itemView != null) {
									itemView.onDownloadFailed(strErr);
									mDownloadList.remove(zipUrl);
								}
							}

							@Override
							public void onDownloading(int process) {
								itemView.onDownloading(process);
							}
						}, zipUrl,
								zipPath + ".zip");
						mDownloadList.add(zipUrl);
					}
				}
				return;
			}
			// switch to templates.
			int size = template.getCellsCount();
			// With a single source photo, filter state for cell indexes 0 to 8 that the new
			// template no longer has is dropped. E.g. a four-cell template clears indexes 4..8.
			if (mIntOrgBmpNumber == 1) {
				for (int i = 8; i >= 0; i--) {
					if (i >= size) {
						mFilterPreference.remove(i);
						Bitmap bmp = mFilterBmps.remove(i);
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
					}
				}
			}
			showPopWindow(View.GONE, null);
			if (template != null) {
				mBounderTextView.reset();
				// Nothing further is applied when the view rejects the template or no photos are
				// decoded.
				if (mCollageView.setCollage(template) && (mBmpCells != null && (mBmpCells == null || mBmpCells.length != 0))) {
					for (int index = 0; index < size; index++) {
						Bitmap bmp = mFilterBmps.get(index);
						if (bmp == null) {
							// Cells without a filtered bitmap fall back to the source photo chosen
							// by index modulo the photo count.
							bmp = mBmpCells[index % mBmpCells.length];
						}
						mCollageView.setImage(bmp, index, false);
					}
					// Masked templates get border 0 and others border 1.
					mCollageView.setBounder(template.hasMask() ? 0 : 1);
					mStatusChanged = true;
					String templateName = getTemplateName(template);
					mMapParams.put("TemplateName", templateName);
					// The position refers to whichever list is currently shown.
					mCurrentTempPosition = position;
					mMap_Params_2_18.put("TemplateName", templateName);

					Map<String,String> map = new HashMap<>();
					map.put("TemplateClass",mMap_Params_2_18.get("TemplateClass"));
					map.put("TemplateName",templateName);
					OnEvent_2_18.onEvent(mContext.getApplicationContext(),"collage_editpage_Template_use",map);
					String title = template.getTitle();
					if (!TextUtils.isEmpty(title)) {
						OnEvent_2_61.onEventWithArgs(mContext.getApplicationContext(), "editpage_colllageex_click", "collage_name", title);
					}
				} else {
					return;
				}
			}
		} catch (Exception e) {
			return;
		}
	}



	/**
	 * Called by the shop presenter; shows the share dialog only when both the resource and the
	 * activity are set.
	 */
	@Override
	public void unLockResource(ResourceInfo resourceInfo, OnBoolResultListener onBoolResultListener) {
		if (resourceInfo != null && mActivity != null){
			ResourceUnlockUtil shareUnlockUtil = new ResourceUnlockUtil();
			shareUnlockUtil.showShareUnlockDialog(mActivity, resourceInfo, onBoolResultListener);
		}
	}

	/**
	 * Linear search with equals over [start, end) of mListPhotos; returns -1 for a null photo or
	 * no match.
	 */
	private int findIndexByPhotoInfo(PhotoInfo photoinfo, int start, int end) {
		if (photoinfo != null) {
			for (int index = start; index < end; index++) {
				if (mListPhotos.get(index).equals(photoinfo)) {
					return index;
				}
			}
		}
		return -1;
	}

	@Override
	public void onCellIndexListen(int index) {
		mCollageCellsIndex = index;
	}

	@Override
	public void onCellOptionListen(boolean isCanMirrorRotate, RectF cellRect) {
		showPopWindow(isCanMirrorRotate ? View.VISIBLE : View.GONE, cellRect);
	}

	/**
	 * Borders 0..3 are reported as their number and any other index as "1"; e.g. index 5 is logged
	 * as "1".
	 */
	@Override
	public void onBoundIndexListen(int index) {
		if (mCollageView != null) {
			mCollageView.setBounder(index);
			mStatusChanged = true;
			String value = "1";
			if (index >= 0 && index <= 3){
				value = Integer.toString(index);
			}
			mMapParams.put("Border",value);
			mMap_Params_2_18.put("Border",value);
			Map<String,String> map = new HashMap<>();
			map.put("Border",value);
			OnEvent_2_18.onEvent(mContext.getApplicationContext(),"collage_editpage_Border_use",map);
		}
	}

	public void ensureCellSelect() {
		if (mCollageView != null) {
			mCollageView.onUp();
		}
	}

	@Override
	public void onStatusChanged(boolean isChanged) {
		mStatusChanged = isChanged;
	}

	/**
	 * Swaps the source photos, skipped with one photo since every cell already shows it. Filtered
	 * bitmaps and filters are also swapped so they follow the moved photo. Both entries are
	 * removed before re-inserting, which handles a missing side: only cell 0 filtered, swap 0 and
	 * 2, moves that bitmap to key 2 and leaves key 0 empty.
	 */
	@Override
	public void onCellExChange(int fromIndex, int toIndex) {
		try {
			if (mBmpCells != null) {
				if (mBmpCells.length != 1) {
					Bitmap srb = mBmpCells[fromIndex % mBmpCells.length];
					mBmpCells[fromIndex % mBmpCells.length] = mBmpCells[toIndex % mBmpCells.length];
					mBmpCells[toIndex % mBmpCells.length] = srb;
				}

				Bitmap fromBmp = mFilterBmps.remove(fromIndex);
				Bitmap srcBmp = mFilterBmps.remove(toIndex);
				if (srcBmp != null && !srcBmp.isRecycled()) {
					mFilterBmps.put(fromIndex, srcBmp);
				}
				if (fromBmp != null && !fromBmp.isRecycled()) {
					mFilterBmps.put(toIndex, fromBmp);
				}

				Filter fromFilter = mFilterPreference.remove(fromIndex);
				Filter srcFilter = mFilterPreference.remove(toIndex);
				if (srcFilter != null) {
					mFilterPreference.put(fromIndex, srcFilter);
				}
				if (fromFilter != null) {
					mFilterPreference.put(toIndex, fromFilter);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Popup requests are ignored while the gallery is open.
	 */
	private void showPopWindow(int type, RectF cellRect) {
		if (mGalleryLayoutContainer.getVisibility() != View.VISIBLE && mCollageFragmentListener != null) {
			mCollageFragmentListener.onCollagePopWindow(type, cellRect);
		}
	}

	// /////////////////////////////
	// eventbus
	// /////////////////////////////
	@Subscribe
	public void onBrowseEvent(BrowseEvent event) {

		// Lets the host browse the tapped photo within the current bucket; assumes the host is a
		// GalleryCollageActivity.
		PhotoInfo info = event.getPhotoInfo();
		if (mActivity != null) {
			((GalleryCollageActivity) mActivity).jumpToBrowsePhoto(mBucketId, info);
		}
	}

	@Subscribe
	public void onPhotoEvent(PhotoEvent event) {
		// A photo picked in the gallery replaces the source of the selected cell. The gallery
		// closes and the popup returns, and nothing more happens when no cell is selected.
		PhotoInfo info = event.getPhotoInfo();
		mGalleryLayoutContainer.setVisibility(View.INVISIBLE);
		mViewTop.setVisibility(View.VISIBLE);
		mIvSave.setEnabled(true);
		mIvShare.setEnabled(true);
		showPopWindow(View.VISIBLE, null);
		if (mCollageCellsIndex != -1) {
			try {
				if (mBmpCells[mCollageCellsIndex % mBmpCells.length] != null) {
					if (!mBmpCells[mCollageCellsIndex % mBmpCells.length].isRecycled()) {
						mBmpCells[mCollageCellsIndex % mBmpCells.length].recycle();
					}
				}
			} catch (Exception e) {
			}
			// The photo list slot is replaced in place so indexes keep matching mBmpCells.
			mListPhotos.remove(mCollageCellsIndex % mBmpCells.length);
			mListPhotos.add(mCollageCellsIndex % mBmpCells.length, info);

			// With one photo every cell shows it, so all filtered bitmaps are recycled and all
			// cells are reset from the array.
			if (mBmpCells.length == 1) {
				int length = mFilterBmps.size();
				for (int i = 0; i < length; i++) {
					// Removes by the first current key each time, so the map is never changed
					// while an iterator over it is being walked; the count is taken before the
					// loop.
					Bitmap b = mFilterBmps.remove(mFilterBmps.keySet().iterator().next());
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
				mFilterBmps.clear();
				mBmpCells[0] = getBitmap(info._data);
				mCollageView.setImage(mBmpCells);
			} else {
				// With several photos only the selected cell changes: its filtered bitmap and
				// filter are dropped and the new photo is passed as an exchange.
				mBmpCells[mCollageCellsIndex % mBmpCells.length] = getBitmap(info._data);
				Bitmap bmp = mFilterBmps.remove(mCollageCellsIndex);

				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				mFilterPreference.remove(mCollageCellsIndex);
				exchangeBmp(mBmpCells[mCollageCellsIndex % mBmpCells.length], true);
			}
			mMapParams.put("Replace", "1");
		}
	}

	@Subscribe
	public void onPhotoFolderClick(BucketInfo info) {
		// A BucketInfo posted on the bus opens that bucket's photos and keeps its name for later
		// refreshes.
		if (info != null) {
			mBucketName = info.bucket_display_name;
			showPhoto(info.bucket_id);
		}
	}

	private Handler mHandler = new Handler();
	protected Animation mPushInAnimation = null;
	protected Animation mPushOutAnimation = null;

	@Subscribe
	public void onShopResourceInfoEventAttached(ResourceInfo shopResInfoEvent) {
		// Only category 9 resources whose title encodes the current photo count are handled, and
		// only after the masked list and photos exist.
		if (shopResInfoEvent != null
				&& shopResInfoEvent.getCategory() == 9
				&& mListCuteCollage != null && mCollageListView != null
				&& mBmpCells != null
				&& mBmpCells.length == TemplateCollageCategory.getCellCountFromTitle(shopResInfoEvent.getResourceName())) {
			if (CommonUtil.DEBUG) {
				Log.e("xuan", "onShopResourceInfoEventAttached  resourceName = " + shopResInfoEvent.getResourceName());
			}
			switch (shopResInfoEvent.getAction()) {
				case ResourceInfo.ACTION_RESOURCE_NOTIFY: {
					// 如果已经有相同名称的资源列入列表,删掉它并插入新的模板资源
					if (CommonUtil.DEBUG) {
						Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
					}
					// NOTIFY: a template became available locally. Any entry with the same name,
					// matched by path suffix, is removed and the new copy goes to the first local
					// position. E.g. [Y0, Y1, L2, L3, L4] with L3 selected and L4 replaced gives
					// L3 at index 4.
					TemplateCollage tempCollage = new TemplateCollage(mContext, ResourceUtil.getResourceLocalPath(shopResInfoEvent));
					int existTmpIndex = findIndexOfCollageTemplateListByTemplateName(shopResInfoEvent.getResourceName());
					int selected = mCurrentTempPosition;
					if (existTmpIndex != -1) {
						mListCuteCollage.remove(existTmpIndex);
						if (existTmpIndex < mCurrentTempPosition) {
							mCurrentTempPosition--;
						}
					}
					int startPosition = findYunTemplateCounts();
					mListCuteCollage.add(startPosition, tempCollage);
					// The selection follows the removed and the inserted entry, so the template in
					// use stays selected, as its new copy when it is the one replaced. Out-of-range
					// results fall back to position 0.
					if (existTmpIndex == selected) {
						mCurrentTempPosition = startPosition;
					} else if (startPosition <= mCurrentTempPosition) {
						mCurrentTempPosition++;
					}
					updateCollageListViewWhenCuteMode(mCurrentTempPosition >= 0 && mCurrentTempPosition < mListCuteCollage.size() ? mCurrentTempPosition : 0);
					break;
				}
				case ResourceInfo.ACTION_RESOURCE_USE: {
					if (CommonUtil.DEBUG) {
						Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
					}
					int existTmpIndex = findIndexOfCollageTemplateListByTemplateName(shopResInfoEvent.getResourceName());
					// USE: selects the named template, or keeps the current one when the name is
					// not in the list.
					int picked = existTmpIndex == -1 ? mCurrentTempPosition : existTmpIndex;
					updateCollageListViewWhenCuteMode(picked >= 0 && picked < mListCuteCollage.size() ? picked : 0);
					break;
				}
			}
		}
	}

	/**
	 * Shows the masked list with position selected. When that is the first local template, it
	 * scrolls two items earlier so the last cloud entries stay in view: startPos 5 scrolls to 3,
	 * and startPos 2 or less scrolls to 0.
	 */
	private void updateCollageListViewWhenCuteMode(int position) {
		if (mCollageListView != null && mListCuteCollage != null) {
			mCollageListView.updateData(mListCuteCollage, position, false);
			int startPos = findYunTemplateCounts();
			if (position == startPos) {
				int startOfNoDownload = startPos > 2 ? startPos - 2 : 0;
				mCollageListView.scrollToPosition(startOfNoDownload);
			} else {
				mCollageListView.scrollToPosition(position);
			}
		}
	}

	/**
	 * Cloud entries sit at the front, so this count is also the index of the first local template.
	 */
	private int findYunTemplateCounts() {
		int count = 0;
		if (mListCuteCollage != null) {
			for (int i = 0; i < mListCuteCollage.size(); i++) {
				TemplateCollage ct = mListCuteCollage.get(i);
				if (ct instanceof YunTemplateCollage) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the first template whose path ends with the name, or -1; callers must ensure the
	 * masked list is non-null.
	 */
	private int findIndexOfCollageTemplateListByTemplateName(String resourceName) {
		int existTmpIndex = -1;
		for (int w = 0; w < mListCuteCollage.size(); w++) {
			if (mListCuteCollage.get(w).getPath().endsWith(resourceName)) {
				existTmpIndex = w;
				break;
			}
		}
		return existTmpIndex;
	}

	/**
	 * Presenter callback with shop packages. Packages for a different cell count are skipped; the
	 * rest become cloud templates with their thumbnail, title and zip URL, and are prepended to
	 * the masked list.
	 */
	@Override
	public void onShopResourceInfoAttached(List<ShopResourcePackageV2> packages, int resCategory) {
		if (packages == null || packages.isEmpty() || resCategory != 9
				|| mListPhotos == null || mListPhotos.isEmpty()) {
			return;
		}
		int cellCount = mListPhotos.size();
		List<TemplateCollage> yunTemplates = new ArrayList<>();

		for (ShopResourcePackageV2 info : packages) {
			if (TemplateCollageCategory.getCellCountFromTitle(info.getTitle()) != cellCount) {
				continue;
			}
			YunTemplateCollage template = new YunTemplateCollage(mContext.getApplicationContext(), ResourceUtil.getResourceLocalPath(info));
			template.setShopResourcePackageV2(info.getResourceInfo());
			template.setCellsCount(cellCount).setThumbUrl(info.getThumburl()).
					setTitle(info.getTitle()).setZipUrl(info.getPackageurl());
			yunTemplates.add(template);
		}
		if (mListCuteCollage == null) {
			mListCuteCollage = new ArrayList<>();
		}
		mListCuteCollage.addAll(0, yunTemplates);
		// Shifts the selection by the number prepended so it still points to the same template;
		// e.g. position 0 with 3 added becomes 3.
		mCurrentTempPosition += yunTemplates.size();
		// The clamp applies only when local templates exist; with only cloud entries the shifted
		// position is kept as is.
		if (mListCuteCollage.size() > yunTemplates.size()) {
			mCurrentTempPosition = mCurrentTempPosition >= mListCuteCollage.size() ? mListCuteCollage.size() - 1 : mCurrentTempPosition;
		}
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switchToCuteTemplate(mCurrentTempPosition);
				}
			});
		}
	}

	@Override
	public void onResume() {
		if (getActivity() != null) {
			ShareAds.loadAd(getActivity());
		}
		super.onResume();
		// Reloads gallery photos, since media may have changed while the fragment was paused.
		refreshPhotoList();
		OnEvent_2_20_B.onEventWithoutArgs(mContext, "collage_edit_onresume");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mScrollRunnable != null) {
			// Cancels a pending scroll hint so it cannot run while the fragment is paused.
			mHandler.removeCallbacks(mScrollRunnable);
			mScrollRunnable = null;
		}
	}

	private Runnable mScrollRunnable = null;

	// scrolls the template list forward and then back when the templates are wider than the screen
	private void handleCollageListViewPosition(final boolean hasStart) {
		// Distance is the plain list's width plus the border control minus the screen. E.g. 6
		// items of 200 px, a 100 px control and a 1080 px screen give 220. That scrolls forward
		// after 300 ms, then back by 220 after a further 600 ms. Requires the plain list to be
		// loaded.
		int temlateItemWidth = mCollageListView.getPhotoItemWidth();
		int templatesTotalWidth = temlateItemWidth * mListDorgeCollage.size();
		int screenWidth = AppConfig.getInstance().screenWidth;
		if (screenWidth <= templatesTotalWidth) {
			int squareWidth = mBounderTextView.getWidth();
			int destPosition = templatesTotalWidth + squareWidth - screenWidth;
			if (!hasStart) {
				destPosition = -destPosition;
			}
			final int scrollBy = destPosition;
			mScrollRunnable = new Runnable() {
				@Override
				public void run() {
					mCollageListView.smoothScrollBy(scrollBy, 0);
					if (hasStart) {
						handleCollageListViewPosition(false);
					}
				}
			};
			mHandler.postDelayed(mScrollRunnable, hasStart ? 300 : 600);
		}
	}

	private Dialog mLoadingDlg = null;
	private SharedPreferences mPref = null;


	/**
	 * Runs only when buckets are cached and the gallery shows photos with an adapter. It reloads
	 * all buckets on a worker thread and updates the gallery with the bucket matching the stored
	 * display name.
	 */
	private void refreshPhotoList() {
		if (mListBuckets != null && mGalleryLayout.getType() == GalleryLayout.TYPE_PHOTOS && !mGalleryLayout.ismPhotoAdapterNull()) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					mListBuckets = GalleryUtil.getPhotos(mContext.getContentResolver());
					for (final BucketInfo bucket : mListBuckets) {
						if (bucket.bucket_display_name.equals(mBucketName)) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mBucketName = bucket.bucket_display_name;
									mGalleryLayout.updateData(mStyle, bucket, getActivity());
								}
							});
							break;
						}
					}
				}
			}, "refreshPhotoList");
			thread.start();
		}
	}


	/**
	 * Builder-style setters meant to be chained before the fragment is shown; the activity given
	 * here is used for dialogs, ads, the store and events.
	 */
	public CollageFragment setActivity(Activity mActivity) {
		this.mActivity = mActivity;
		return this;
	}

	/**
	 * Copies the list, dropping null entries, so later replacement and indexing never meet a null
	 * photo; the argument itself must be non-null.
	 */
	public CollageFragment addPhotoInfos(List<PhotoInfo> listPhotoInfo) {
		this.mListPhotos = new ArrayList<PhotoInfo>();
		for (PhotoInfo info : listPhotoInfo) {
			if (info != null) {
				this.mListPhotos.add(info);
			}
		}
		return this;
	}

	public CollageFragment addBucketInfos(ArrayList<BucketInfo> listBuckets) {
		this.mListBuckets = listBuckets;
		return this;
	}

	public CollageFragment addBucketId(int bucketId) {
		this.mBucketId = bucketId;
		return this;
	}

	public void clearAdView() {
		if (mRootView != null) {
			mRootView.findViewById(R.id.box_ad).setVisibility(View.GONE);
		}
	}

	public InterstitialGiftBox mGiftBox;

	/**
	 * VIP users get no gift box; otherwise it is created in a task posted to mHandler, which runs
	 * after onCreateView has returned.
	 */
	private void initAds() {
		if (AppConfig.getInstance().isVipAds()) {
			mRootView.findViewById(R.id.box_ad).setVisibility(View.GONE);
		} else {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mGiftBox = new InterstitialGiftBox(mActivity, (ImageView) mRootView.findViewById(R.id.box_ad));
					}
				});
			}
		}
	}

	/**
	 * Analytics parameters sent with the share click; mMap_Params_2_18 holds the class, name and
	 * border for the template and border events.
	 */
	private Map<String, String> mMapParams = new HashMap<String, String>();
	private Map<String, String> mMap_Params_2_18 = new HashMap<>();
	/**
	 * Ensures the masked template click event is reported only once per fragment.
	 */
	boolean mFirstCuteTemplateUse = true;
	/**
	 * Selected position in the shown template list; shop inserts and replacements shift it so the
	 * same template stays selected.
	 */
	private int mCurrentTempPosition = 0;
	private List<String> mDownloadList = new ArrayList<String>();
	private ImageView mIvShare;
	private ImageView mIvSave;
	private ShopResourceRecommendPresenter mShopResourceRecommendPresenter;

}
