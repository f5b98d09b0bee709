// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib.suspension.SuspensionDecoration): a RecyclerView
// decoration that draws a group title above the first item of each group (items with the same
// getSuspensionTag()) and keeps the current group's title pinned at the top, pushed up by the next title.
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The title height (30dp), text size (14sp) and colours are fixed here, with no setters for them.
 * There is also no header view count like the library decoration's setHeaderViewCount.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private List<? extends ISuspensionInterface> mDatas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private int mTitleHeight;
    private int colorTitleBg = 0xFFEEEEEE;
    private int colorTitleFont = 0xFF999999;
    private final int paddingLeft;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        return this;
    }

    private ISuspensionInterface item(int dataPos) {
        if (mDatas == null || dataPos < 0 || dataPos >= mDatas.size()) return null;
        return mDatas.get(dataPos);
    }

    private static boolean sameTag(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether the item at this data position starts a new group. */
    private boolean startsGroup(int dataPos) {
        ISuspensionInterface current = item(dataPos);
        if (current == null || !current.isShowSuspension() || current.getSuspensionTag() == null) return false;
        ISuspensionInterface previous = item(dataPos - 1);
        return previous == null || !sameTag(current.getSuspensionTag(), previous.getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter positions index mDatas directly, with nothing subtracted for header rows. With
        // headers above the data, every lookup here and in onDraw and onDrawOver is off by their
        // count.
        int position = parent.getChildAdapterPosition(view);
        if (startsGroup(position)) {
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (startsGroup(position)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - lp.topMargin;
                drawTitle(c, left, bottom - mTitleHeight, right, bottom, item(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) return;
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        int dataPos = first;
        ISuspensionInterface current = item(dataPos);
        if (current == null || !current.isShowSuspension() || current.getSuspensionTag() == null) return;
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(first);
        if (holder == null) return;
        View child = holder.itemView;
        int top = parent.getPaddingTop();
        boolean pushed = false;
        ISuspensionInterface next = item(dataPos + 1);
        if (next != null && !sameTag(current.getSuspensionTag(), next.getSuspensionTag())
                && child.getBottom() < top + mTitleHeight) {
            c.save();
            c.translate(0, child.getBottom() - (top + mTitleHeight));
            pushed = true;
        }
        drawTitle(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight,
                current.getSuspensionTag());
        if (pushed) c.restore();
    }

    private void drawTitle(Canvas c, int left, int top, int right, int bottom, String tag) {
        paint.setColor(colorTitleBg);
        c.drawRect(left, top, right, bottom, paint);
        paint.setColor(colorTitleFont);
        paint.getTextBounds(tag, 0, tag.length(), bounds);
        c.drawText(tag, left + paddingLeft, top + (bottom - top) / 2f + bounds.height() / 2f, paint);
    }
}
