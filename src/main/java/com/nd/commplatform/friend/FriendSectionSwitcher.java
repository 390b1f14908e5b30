/*
 * Shows a vertical strip of section labels and reports which label is tapped. Its 27 TextView rows
 * are created once; onMeasure sizes the strip and the rows, and onLayout decides how many rows
 * fit, stacks them and gives each a section index through computeSpan. That index becomes the
 * row's tag and picks its text, and the unused rows are collapsed. onClick hands the tag to the
 * SectionSelectedListener, and touching the strip shows its black background at about half opacity
 * until the finger lifts.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FriendSectionSwitcher extends ViewGroup implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "FriendSectionSwitcher";

    /**
     * Number of row views built in initViews; the rest of the class indexes children up to this
     * count.
     */
    private static final int SECTION_COUNT = 27;
    /**
     * Stored as given, without a copy; null means no rows are laid out.
     */
    private String[] sections;
    private SectionSelectedListener listener;

    public FriendSectionSwitcher(Context context) {
        super(context);
        initViews();
    }

    public FriendSectionSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FriendSectionSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Without sections, the row index itself is returned.
     */
    private int computeSpan(int rowCount, int rowIndex) {
        int position = rowIndex;

        if (sections != null && sections.length > 0) {
            // Spreads the sections evenly across the available rows: row i shows section
            // i*length/rows. For example, 27 sections in 9 rows gives i*3, and in 10 rows
            // 0, 2, 5, ..., 24, so every row stays within the section array and the last
            // sections can still be reached.
            position = rowIndex * sections.length / rowCount;
        }

        return position;
    }

    /**
     * Rows are built at once because getTextHeight and getCharWidth read the paint of child 0; the
     * background starts at alpha 0, so only touches show it.
     */
    private void initViews() {
        setFocusable(false);
        setBackgroundColor(Color.rgb(0, 0, 0));
        setFaded(true);
        for (int i = 0; i < SECTION_COUNT; ++i) {
            TextView textView = createSectionView();
            textView.setOnClickListener(this);
            addView(textView);
        }
    }

    private void setSectionText(int index, TextView textView) {
        // An index past the end of sections, or no sections at all, gives an empty label.
        if (sections != null && sections.length > index) {
            textView.setText(sections[index]);
        } else {
            textView.setText(null);
        }
    }

    /**
     * Each row takes twice the text height, with at least one row. Example: 540 pixels with a
     * 20-pixel text height gives 540 / 40 = 13 rows.
     */
    private int computeVisibleCount(int top, int bottom) {
        int cnt = (bottom - top) / (getTextHeight() * 2);
        if (cnt <= 0) {
            cnt = 1;
        }
        return cnt;
    }

    private TextView createSectionView() {
        TextView view = new TextView(super.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        view.setPadding(0, 0, 0, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.rgb(0, 0, 0));

        return view;
    }

    private void setFaded(boolean faded) {
        Drawable d = super.getBackground();
        if (d != null) {
            // mutate keeps the alpha change from reaching other drawables that share this
            // background's state; 0 hides it and 127 shows it.
            d = d.mutate();
            d.setAlpha(faded ? 0 : 127);
        }
        invalidate();
    }

    /**
     * Width of one "H" plus horizontal padding; measureWidth asks for four of these.
     */
    private int getCharWidth() {
        int charWidth2 = (int)((TextView)getChildAt(0)).getPaint().measureText("H") + getPaddingLeft()
            + getPaddingRight();
        return charWidth2;
    }

    private int getTextHeight() {
        TextView firstItemView = (TextView)getChildAt(0);
        // Paint ascent is negative, so it is negated before descent is added.
        float ascent = -firstItemView.getPaint().ascent();
        float descent = firstItemView.getPaint().descent();
        int height = (int)(Math.ceil(ascent + descent) + getPaddingTop() + getPaddingBottom());

        return height;
    }

    /**
     * Uses the same row count and height as onLayout, so children are measured at the height they
     * are laid out with. Example: 540 pixels and 27 sections give min(13, 27) = 13 rows of
     * round(540 / 13) = 42 pixels.
     */
    private int computeRowHeight(int height) {
        int rowCount = 0;
        if (sections != null) {
            rowCount = Math.min(computeVisibleCount(0, height), sections.length);
        }

        int rowHeight = (rowCount > 0) ? (int)Math.round((double)height / rowCount) : 0;
        return rowHeight;
    }

    /**
     * Child 0 is resized too, so getTextHeight and getCharWidth change with the new size.
     */
    public void setTextSize(int size) {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; ++i) {
            TextView textView = (TextView)getChildAt(i);
            textView.setTextSize(size);
        }
    }

    public void setSectionSelectedListener(SectionSelectedListener Listener) {
        this.listener = Listener;
    }

    public void setHidden(boolean hidden) {
        super.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public void setSections(String[] sections) {
        this.sections = sections;
        // Labels are written only in onLayout, so a new layout is needed for them to change.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; ++i) {
            TextView textView = (TextView)getChildAt(i);
            textView.setTextColor(color);
        }
    }

    protected int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the text
            int charWidth = getCharWidth();
            int chars = 4;
            result = charWidth * chars;
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    protected int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the text (beware: ascent is a negative number)
            int rowCount;
            // Without an exact height, one text height per section, or per row view when there are
            // no sections. Because onLayout gives each row two text heights, 27 sections at 20
            // pixels measure 540 and show 13 rows.
            if (sections != null) {
                rowCount = sections.length;
            } else {
                rowCount = SECTION_COUNT;
            }
            int textHeight = getTextHeight();
            result = textHeight * rowCount;
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down shows the background and up hides it; the event is still passed on, so rows
                // get their clicks.
                setFaded(false);
                break;
            case MotionEvent.ACTION_UP:
                setFaded(true);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView && listener != null) {
            // The tag is set in onLayout; a row that has not been laid out has none and is
            // ignored.
            Integer i = (Integer)view.getTag();
            if (i != null) {
                listener.onSectionSelected(i);
            }
        }
    }

    int visibleCount = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Same count as computeRowHeight but from the given bounds; no sections means no rows.
        final int rowCount = this.sections != null ? Math.min(computeVisibleCount(top, bottom), this.sections.length) : 0;
        int rowHeight = (rowCount > 0) ? (int)Math.round((double)(bottom - top) / rowCount) : 0;

        this.visibleCount = rowCount;
        int visibleLeft = 0;
        int visibleRight = right - left;

        int visibleTop = 0;
        for (int i = 0; i < rowCount; ++i) {
            TextView textView = (TextView)getChildAt(i);
            textView.layout(visibleLeft, visibleTop, visibleRight, visibleTop + rowHeight);

            int index = computeSpan(rowCount, i);
            textView.setTag(Integer.valueOf(index));
            setSectionText(index, textView);

            visibleTop += rowHeight;
        }

        // Rows beyond the count get no size, so they are neither drawn nor hit by touches.
        for (int i = rowCount; i < SECTION_COUNT; ++i) {
            TextView textView = (TextView)getChildAt(i);
            textView.layout(-1, -1, -1, -1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int rowHeight = computeRowHeight(height);

        // Every row view, shown or not, is measured at the full width and the shared row height.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);

        int cnt = getChildCount();
        for (int i = 0; i < cnt; ++i) {
            TextView textView = (TextView)getChildAt(i);
            textView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }
    public interface SectionSelectedListener {
        void onSectionSelected(int index);
    }
}
