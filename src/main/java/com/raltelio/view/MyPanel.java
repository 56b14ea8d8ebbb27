package com.raltelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.raltelio.R;

/**
 * 抽屉面板：由把手(handle)、内容(content)和分隔线(line)组成，点击把手或调用 setOpen 展开/收起内容。
 * 属性见 R.styleable.Panel：position 为内容展开的方向(top/bottom/left/right)，
 * openedHandle/closedHandle 为展开/收起时把手的背景。
 */
public class MyPanel extends LinearLayout {

	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	private int mDuration;
	private int mPosition;
	private boolean mLinearFlying;
	private int mHandleId, mLineId, mContentId;
	private Drawable mOpenedHandle, mClosedHandle;

	private View mHandle, mLine, mContent;
	private boolean mOpen;

	public MyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 500);
		mPosition = a.getInteger(R.styleable.Panel_position, TOP);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mLineId = a.getResourceId(R.styleable.Panel_line, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		mLinearFlying = a.getBoolean(R.styleable.Panel_linearFlying, false);
		mOpenedHandle = a.getDrawable(R.styleable.Panel_openedHandle);
		mClosedHandle = a.getDrawable(R.styleable.Panel_closedHandle);
		a.recycle();
		setOrientation(mPosition == LEFT || mPosition == RIGHT ? HORIZONTAL : VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mLine = findViewById(mLineId);
		mContent = findViewById(mContentId);
		mOpen = mContent.getVisibility() == View.VISIBLE;
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!mOpen, true);
			}
		});
		updateHandle();
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * 展开或收起内容
	 *
	 * @param open    true 展开
	 * @param animate 展开时是否以动画滑出
	 */
	public void setOpen(boolean open, boolean animate) {
		if (open == mOpen) {
			return;
		}
		mOpen = open;
		mContent.setVisibility(open ? View.VISIBLE : View.GONE);
		if (mLine != null) {
			mLine.setVisibility(open ? View.VISIBLE : View.GONE);
		}
		if (open && animate && mDuration > 0) {
			float from = mPosition == TOP || mPosition == LEFT ? -1f : 1f;
			boolean vertical = getOrientation() == VERTICAL;
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, vertical ? 0f : from, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, vertical ? from : 0f, Animation.RELATIVE_TO_SELF, 0f);
			anim.setDuration(mDuration);
			anim.setInterpolator(mLinearFlying ? new LinearInterpolator() : new DecelerateInterpolator());
			mContent.startAnimation(anim);
		}
		updateHandle();
	}

	private void updateHandle() {
		Drawable bg = mOpen ? mOpenedHandle : mClosedHandle;
		if (bg != null) {
			mHandle.setBackgroundDrawable(bg);
		}
	}
}
