/*
 * A Gallery that can be used from layout XML; it adds nothing to the stock widget's behaviour.
 */
package cn.ixtato.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页的图片画廊
 */
public class DetialGallery extends Gallery {

	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
