package com.raltelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.raltelio.R;

/**
 * 抽屉面板：由把手(handle)、内容(content)和分隔线(line)组成，点击把手或调用 setOpen 展开/收起内容。
 * 属性见 R.styleable.Panel：animationDuration、handle、line、content；内容自上向下滑出
 * (position 为 top，布局只用这一种)。
 */
public class MyPanel extends LinearLayout {

	private int mDuration;
	private int mHandleId, mLineId, mContentId;

	private View mLine, mContent;
	private boolean mOpen;

	public MyPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 500);
		mHandleId = a.getResourceId(R.styleable.Panel_handle, 0);
		mLineId = a.getResourceId(R.styleable.Panel_line, 0);
		mContentId = a.getResourceId(R.styleable.Panel_content, 0);
		a.recycle();
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLine = findViewById(mLineId);
		mContent = findViewById(mContentId);
		mOpen = mContent.getVisibility() == View.VISIBLE;
		findViewById(mHandleId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!mOpen, true);
			}
		});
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
			TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
			anim.setDuration(mDuration);
			anim.setInterpolator(new DecelerateInterpolator());
			mContent.startAnimation(anim);
		}
	}
}
