package com.raltelio.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.raltelio.R;

/**
 * 输入有误时可显示警告状态的输入框：isShowWarnning() 换上警告背景并取得焦点，再次输入后恢复原背景
 */
public class MyEditText extends EditText {

	private Drawable mNormalBg;
	private boolean mWarning = false;

	public MyEditText(Context context) {
		super(context);
		init();
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mNormalBg = getBackground();
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mWarning) {
					mWarning = false;
					setBackgroundDrawable(mNormalBg);
				}
			}
		});
	}

	/** 显示警告状态 */
	public void isShowWarnning() {
		mWarning = true;
		setBackgroundResource(R.drawable.edit_warn);
		requestFocus();
	}
}
