/*
 * Turns a list of property labels into a single-choice grid of check boxes and reports each change
 * to a Handler. When buying is allowed, checking one box unchecks the others and posts a select
 * message. The shared isAuto flag stops the uncheck that this switch causes from also posting a
 * deselect message.
 */
package com.raltelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.raltelio.R;
import com.raltelio.util.Utils;
import com.raltelio.view.MyGridView;

import java.util.ArrayList;

/**
 * 多属性选择网格的适配器，属性被选中或取消选中时通过 handler 发送消息
 */
public class MulPropGridViewAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<String> props;
	private final String TAG = "MulPropGridViewAdapter";
	private MyGridView mGridV;
	private Handler handler;
	private static final int MULPROP = 1000;
	private int prop_order;
	/**
	 * Shared by every row's listener: false means the next uncheck was caused by another box being
	 * checked, so it posts no message; each uncheck resets it to true.
	 */
	private boolean isAuto = true;
	private int itemMaxLen = 3;
	/** 商品是否可购买 */
	private boolean canBuy;

	public MulPropGridViewAdapter(Context ctx,
			ArrayList<String> props, MyGridView mGridV, Handler handler,
			int prop_order, boolean canBuy) {
		super();
		this.ctx = ctx;
		this.props = props;
		this.mGridV = mGridV;
		this.handler = handler;
		this.prop_order = prop_order;
		this.canBuy = canBuy;
		// Decides in getView whether boxes get the fixed bitmap size.
		itemMaxLen = getItemMaxLen(props);
	}

	public int getCount() {
		return props.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new CheckBox is built on every call and convertView is never reused.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheckBox cb = new CheckBox(ctx);
		cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		cb.setTextColor(Color.rgb(102, 102, 102));
		cb.setBackgroundResource(R.drawable.buttontype_prop_select);
		cb.setGravity(Gravity.CENTER);
		cb.setText(props.get(position));
		cb.setButtonDrawable(android.R.color.transparent);
		cb.setFocusable(false);
		cb.setPadding(8, 8, 8, 8);
		// getItemMaxLen never returns less than 3, so this runs only when the longest label has
		// exactly 3 characters, for example "S", "M", "XL" but not "Large".
		if (itemMaxLen < 4) {
			setItemParams(cb);
		}
		if (canBuy) {
			cb.setEnabled(true);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				CheckBox temp = new CheckBox(ctx);
				CheckBox temp1 = new CheckBox(ctx);
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					temp1 = (CheckBox) buttonView;
					if (isChecked) {
						temp1.setTextColor(Color.rgb(117, 165, 61));
						// Grid child i is taken to be the view for adapter position i.
						for (int i = 0; i < props.size(); i++) {
							if (i != position) {
								temp = (CheckBox) mGridV.getChildAt(i);
								if (temp.isChecked()) {
									// The setChecked(false) below runs that box's listener at
									// once; with isAuto false it skips its deselect message,
									// whether it comes before or after this position.
									isAuto = false;
								}
								temp.setChecked(false);
							} else {
								// 发送消息选择了该属性
								isAuto = true;
								// arg2 is 1 for a selection and 0 for a deselection; obj carries
								// the trimmed label.
								Message msg = Message.obtain(handler);
								msg.arg1 = prop_order;
								msg.arg2 = 1;
								msg.what = MULPROP;
								msg.obj = temp1.getText().toString().trim();
								handler.sendMessage(msg);
							}
						}
					} else {
						temp1.setTextColor(Color.rgb(102, 102, 102));
						// Only an uncheck made directly by the user reaches here with isAuto true.
						if (isAuto) {
							Message msg = Message.obtain(handler);
							msg.arg1 = prop_order;
							msg.arg2 = 0;
							msg.what = MULPROP;
							msg.obj = temp1.getText().toString().trim();
							handler.sendMessage(msg);
						}		
						isAuto = true;
					}
				}
			});
		}else{
			// Without a listener, disabled boxes never post messages.
			cb.setEnabled(false);
			cb.setTextColor(Color.rgb(198, 198, 198));
		}
		return cb;
	}

	/**
	 * 获取属性中最大的长度（至少为 3）
	 */
	private int getItemMaxLen(ArrayList<String> itemList) {
		// The floor of 3 also covers a null list, for example ["Red", "Navy"] gives 4.
		int maxLen = 3;
		if(itemList!=null){
			for (String item : itemList) {
				if (item.length() > maxLen) {
					maxLen = item.length();
				}
			}			
		}
		return maxLen;
	}

	/**
	 * 按选中背景图的尺寸设置筛选按钮大小
	 */
	private void setItemParams(View view) {
		// The prop_selected bitmap is decoded only to read its width and height for the item
		// layout.
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.prop_selected);
		Utils.log("MulPropGridViewAdapterbitmap w = " + bmp.getWidth() + ", h = "
				+ bmp.getHeight());
		AbsListView.LayoutParams params;
		int itemW = bmp.getWidth();
		params = new AbsListView.LayoutParams(itemW, bmp.getHeight());
		view.setLayoutParams(params);
	}
}
