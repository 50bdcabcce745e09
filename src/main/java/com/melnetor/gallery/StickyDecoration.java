/*
 * Draws sticky group headers for a RecyclerView. getItemOffsets reserves groupHeight of space
 * above the first item of each group and divideHeight above the other items. onDrawOver fills that
 * space with a background band, a rounded pill and the group name. The topmost visible group's
 * header is pinned at the top of the list and is pushed up as the last item of its group scrolls
 * away. Group membership comes only from the names returned by GroupListener, and items whose name
 * is null get no offset and no header.
 */
package com.melnetor.gallery;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

/**
 * 通用吸顶Decoration
 */

public class StickyDecoration extends RecyclerView.ItemDecoration{

    /**
     * GroupListener 用于判断是不是同一组
     */
    protected GroupListener groupListener;

    /** 画笔相关 */
    protected int    textColor        = 0xffffffff;
    /**
     * Horizontal text offset. onDrawOver rewrites this field on each pass: it stays positive when
     * aligned left and becomes negative when aligned right. The Builder stores twice the margin it
     * is given.
     */
    protected int    textSideMargin   = 10;
    protected int    textSize         = 40;
    /**
     * Widens the rounded pill by this amount on each side, beyond the width of the text.
     */
    protected float  textSidePadding  = 0;
    protected TextPaint textPaint        = null;
    protected Paint  roundRectPaint   = null;

    protected Paint  groupPaint       = null;
    protected int    groupBackground  = Color.parseColor("#00000000");
    protected float  groupHeight      = 45;
    protected boolean alignLeft       = true;

    protected int    divideColor      = Color.parseColor("#CCCCCC");
    protected float  divideHeight     = 0;

    /**
     * The constructor sets this to two thirds of the default groupHeight (45 gives 30).
     * setGroupHeight does not recompute it, so a new height also needs setRoundRectHeight.
     */
    protected float roundRectHeight = 0; /* 小于groupHeight */

    protected Paint  dividePaint      = null;

    /**
     * Protected, so instances are made through Builder. Each paint starts from the field defaults
     * above, and the Builder setters update the field and its paint together.
     */
    protected StickyDecoration(GroupListener groupListener) {
        this.groupListener = groupListener;

        groupPaint = new Paint();
        groupPaint.setColor(groupBackground);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.LEFT);

        roundRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        roundRectPaint.setColor(0xFFFFFFFF);
        roundRectPaint.setStyle(Paint.Style.FILL);
        roundRectHeight = (groupHeight * 2 / 3);

        dividePaint = new Paint();
        dividePaint.setColor(divideColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        String groupName = getGroupName(position);
        // With no group name the rect keeps the super values, so the item gets neither header
        // space nor divider space.
        if (null == groupName) {
            return;
        }

        // This reserved gap is exactly where onDrawOver paints a non-pinned header, ending at the
        // view's top.
        if (position == 0 || isGroupHead(position)) {
            outRect.top = (int) (groupHeight);
        } else {
        	outRect.top = (int) divideHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // The adapter item count bounds the look-ahead to position + 1 below.
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only the first visible child of each group draws a header. The first child on screen
        // always counts as such, which is what makes the top header sticky.
        String preGroupName = null;
        String currentGroupName;

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(view);
            currentGroupName = getGroupName(position);

            if (null != currentGroupName && !TextUtils.equals(currentGroupName, preGroupName)) {
                // top is the header's bottom edge, clamped to at least groupHeight. For example, a
                // child at top -120 with groupHeight 45 gives a header from 0 to 45. A group head
                // at top 300 gives a header from 255 to 300.
                float top = Math.max(groupHeight, view.getTop());
                if (position + 1 < itemCount) {
                    String nextGroupName = getGroupName(position + 1);
                    final int viewBottom = view.getBottom();

                    // nextGroupName != currentGroupName && viewBottom < top: 当前组最后一项即将离开屏幕顶部
                    if (!currentGroupName.equals(nextGroupName) && viewBottom < top) {
                        // For example, a bottom of 30 against a top of 45 draws the band from -15
                        // to 30, so the next group's header appears to push this one out.
                        top = viewBottom;
                    }
                }

                c.drawRect(left, top - groupHeight, right, top, groupPaint);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Computes the text baseline that centers the text in the band. With fm.top -30
                // and fm.bottom 8, the text is 38 high. In a 45 band that leaves 3.5 above and
                // below, so the baseline sits at top - 3.5 - 8.
                float targetTextCenterY = top - ((groupHeight - (fm.bottom - fm.top)) / 2) - fm.bottom;
                float targetLeft;
                float groupTextWidth = textPaint.measureText(currentGroupName);
                if (alignLeft) {
                    targetLeft = 0;
                } else {
                    // For right alignment the text ends at the right edge, and the negated margin
                    // below pulls it further left.
                    targetLeft = right - groupTextWidth;
                }
                // Taking abs first means repeated draws do not keep flipping the sign; the sign
                // follows only alignLeft.
                textSideMargin = Math.abs(textSideMargin);
                textSideMargin = alignLeft ? textSideMargin : -textSideMargin;

                float radius = roundRectHeight / 2;
                // The pill spans the text width, inset 5 px on each side and then grown by
                // textSidePadding. It is centered vertically in the band, and a radius of half its
                // height makes the ends fully round.
                c.drawRoundRect(new RectF(textSideMargin + left + targetLeft + 5 - textSidePadding,
                        top - groupHeight + (groupHeight - roundRectHeight) / 2,
                        groupTextWidth + (textSideMargin + left + targetLeft) - 5 + textSidePadding,
                        top - (groupHeight - roundRectHeight) / 2), radius, radius, roundRectPaint);
                c.drawText(currentGroupName, targetLeft + (textSideMargin + left), targetTextCenterY, textPaint);
            } else if (divideHeight != 0) {  //同一组的要显示均分线
                float top = view.getTop();
                // The divider is skipped while the child's top is inside the pinned header area.
                if (!(top < groupHeight)) {
                    c.drawRect(left, top - divideHeight, right, top, dividePaint);
                }
            }
            // Updated even when the name is null, so an item after a null-named one counts as a
            // new group.
            preGroupName = currentGroupName;
        }
    }

