/*
 * Reserves space under each list row equal to the paint's stroke width and draws a line across the
 * list, centred in that space. The Builder collects the Paint and build hands it to the private
 * constructor. The decoration keeps using that same Paint, so its stroke width sets both the gap
 * and the line's thickness.
 */
package cn.calsaza.uikit.ui.widget.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the paint's stroke width below each row and draws a horizontal line there.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint = builder.paint;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The stroke width is cast to int, so a fractional width shrinks the gap: a 1.5 px stroke
        // leaves a 1 px gap.
        outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Lines run between the list's left and right padding, not between each child's own edges.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line sits in the middle of the space left below the row.
            float y = child.getBottom() + child.getTranslationY() + mPaint.getStrokeWidth() / 2;
            c.drawLine(left, y, right, y, mPaint);
        }
    }

    public static class Builder {
        private Paint paint;

        public Builder(Context context) {
        }

        public Builder paint(Paint paint) {
            this.paint = paint;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
