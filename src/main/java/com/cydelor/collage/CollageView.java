/*
 * Holds one Cell per template cell, with frames in 0..1 units that cellRect maps into the square
 * view around the border. cellMatrix places each photo, and a DST_IN layer applies the cell's
 * mask. save renders the same picture into a bitmap. Touches are decided on ACTION_UP from the
 * cells under the down and up points. Results go to the CellListener, and rotate and mirror act on
 * mCurrent, the last selected cell.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.assets.TemplateCollage;
import com.melnetor.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The square collage of a template's cells. Each cell shows its photo scaled to cover it, turned
 * by its rotation and mirrored on demand, cut by its mask if it has one; the border separates the
 * cells. A tap selects a cell (another tap on it lets it go), a drag from one cell to another
 * swaps them.
 */
public class CollageView extends View {

    /**
     * Within this class, onStatusChanged is called only with true, after a swap.
     */
    public interface CellListener {
        /**
         * Called with the index of a newly selected cell, just before onCellOptionListen.
         */
        void onCellIndexListen(int index);

        /**
         * A cell was selected (true, with its rect in this view) or let go (false).
         */
        void onCellOptionListen(boolean isCanMirrorRotate, RectF cellRect);

        void onStatusChanged(boolean isChanged);

        /**
         * Called after the two cells' photos, rotations and mirror flags have been swapped.
         */
        void onCellExChange(int fromIndex, int toIndex);
    }

    /**
     * Border widths in dp of the indexes 0..3.
     */
    private static final int[] BOUNDER_DP = {0, 3, 6, 10};

    /**
     * frame and mask come from the template and stay fixed; bmp, rotate and mirror are the user's
     * state and move together in exchange.
     */
    private static class Cell {
        RectF frame;
        Bitmap mask;
        Bitmap bmp;
        /**
         * Degrees passed to Matrix.postRotate; cellMatrix treats any value that is not a multiple
         * of 180 as turned sideways.
         */
        int rotate;
        boolean mirror;
    }

