/*
 * Renders one entry of the collage template list and updates it from list and download callbacks.
 * setTemplate picks the look. A YunTemplateCollage loads its thumbnail with Glide and shows its
 * title strip. Any other template clears the image, and onDraw paints its cell layout scaled into
 * the item. The download methods change only the strip's text, and the strip is visible only for
 * shop templates.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.assets.TemplateCollage;
import com.cydelor.assets.YunTemplateCollage;
import com.melnetor.selfie.R;

/**
 * One template of the list: a local template is drawn as its cells; a shop template shows its
 * thumbnail and title, and its download progress.
 */
public class CollageListItemView extends FrameLayout {

    public interface OnCollageClickListener {
        /**
         * itemView is null when the list selects the template without a tap.
         */
        void onNormalClick(TemplateCollage template, CollageListItemView itemView, int position);
    }

    private final ImageView mThumb;
    private final TextView mText;
    /**
     * Reused by every onDraw; only its colour changes with the template.
     */
    private final Paint mCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TemplateCollage mTemplate;

    public CollageListItemView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; this turns it on so the cells of local templates
        // get painted.
        setWillNotDraw(false);
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        // An ARGB value: partly transparent black, so the thumbnail shows through behind the white
        // text.
        mText.setBackgroundColor(0x99000000);
        mText.setTextSize(10);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setTemplate(TemplateCollage template, boolean selected) {
        mTemplate = template;
        setSelected(selected);
        setBackgroundColor(getResources().getColor(selected ? R.color.collage_item_selected : R.color.collage_item_bg));
        if (template instanceof YunTemplateCollage) {
            mText.setVisibility(VISIBLE);
            mText.setText(template.getTitle());
            Glide.with(getContext()).load(((YunTemplateCollage) template).getThumbUrl()).into(mThumb);
        } else {
            mText.setVisibility(GONE);
            // Clearing also cancels a pending thumbnail load, so a reused item that last held a
            // shop template shows no old image.
            Glide.with(getContext()).clear(mThumb);
        }
        // onDraw reads mTemplate, so every change of template needs a redraw.
        invalidate();
    }

    public void onDownloading(int process) {
        // process is inserted into the collage_downloading format string.
        mText.setText(getResources().getString(R.string.collage_downloading, process));
    }

    public void onDownloadSucceed() {
        mText.setText(R.string.collage_downloaded);
    }

    public void onDownloadFailed(String strErr) {
        mText.setText(R.string.collage_download_failed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shop templates show their thumbnail instead, and with no template there is nothing to
        // paint.
        if (mTemplate == null || mTemplate instanceof YunTemplateCollage) {
            return;
        }
        // The pad of one eighth of the width on each side leaves three quarters for the cells:
        // width 80 gives pad 10 and side 60, so a frame edge at 0.5 lands at 40 and one at 1.0 at
        // 70. The height is not used, so vertical positions also scale by the width.
        int pad = getWidth() / 8;
        float side = getWidth() - 2 * pad;
        mCellPaint.setColor(getResources().getColor(mTemplate.hasMask() ? R.color.collage_cell_masked : R.color.collage_cell));
        for (int i = 0; i < mTemplate.getCellsCount(); i++) {
            RectF frame = mTemplate.getCellRect(i);
            RectF rect = new RectF(pad + frame.left * side, pad + frame.top * side, pad + frame.right * side, pad + frame.bottom * side);
            // Insetting each rect by one pixel leaves a two-pixel gap between neighbouring cells.
            rect.inset(1, 1);
            // With a mask, each cell is drawn as the oval inside its rect; otherwise as the plain
            // rect.
            if (mTemplate.hasMask()) {
                canvas.drawOval(rect, mCellPaint);
            } else {
                canvas.drawRect(rect, mCellPaint);
            }
        }
    }
}
