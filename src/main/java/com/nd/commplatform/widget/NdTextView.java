/*
 * Draws text wrapped to the available width. setText stores the string with line breaks replaced
 * and requests a layout; onMeasure then splits it into the lines list, and onDraw paints one entry
 * per line height. With an AT_MOST or EXACTLY width spec the spec size is the wrap width;
 * otherwise the view takes the text's full measured width. lines is rebuilt on every measure, so
 * size and text changes go through requestLayout.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * 按可用宽度自动换行绘制文本的View
 */
public class NdTextView extends View {

	private static final String TAG = "NdTextView";

	// 换行
	private static char[] LINE_BREAKS = { '\n', '\r' };
	/**
	 * Each character in LINE_BREAKS is replaced by the one at the same index here, so '\n' becomes
	 * a space.
	 */
	private static char[] LINE_BREAK_REPLACEMENTS = { ' ', '\uFEFF' };

	// 画笔
	private Paint paint;
	/**
	 * Filled by calculateTextHeight during measure and read by onDraw; setText clears it, so
	 * nothing is drawn until the next measure.
	 */
	private ArrayList<String> lines = new ArrayList<String>();

	private String text = "";

	static {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.measureText("H");
	}

	public NdTextView(Context context) {
		super(context);
		initPaint();
	}

	public NdTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initPaint();
	}

	public NdTextView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		setTextSizeSp(16);
		paint.setColor(0xFF515151);
	}

	/**
	 * AT_MOST takes the smaller of the text height and the limit, EXACTLY keeps the given size,
	 * and UNSPECIFIED takes the text height. A zero width returns 0 without measuring.
	 * calculateTextHeight runs in every other case because it also fills lines.
	 */
	private int resolveHeight(int mw, int hms) {
		int height = 0;
		if (mw <= 0) {
			Log.d(TAG, "Measure Width: 0 !!");
		} else {
			int mode = MeasureSpec.getMode(hms);
			height = MeasureSpec.getSize(hms);
			int lhh = calculateTextHeight(mw);
			if (MeasureSpec.AT_MOST == mode) {
				height = Math.min(lhh, height);
			} else if (MeasureSpec.EXACTLY == mode) {

			} else {
				height = lhh;
			}

			if (height <= 0) {
				Log.d(TAG, "Measure Height: 0 !!");
			}
		}
		return height;
	}

	private int getLineHeight() {
		// ascent is negative, so -ascent + descent is the font height; 2 pixels of spacing are
		// added and the sum rounded up, e.g. ascent -14.8 and descent 3.9 give ceil(20.7) = 21.
		float lineHeight = -paint.ascent() + paint.descent() + 2;
		return (int) Math.ceil(lineHeight);
	}

	/**
	 * AT_MOST and EXACTLY both keep the spec's size as the width; any other mode uses the
	 * rounded-up width of the whole text.
	 */
	private int resolveWidth(int widthMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		lines.clear();
		if (MeasureSpec.AT_MOST == mode) {

		} else if (MeasureSpec.EXACTLY == mode) {

		} else {
			lines.add(text);
			measureWidth = (int) Math.ceil(paint.measureText(text));
		}
		return measureWidth;
	}

	/**
	 * Fills lines as a side effect. text is empty until setText is called.
	 */
	private int calculateTextHeight(int width) {
		// 左右间隙，以及多留2个像素的空间
		int textWidth = width - getPaddingLeft() - getPaddingRight() - 2;
		int lineHeight = getLineHeight();
		lines.clear();

		int textLength = text.length();
		int lineWidth = 0;
		int begin = 0;
		int end = 0;
		int conutOfPerLine = 0;
		// Each step tries a chunk sized by dividing the space left on the line by the width of
		// "MM", at least one character.
		float credibleFontWidth = paint.measureText("MM");
		for (int i = 0; i < textLength; ) {
			conutOfPerLine = (int) ((textWidth - lineWidth) / credibleFontWidth);
			if (conutOfPerLine <= 0) {
				conutOfPerLine = 1;
			}
			// E.g. textWidth 100, lineWidth 40 and "MM" 20 wide: (100 - 40) / 20 = 3 characters
			// are tried from i.
			end = i + conutOfPerLine;
			if (end > textLength) {
				end = textLength;
			}
			lineWidth += (int) Math.ceil(paint.measureText(text, i, end));
			// On overflow the line is closed before i and the same chunk is tried again on a fresh
			// line. At the start of a line at least one character is always placed on it.
			if (lineWidth > textWidth && begin == i) {
				lineWidth = (int) Math.ceil(paint.measureText(text, i, i + 1));
				i++;
			} else if (lineWidth > textWidth) {
				lineWidth = 0;
				lines.add(text.substring(begin, i));
				
				begin = i;
			} else {
				// The chunk fits, so it stays on the line and i moves past it.
				i = end;
			}
		}
		// 最后一行 
		if (lineWidth > 0) {
			lines.add(text.substring(begin));
		}
		// One line height per line plus vertical padding and 4 extra pixels, e.g. 3 lines of 21
		// with no padding give 67.
		return lineHeight * lines.size() + getPaddingTop() + getPaddingBottom() + 4;
	}

	/**
	 * Converts sp to pixels with the display metrics, using system resources when there is no
	 * context, and requests a layout because line breaks depend on text size.
	 */
	public void setTextSizeSp(int dp) {
		Context context = getContext();
		Resources resources;
		if (context == null) {
			resources = Resources.getSystem();
		} else {
			resources = context.getResources();
		}
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp,
				resources.getDisplayMetrics());
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setText(CharSequence charSequence) {
		// A null charSequence throws here.
		text = charSequence.toString();
		// 替换掉换行符
		text = text.replace(LINE_BREAKS[0], LINE_BREAK_REPLACEMENTS[0]);
		text = text.replace(LINE_BREAKS[1], LINE_BREAK_REPLACEMENTS[1]);
		
		lines.clear();
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}
    
	@Override
	protected void onDraw(Canvas canvas) {
		// Baselines start one line height down and move one line height per line; drawing stops
		// once a baseline passes bottom, one line height past the measured height.
		if (getMeasuredWidth() > 0) {
			int lineCount = lines.size();
			int lineY = getLineHeight(); 
			int bottom = lineY + getMeasuredHeight();
			for (int i = 0; i < lineCount; i++) {
				canvas.drawText(lines.get(i), getPaddingLeft(),
						lineY, paint);
				lineY += getLineHeight();
				if (lineY > bottom) {
					// 超出了部分
					break;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is resolved first because the wrapped height depends on it.
		int width = resolveWidth(widthMeasureSpec);
		int height = resolveHeight(width, heightMeasureSpec);
		setMeasuredDimension(width, height + 2);
	}
}