    private final List<Cell> mCells = new ArrayList<Cell>();
    private CellListener mListener;
    /**
     * An index into BOUNDER_DP, kept within 0..3 by setBounder; the start value 1 gives a 3 dp
     * border.
     */
    private int mBounder = 1;
    /** The cell last selected, which rotate and mirror act on. */
    private int mCurrent = -1;
    /**
     * Whether the outline is drawn. mCurrent can stay set while this is false, so rotate and
     * mirror still act on that cell.
     */
    private boolean mShowSelect;
    /**
     * The cell under the finger at ACTION_DOWN, or -1; ACTION_UP compares it with the cell under
     * the up point.
     */
    private int mDownIndex = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the photo only where the mask is opaque, taking on the mask's alpha.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mSelectPaint.setStyle(Paint.Style.STROKE);
        mSelectPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        mSelectPaint.setStrokeWidth(DensityUtil.dip2px(context, 3));
    }

    public void setOnCellListener(CellListener listener) {
        mListener = listener;
    }

    /**
     * Takes the template's cells, empty; false when the template has none.
     */
    public boolean setCollage(TemplateCollage template) {
        // On false, the current cells are left as they were.
        if (template == null || template.getCellsCount() == 0) {
            return false;
        }
        mCells.clear();
        for (int i = 0; i < template.getCellsCount(); i++) {
            Cell cell = new Cell();
            cell.frame = template.getCellRect(i);
            cell.mask = template.getMask(i);
            mCells.add(cell);
        }
        // Resets selection and drag state, since the old indexes may not exist in the new
        // template.
        mCurrent = -1;
        mShowSelect = false;
        mDownIndex = -1;
        invalidate();
        return true;
    }

    /**
     * Fills every cell with the photos in turn.
     */
    public void setImage(Bitmap[] bmps) {
        for (int i = 0; i < mCells.size(); i++) {
            // The modulo repeats photos when there are fewer photos than cells: 2 photos over 5
            // cells give 0, 1, 0, 1, 0. bmps must not be empty, since a modulo by zero length
            // throws ArithmeticException.
            mCells.get(i).bmp = bmps[i % bmps.length];
        }
        invalidate();
    }

    public void setImage(Bitmap bmp, int index) {
        setImage(bmp, index, true);
    }

    /**
     * Out-of-range indexes are ignored; refresh false lets a caller fill several cells and redraw
     * once.
     */
    public void setImage(Bitmap bmp, int index, boolean refresh) {
        if (index >= 0 && index < mCells.size()) {
            mCells.get(index).bmp = bmp;
            if (refresh) {
                invalidate();
            }
        }
    }

    /**
     * Puts another photo in the cell, unturned and unmirrored.
     */
    public void onExChangeImage(Bitmap bmp, int index) {
        if (index >= 0 && index < mCells.size()) {
            Cell cell = mCells.get(index);
            cell.bmp = bmp;
            // Resetting rotate and mirror starts the new photo upright, unlike exchange, which
            // moves both values along with the photos.
            cell.rotate = 0;
            cell.mirror = false;
            invalidate();
        }
    }

    public int getRotate() {
        // 0 while no cell has ever been selected.
        return mCurrent == -1 ? 0 : mCells.get(mCurrent).rotate;
    }

    public void setRotate(int rotate) {
        if (mCurrent != -1) {
            mCells.get(mCurrent).rotate = rotate;
            invalidate();
        }
    }

    public void mirror() {
        if (mCurrent != -1) {
            // A toggle, so two calls give back the original orientation.
            mCells.get(mCurrent).mirror = !mCells.get(mCurrent).mirror;
        }
    }

    /**
     * The border width by index 0..3.
     */
    public void setBounder(int index) {
        // Clamps any index into 0..3: -2 gives 0 and 7 gives 3.
        mBounder = Math.max(0, Math.min(index, BOUNDER_DP.length - 1));
        invalidate();
    }

    /**
     * Ends a touch: no drag goes on and no cell shows as selected.
     */
    public void onUp() {
        // Unlike select(-1), this does not notify the listener.
        mDownIndex = -1;
        mShowSelect = false;
        invalidate();
    }

    public void onDestroy() {
        // Only drops references; the bitmaps are not recycled here.
        mCells.clear();
        mListener = null;
    }

    /**
     * The collage as shown, without the selection.
     */
    public Bitmap save() {
        // A view not yet laid out has no size, and createBitmap rejects zero dimensions, so null
        // is returned instead.
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(bmp));
        return bmp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is square. When the height is unconstrained the width sets both sides;
        // otherwise the smaller side does, so 1080 by 1500 gives 1080 by 1080.
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas);
        if (mShowSelect && mCurrent != -1) {
            canvas.drawRect(cellRect(mCurrent), mSelectPaint);
        }
    }

    private void drawCollage(Canvas canvas) {
        // White shows through the borders and through any cell without a photo.
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < mCells.size(); i++) {
            Cell cell = mCells.get(i);
            // Cells without a usable photo are skipped and stay white.
            if (cell.bmp == null || cell.bmp.isRecycled()) {
                continue;
            }
            RectF rect = cellRect(i);
            canvas.save();
            // The clip keeps a photo scaled beyond its cell from spilling into its neighbours and
            // the borders.
            canvas.clipRect(rect);
            if (cell.mask != null) {
                // An offscreen layer makes the DST_IN mask cut only this photo, not what the
                // canvas already holds.
                canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
            }
            canvas.drawBitmap(cell.bmp, cellMatrix(cell, rect), mPaint);
            if (cell.mask != null) {
                canvas.drawBitmap(cell.mask, null, rect, mMaskPaint);
                // This restore composites the masked layer; the restore after it drops the clip,
                // so the order matters.
                canvas.restore();
            }
            canvas.restore();
        }
    }

    /**
     * The cell's rect in this view: the collage keeps half a border all round and each cell half
     * a border on each side, so every border is one border wide.
     */
    private RectF cellRect(int index) {
        RectF frame = mCells.get(index).frame;
        // Example: width 300 px with a 6 px border gives half 3 and size 294. A frame 0..0.5 wide
        // maps to 3..150, inset to 6..147. Its neighbour 0.5..1 maps to 150..297, inset to
        // 153..294. That leaves 6 px between the cells and at both edges. The width serves both
        // axes, so frames assume the square view.
        float half = DensityUtil.dip2px(getContext(), BOUNDER_DP[mBounder]) / 2f;
        float size = getWidth() - 2 * half;
        RectF rect = new RectF(half + frame.left * size, half + frame.top * size,
                half + frame.right * size, half + frame.bottom * size);
        rect.inset(half, half);
        return rect;
    }

    /**
     * Centres the photo on the cell, turned and mirrored, at the smallest scale that covers it.
     */
    private static Matrix cellMatrix(Cell cell, RectF rect) {
        Bitmap bmp = cell.bmp;
        // A sideways photo swaps width and height before fitting, so a 400x300 photo turned 90
        // degrees fits as 300x400.
        boolean turned = cell.rotate % 180 != 0;
        float width = turned ? bmp.getHeight() : bmp.getWidth();
        float height = turned ? bmp.getWidth() : bmp.getHeight();
        // The larger ratio makes the photo cover the whole cell, and the clip cuts the overflow: a
        // 200x100 cell over a 400x400 photo gives max(0.5, 0.25) = 0.5, drawing 200x200.
        float scale = Math.max(rect.width() / width, rect.height() / height);
        Matrix matrix = new Matrix();
        // Moving the photo's centre to the origin first makes rotation and mirroring pivot there;
        // the last translate puts that centre on the cell's centre.
        matrix.postTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
        matrix.postRotate(cell.rotate);
        // A negative x scale mirrors left to right after the rotation.
        matrix.postScale(cell.mirror ? -scale : scale, scale);
        matrix.postTranslate(rect.centerX(), rect.centerY());
        return matrix;
    }

    private int findCell(float x, float y) {
        // Searches from the last cell, so overlapping cells resolve to the one drawn on top; a
        // point in a border belongs to no cell and gives -1.
        for (int i = mCells.size() - 1; i >= 0; i--) {
            if (cellRect(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the cell is recorded here; nothing changes until the finger lifts.
                mDownIndex = findCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP: {
                int down = mDownIndex;
                int up = findCell(event.getX(), event.getY());
                mDownIndex = -1;
                // Down and up in different cells swap the two.
                if (down != -1 && up != -1 && up != down) {
                    exchange(down, up);
                } else if (down != -1 && up == down && !(mShowSelect && up == mCurrent)) {
                    select(up);
                } else {
                    // Also reached when the down or up point lies outside every cell.
                    select(-1);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mDownIndex = -1;
                break;
        }
        // Returning true claims the whole gesture, so ACTION_UP is delivered here.
        return true;
    }

    private void select(int index) {
        // -1 hides the outline but keeps mCurrent, so rotate and mirror still act on the last
        // picked cell.
        mShowSelect = index != -1;
        if (index != -1) {
            mCurrent = index;
        }
        if (mListener != null) {
            if (index != -1) {
                mListener.onCellIndexListen(index);
            }
            mListener.onCellOptionListen(index != -1, index == -1 ? null : cellRect(index));
        }
        invalidate();
    }

    /**
     * Swaps photo, rotation and mirror as one unit, so each photo keeps its look in its new place;
     * frames and masks stay with the positions.
     */
    private void exchange(int from, int to) {
        Cell a = mCells.get(from);
        Cell b = mCells.get(to);
        Bitmap bmp = a.bmp;
        a.bmp = b.bmp;
        b.bmp = bmp;
        int rotate = a.rotate;
        a.rotate = b.rotate;
        b.rotate = rotate;
        boolean mirror = a.mirror;
        a.mirror = b.mirror;
        b.mirror = mirror;
        // Hides the outline directly rather than through select; the listener learns of it from
        // onCellOptionListen(false) below, and mCurrent is kept.
        mShowSelect = false;
        if (mListener != null) {
            mListener.onCellExChange(from, to);
            mListener.onStatusChanged(true);
            mListener.onCellOptionListen(false, null);
        }
        invalidate();
    }
}
