/*
 * mTouchX is the only moving state: touches set it directly, and after release computeScroll steps
 * it from the Scroller each frame until the page is fully across. onDraw stacks the two bitmaps
 * set by setBitmaps, shifts the top one by mTouchX and draws a gray line at the seam.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 翻页控件：向后翻时当前页随手指向左滑走，露出下面的下一页；向前翻时上一页从左边滑进来盖住当前页。
 * 松手后用 Scroller 把这一页翻完。Read 在按下时先 calcCornerXY，再用 DragToRight 判断方向。
 */
public class PageWidget extends View {
	private int mWidth;
	private int mHeight;
	private int mCornerX = 0; // 按下的一侧：0 为左侧（向前翻），mWidth 为右侧（向后翻）
	private float mTouchX = 0;
	private Bitmap mCurPageBitmap = null;
	private Bitmap mNextPageBitmap = null;
	private Scroller mScroller;
	private Paint mEdgePaint = new Paint();

	public PageWidget(Context context, int w, int h) {
		super(context);
		mWidth = w;
		mHeight = h;
		mScroller = new Scroller(context);
		mEdgePaint.setColor(Color.GRAY);
	}

	/** 按下位置在左半边就向前翻，否则向后翻；翻页位移从按下的一侧算起。 */
	public void calcCornerXY(float x, float y) {
		// On a 480 px wide view, a press at x 200 picks side 0 (back a page) and one at 300 picks
		// 480 (forward).
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
		mTouchX = mCornerX;
	}

	public boolean DragToRight() {
		return mCornerX == 0;
	}

	public boolean doTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			mTouchX = event.getX();
			// Returns true for every action so the view keeps getting the whole gesture.
			postInvalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			startAnimation(1200);
			postInvalidate();
		}
		return true;
	}

	private void startAnimation(int delayMillis) {
		// The scroll always ends at +mWidth going back, so the previous page fully covers the
		// screen, or at -mWidth going forward, so the current page has left. Example: forward with
		// mTouchX 300 on 480 px gives dx -780 and ends at -480.
		int dx = DragToRight() ? (int) (mWidth - mTouchX) : (int) (-mWidth - mTouchX);
		mScroller.startScroll((int) mTouchX, 0, dx, 0, delayMillis);
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			// Jumps straight to the scroll's end, so the next draw shows the finished turn.
			mTouchX = mScroller.getFinalX();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			// Each frame advances mTouchX and asks for another draw until the scroller finishes.
			mTouchX = mScroller.getCurrX();
			postInvalidate();
		}
	}

	public void setBitmaps(Bitmap bm1, Bitmap bm2) {
		mCurPageBitmap = bm1;
		mNextPageBitmap = bm2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null || mNextPageBitmap == null) {
			return;
		}
		float edge;
		if (DragToRight()) {
			// 上一页（mNextPageBitmap）的右边缘跟着手指
			edge = Math.min(mTouchX, mWidth);
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			canvas.drawBitmap(mNextPageBitmap, edge - mWidth, 0, null);
		} else {
			// 当前页的右边缘跟着手指
			edge = Math.max(Math.min(mTouchX, mWidth), 0);
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			canvas.drawBitmap(mCurPageBitmap, edge - mWidth, 0, null);
		}
		// The seam is drawn only while a page edge is inside the view.
		if (edge > 0 && edge < mWidth) {
			canvas.drawLine(edge, 0, edge, mHeight, mEdgePaint);
		}
	}
}
