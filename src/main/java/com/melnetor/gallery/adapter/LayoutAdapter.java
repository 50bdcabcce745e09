/*
 * Adapter for a date-grouped photo grid. Its rows come from GalleryUtil, which splits a bucket's
 * photos by date and formats them into rows. Each row is either a date line shown by
 * DateViewHolder or a list of photos shown by PhotoParentLayoutViewHolder. The adapter also serves
 * as the IStyleController that the photo holders query for the current Style and for the photos
 * selected in edit mode. Every data rebuild posts an EnsureDataValideEvent that reports whether
 * the result is empty.
 */
package com.melnetor.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melnetor.gallery.GalleryUtil;
import com.melnetor.gallery.IStyleController;
import com.melnetor.gallery.Style;
import com.melnetor.gallery.messageevent.DeleteImageEvent;
import com.melnetor.gallery.messageevent.EnsureDataValideEvent;
import com.melnetor.gallery.viewholder.DateViewHolder;
import com.melnetor.gallery.viewholder.PhotoParentLayoutViewHolder;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.cydelor.gallery.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                            implements IStyleController {
    /**
     * Static, so each new adapter overwrites it for all instances. It holds the application
     * context, not the activity.
     */
    private static Context mContext;
    private RecyclerView            mRecyclerView;
    private Style                   mStyle = Style.SINGLE;
    private Activity                mActivity;
    
    public static final int GALLERY_VIEW_TYPE_DATE = 4097;
    private static final int GALLERY_VIEW_TYPE_PHOTOS = 4098;
    private static final int GALLERY_VIEW_TYPE_SINGLE_CAMERA = 4100;

    /**
     * Cleared when changeMode(Style) returns to SINGLE, and after a delete.
     */
    private List<GalleryUtil.PhotoInfo> mIndexEditList = new ArrayList<>();       //存储编辑状态下选中的图片
    private GalleryUtil.BucketInfo  mBucketInfo;                                        // 依赖的BucketInfo

    /**
     * Each inner list is one row: either a date line, as judged by IsPhotoDateInfoLine, or a group
     * of photos.
     */
    private ArrayList<ArrayList<GalleryUtil.PhotoInfo>> mData = new ArrayList<>();

    private boolean mEnableLongClick= true;
    private boolean mEnableBrowse = true;
    private boolean mEnableCameraView = true;
    /**
     * A third of the screen width minus 10dp. For example, 1080 px at density 3 gives (1080 - 30)
     * / 3 = 350.
     */
    int itemWidth;

    /****
     * 构造方法 传入Activity和所依赖的BucketInfo
     */
    public  LayoutAdapter(Style style, Activity activity, GalleryUtil.BucketInfo bucketInfo,
                          RecyclerView mRecyclerView, boolean enableCam) {
        mStyle = style;
        mActivity = activity;
        mContext = mActivity.getApplicationContext();

        mData.clear();

        mBucketInfo = bucketInfo;
        mEnableCameraView = enableCam;
        // The camera flag is passed in so the formatter can include the camera entry when building
        // rows.
        mData = GalleryUtil.FormatePhotoInfoListFromSplitedListForAdapter(
                GalleryUtil.SplitPhotoInfoListByDate(bucketInfo.innerItem), mEnableCameraView);

        this.mRecyclerView = mRecyclerView;

        itemWidth= (ScreenSizeUtil.getScreenWidth() - DensityUtil.dip2px(mContext, 10))/3;

        /** 确保数据有效 */
        EventBus.getDefault().post(new EnsureDataValideEvent(mData.isEmpty()));
    }

    public void onDestroy() {

    }


    @Override
    public boolean containsInEditList(GalleryUtil.PhotoInfo info) {
        return mIndexEditList.contains(info);
    }

    @Override
    public void addIntoEditList(GalleryUtil.PhotoInfo info) {
        // No duplicate check is made, so adding the same photo twice leaves two entries.
        mIndexEditList.add(info);
    }

    @Override
    public void removeFromEditList(GalleryUtil.PhotoInfo info) {
        // remove drops only the first equal entry.
        if(mIndexEditList.indexOf(info)>-1){

            mIndexEditList.remove(info);
        }
    }

    @Override
    public List<GalleryUtil.PhotoInfo> getEditList() {
        // Returns the live list, so changes made by callers alter the selection directly.
        return mIndexEditList;
    }

    @Override
    public boolean enableLongClick() {
        return mEnableLongClick;
    }

    @Override
    public boolean enableBrowse() {
        return mEnableBrowse;
    }

    public void enableBrowse(boolean enableBrowse){
        mEnableBrowse = enableBrowse;
    }

    public void enableLongClick(boolean enableLongClick){
        mEnableLongClick = enableLongClick;
    }

    public void enableAds(boolean isShowAds){

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case GALLERY_VIEW_TYPE_DATE:
                return new DateViewHolder(LayoutInflater.from(mActivity.getApplicationContext()).
                        inflate(R.layout.item_gallery_date_text, parent, false));

            case GALLERY_VIEW_TYPE_PHOTOS:
            // Any other type, including an unknown one, gets a photo-row holder.
            default:
                return new PhotoParentLayoutViewHolder(mActivity.getApplicationContext(),
                        LayoutInflater.from(mActivity.getApplicationContext()).
                                inflate(R.layout.item_gallery_photo_recyclerview, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The isEmpty guard matters because getItemCount reports 1 when the camera is enabled and
        // there are no rows.
        return !mData.isEmpty() && GalleryUtil.IsPhotoDateInfoLine(mData.get(position))
                ? GALLERY_VIEW_TYPE_DATE : GALLERY_VIEW_TYPE_PHOTOS;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null list means the single placeholder row counted by getItemCount.
        List<GalleryUtil.PhotoInfo> list =
                mData.isEmpty() ? null : mData.get(position);

        if(holder instanceof DateViewHolder){// 渲染日期的内容
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            if(dateViewHolder.tv_date != null && list != null){
                // The 1000L makes the seconds-to-milliseconds product a long, so large second
                // values cannot overflow an int.
                dateViewHolder.tv_date.setText(GalleryUtil.getInstance(mActivity)
                        .getDateStrFromTime(list.get(0).date_added * 1000L));// 秒转换为ms
            }
        }else{
            // 渲染照片的内容
            ((PhotoParentLayoutViewHolder) holder).bindViewWithData(this, mActivity,itemWidth ,list, this);

        }
    }

    private List<String> getEditList(List<GalleryUtil.PhotoInfo> delList) {
        List<String> deleteList = new ArrayList<>();
        for (GalleryUtil.PhotoInfo photoinfo : delList) {
            deleteList.add(photoinfo._data);
        }

        // Returns null rather than an empty list when nothing is selected, so DeleteImageEvent can
        // receive null.
        return deleteList.isEmpty() ? null :deleteList;
    }

    /**
     * 点击删除按钮
     */
    public void clickDeleteBtn() {
        // Deletion happens only outside SINGLE mode; in SINGLE mode this call just switches to
        // EDIT.
        if(!isNormalMode()){
            EventBus.getDefault().post(new DeleteImageEvent(getEditList(mIndexEditList)));

            // Builds a copy of the bucket that keeps its metadata but holds only the non-null
            // photos that were not selected, with count set to the number of survivors.
            List<GalleryUtil.PhotoInfo> infoList = new ArrayList<>();
            GalleryUtil.BucketInfo bucketInfo = new GalleryUtil.BucketInfo();
            bucketInfo.bucket_id = mBucketInfo.bucket_id;
            bucketInfo.bucket_display_name = mBucketInfo.bucket_display_name;
            bucketInfo.thumb_data = mBucketInfo.thumb_data;
            int size = mBucketInfo.innerItem.size();
            for (int i = 0; i < size; i++) {
                if(mBucketInfo.innerItem.get(i) != null && !mIndexEditList.contains(mBucketInfo.innerItem.get(i))){
                    infoList.add(mBucketInfo.innerItem.get(i));
                }
            }
            bucketInfo.count = infoList.size();
            bucketInfo.innerItem = infoList;
            UpdateDataImageList(GalleryUtil.SplitPhotoInfoListByDate(infoList), bucketInfo, false);

            mIndexEditList.clear();
        }
        // Called in both branches. It turns EDIT back into SINGLE after a delete, and turns SINGLE
        // into EDIT when no delete took place.
        changeMode();
    }

    /**
     * 改变模式
     * @param style  目标模式
     * @return true 改变成功 false 模式未改变
     */
    public boolean changeMode(Style style){
        // Requesting the current style returns false and does not refresh the list.
        if( mStyle == style ){
            return false;
        }
        mStyle = style;
        if(isNormalMode()){
            mIndexEditList.clear();
        }
        notifyVisibileItems();
        return true;
    }


    @Override
    public boolean changeMode() {
        // Toggles SINGLE and EDIT only. MULTI and DEL stay unchanged but are still refreshed, and
        // true is returned in every case.
        if(isNormalMode()){
            mStyle = Style.EDIT; // 进入编辑模式
        }else if(mStyle == Style.EDIT){ // 如果是编辑模式，那么返回单选模式
            mStyle = Style.SINGLE;
        }
        notifyVisibileItems();
        return true;
    }

    @Override
    public Style getStyle() {
        return mStyle;
    }

    @Override
    public boolean isNormalMode() {
        return mStyle == Style.SINGLE;
    }


    /**
     * getItemCount 返回日期+内容栏的 数量，显示相机且无数据时为1
     * @return 日期+内容栏的 数量
     */
    @Override
    public int getItemCount() {
        // Zero only when the camera is disabled and there are no rows.
        return mEnableCameraView && mData.isEmpty() ? 1 : mData.size();
    }

    private void notifyVisibileItems() {
        mRecyclerView.requestLayout();
        notifyDataSetChanged();
    }

    public void UpdateDataImageList(ArrayList<ArrayList<GalleryUtil.PhotoInfo>> AllPhotosAdapterList
            ,GalleryUtil.BucketInfo bucketInfo) {
        UpdateDataImageList(AllPhotosAdapterList, bucketInfo, false);
    }

    public void UpdateDataImageList(ArrayList<ArrayList<GalleryUtil.PhotoInfo>> AllPhotosAdapterList
            ,GalleryUtil.BucketInfo bucketInfo, boolean needRefresh) {
        // The camera flag from the constructor is reused, and observers learn through the posted
        // event whether the new rows are empty.
        mData.clear();

        mBucketInfo = bucketInfo;
        mData = GalleryUtil.FormatePhotoInfoListFromSplitedListForAdapter(AllPhotosAdapterList,
                mEnableCameraView);

        /** 确保数据有效 */
        EventBus.getDefault().post(new EnsureDataValideEvent(mData.isEmpty()));

        notifyDataSetChanged();
    }

    /**
     * 获取指定位置的照片日期
     * @param position 列表位置，小于0时按0处理
     * @return 照片日期，没有时为null
     */
    public String getDateTime(int position) {
        // A negative position is clamped to 0; one past the end returns null.
        if(position < 0){
            position = 0;
        }

        String dateStr = null;
        if(mData.size() > position && position >= 0){
            List<GalleryUtil.PhotoInfo> photoInfos = mData.get(position);
            GalleryUtil.PhotoInfo photoInfo = photoInfos.get(0);

            // When the camera entry fills the first slot, the row's date comes from its second
            // photo. A row holding only the camera entry has no date.
            if(photoInfo != null && GalleryUtil.isTypeCamera(photoInfo)){

                if(photoInfos.size() == 1){
                    return null;// 只有相机项时没有要显示的日期
                }else{
                    photoInfo = photoInfos.get(1);
                }

            }

            dateStr = GalleryUtil.getInstance(mActivity).getDateStrFromTime(photoInfo.date_added*1000L);
        }

        return dateStr;
    }
}
