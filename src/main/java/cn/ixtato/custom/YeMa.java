/*
 * Draws a row of page dots centred horizontally, one 15-pixel bitmap per page spaced 12 pixels
 * apart. The current page uses a different drawable.
 */
package cn.ixtato.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ixtato.R;

public class YeMa extends View {
	public YeMa(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YeMa(Context context) {
		super(context);
	}

	/**
	 * -1 means no page is selected yet.
	 */
	private int mCurrentPage = -1; // 当前页
	private int mTotalPage = 0; // 总页数

	public void setTotalPage(int nPageNum) {
		mTotalPage = nPageNum;
		// Pulls the current page back inside a shrunk range; a total of 0 leaves -1. No redraw is
		// requested here.
		if (mCurrentPage >= mTotalPage)
			mCurrentPage = mTotalPage - 1;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setCurrentPage(int nPageIndex) {
		// Out-of-range or unchanged indices are ignored, so only a real change triggers a redraw.
		if ((nPageIndex >= 0) && (nPageIndex < mTotalPage)
				&& (mCurrentPage != nPageIndex)) {
			mCurrentPage = nPageIndex;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);

		Rect r = new Rect();
		getDrawingRect(r);

		int iconWidth = 15;
		int iconHeight = 15;
		int iconSpace = 12;
		// Example: width 200 with 3 pages, row width 3*15 + 2*12 = 69, so x = (200 - 69) / 2 = 65.
		int x = (r.width() - (iconWidth * mTotalPage + iconSpace
				* (mTotalPage - 1))) / 2;
		// Dividing by 1.4 instead of 2 places the dots below centre: height 50 gives y = 35 / 1.4
		// = 25.
		int y = (int) ((r.height() - iconHeight) / 1.4);
		for (int i = 0; i < mTotalPage; i++) {
			int resid = R.drawable.shouye4;
			if (i == mCurrentPage)
				resid = R.drawable.shouye3;
			Rect r1 = new Rect();
			r1.left = x;
			r1.top = y;
			r1.right = x + iconWidth;
			r1.bottom = y + iconHeight;
			// The icon bitmap is decoded again for every dot on every draw.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), resid);

			canvas.drawBitmap(bmp, null, r1, paint);
			x += iconWidth + iconSpace;
		}
	}
}