    /**
     * 判断是不是组中的第一个位置
     * 根据前一个组名，判断当前是否为新的组
     */
    protected boolean isGroupHead(int pos) {
        if (pos == 0) {
            return true;
        }
        String prevGroupName = getGroupName(pos - 1);
        String groupName = getGroupName(pos);

        // Two null names compare equal here, so consecutive unnamed items are treated as one
        // group.
        return !TextUtils.equals(prevGroupName, groupName);
    }

    /**
     * 获取组名
     */
    String getGroupName(int position) {
        //获取组名，用于判断是否是同一组
        if (groupListener != null) {
            return groupListener.getGroupName(position);
        }
        // Without a listener every name is null, which disables all offsets, headers and dividers.
        return null;
    }

    public interface GroupListener {
        String getGroupName(int position);
    }

    /**
     * Every setter mutates one shared instance, and build returns that same object, so calls made
     * on the Builder after build still change the decoration.
     */
    public static class Builder {
        protected StickyDecoration decoration;
        protected Builder(GroupListener groupListener) {
            decoration = new StickyDecoration(groupListener);
        }

        public static Builder init(GroupListener groupListener) {
            return new Builder(groupListener);
        }
        /**
         * 背景色
         */
        public Builder setGroupBackground(int Background) {
            decoration.groupBackground = Background;
            decoration.groupPaint.setColor(decoration.groupBackground);
            return this;
        }

        /**
         * 文字大小
         */
        public Builder setGroupTextSize(int textSize) {
            decoration.textSize = textSize;
            decoration.textPaint.setTextSize(decoration.textSize);
            return this;
        }

        /**
         * 可见高度
         */
        public Builder setGroupHeight(int groupHeight) {
            // Only the field changes; roundRectHeight keeps its earlier value.
            decoration.groupHeight = groupHeight;
            return this;
        }

        /**
         * 字体颜色
         */
        public Builder setGroupTextColor(int color) {
            decoration.textColor = color;
            decoration.textPaint.setColor(decoration.textColor);
            return this;
        }

        /**
         * 字体左侧间距
         */
        public Builder setTextSideMargin(float margin) {
            // The value is doubled and truncated, so 7.5 becomes 15.
            decoration.textSideMargin = (int) (margin * 2);
            return this;
        }

        /**
         * 字体的边距扩展
         */
        public Builder setTextSidePadding(float padding) {
        	decoration.textSidePadding = padding;
        	return this;
        }
        
        public Builder isAlignLeft(boolean alignLeft) {
            decoration.alignLeft = alignLeft;
            return this;
        }
        
        /**
         * 分割线
         */
        public Builder setDivideHeight(float divideHeight) {
            decoration.divideHeight = divideHeight;
            return this;
        }
        
        /**
         * 圆角矩形高度
         */
        public Builder setRoundRectHeight(float height) {
        	decoration.roundRectHeight = height;
            return this;
        }
        /**
         * 分割线颜色
         */
        public Builder setDivideColor(int divideColor) {
            decoration.divideColor = divideColor;
            decoration.dividePaint.setColor(divideColor);
            return this;
        }

        public StickyDecoration build() {
            return decoration;
        }
    }
}
