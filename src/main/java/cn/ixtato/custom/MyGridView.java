/*
 * Reads the custom isScroll attribute once at construction, defaulting to true, and changes
 * measuring only when it is false.
 */
package cn.ixtato.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.ixtato.R;

/**
 * 表格控件：属性isScroll为false时不滚动，按全部行的高度测量（可放在ScrollView中）
 */
public class MyGridView extends GridView {

	private boolean isScroll = true;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.isScroll });
		isScroll = a.getBoolean(0, true);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!isScroll) {
			// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two
			// to be the largest value that fits; AT_MOST then lets the grid report its full
			// content height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
