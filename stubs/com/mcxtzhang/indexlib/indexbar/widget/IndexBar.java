// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib.indexbar.widget.IndexBar): the side letter bar.
// It lists A-Z and # (or, with setNeedRealIndex(true), only the tags of the source data, in list order);
// touching a letter scrolls the bound LinearLayoutManager to the first item with that tag (shifted by the
// header view count).
package com.mcxtzhang.indexlib.indexbar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mcxtzhang.indexlib.indexbar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.indexbar.helper.IIndexBarDataHelper;
import com.mcxtzhang.indexlib.indexbar.helper.IndexBarDataHelperImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Draws its own letters and only scrolls the bound LinearLayoutManager. Unlike the library's
 * IndexBar, it has no pressed-letter text view and no index-pressed listener to set.
 */
public class IndexBar extends View {
    public static final String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final List<String> indexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
    private boolean needRealIndex = false;
    private List<? extends BaseIndexPinyinBean> sourceDatas;
    private IIndexBarDataHelper dataHelper = new IndexBarDataHelperImpl();
    private LinearLayoutManager layoutManager;
    private int headerViewCount = 0;
    private int pressedBackground = 0x39000000;
    private int textColor = 0xFF616161;
    private int pressedIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The AttributeSet is only passed on to View. The text size is fixed at 12sp, and the pressed
     * background and text colour come from the fields above. The library reads these from its own
     * IndexBar attributes, which this stub ignores.
     */
    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public IIndexBarDataHelper getDataHelper() {
        return dataHelper;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        initIndexDatas();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndexBar setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        this.sourceDatas = sourceDatas;
        if (sourceDatas != null) {
            dataHelper.convert(sourceDatas);
            dataHelper.fillInexTag(sourceDatas);
        }
        initIndexDatas();
        requestLayout();
        return this;
    }

    private void initIndexDatas() {
        indexDatas.clear();
        if (needRealIndex) {
            if (sourceDatas != null) dataHelper.getSortedIndexDatas(sourceDatas, indexDatas);
        } else {
            indexDatas.addAll(Arrays.asList(INDEX_STRING));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = (fm.descent - fm.ascent) * 1.3f;
        int wantedWidth = (int) (paint.measureText("W") * 2) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (lineHeight * Math.max(indexDatas.size(), 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    private float gapHeight() {
        int count = Math.max(indexDatas.size(), 1);
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressedIndex >= 0) canvas.drawColor(pressedBackground);
        float gap = gapHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < indexDatas.size(); i++) {
            paint.setColor(i == pressedIndex ? Color.BLACK : textColor);
            float y = getPaddingTop() + gap * i + gap / 2f + baseline;
            canvas.drawText(indexDatas.get(i), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                if (indexDatas.isEmpty()) return true;
                int index = (int) ((event.getY() - getPaddingTop()) / gapHeight());
                index = Math.max(0, Math.min(indexDatas.size() - 1, index));
                if (index != pressedIndex) {
                    pressedIndex = index;
                    onIndexPressed(indexDatas.get(index));
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void onIndexPressed(String text) {
        if (layoutManager != null) {
            int position = getPosByTag(text);
            if (position != -1) layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /** The adapter position of the first item with the tag, or -1. */
    private int getPosByTag(String tag) {
        if (sourceDatas == null || tag == null) return -1;
        for (int i = 0; i < sourceDatas.size(); i++) {
            BaseIndexPinyinBean bean = sourceDatas.get(i);
            if (bean != null && tag.equals(bean.getBaseIndexTag())) return i + headerViewCount;
        }
        return -1;
    }
}
