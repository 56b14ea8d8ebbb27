/*
 * Shows one order's coupon codes as list rows. The constructor filters the order's tokens by order
 * type and collects their non-empty verify passes. It then posts its inner Handler to the caller's
 * Handler, so the caller can later pick a pass by index. getView inflates a new row for each token
 * and fills in its code text, state badge, verify button and, for resource type 0, a QR image. QR
 * images are fetched over HTTP with encrypted parameters and cached as bitmaps under an MD5 of the
 * QR string; the inner Handler then puts the cached bitmap into the row's ImageView. Which rows
 * are expanded is kept as a list of positions that the switch buttons change before calling
 * notifyDataSetChanged.
 */
package com.raltelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvavan.ZenvaVanActivity;

import com.raltelio.R;
import com.raltelio.bean.MyGroup_New_Groupons_Bean;
import com.raltelio.bean.MyGroup_OrderDetail_Bean;
import com.raltelio.bean.MyGroup_OrderDetail_Tokens;
import com.raltelio.data.Config;
import com.raltelio.net.HttpConnectionListener;
import com.raltelio.net.HttpHandler;
import com.raltelio.net.HttpHandlerStateListener;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DataHttpHandler;
import com.raltelio.util.SecurityUtil;
import com.raltelio.util.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UseImmediatePagerAdapter extends BaseAdapter {
	private String TAG = "UseImmediatePagerAdapter";
	/**
	 * Set again on each getView call, so it points at the holder of the row built most recently;
	 * setQrCode's no-QR branch uses this field rather than a parameter.
	 */
	ViewHolder holder;
	private MyGroup_New_Groupons_Bean groupon;
	/**
	 * Holds the rows this adapter shows; initData either fills it or points it at the order's own
	 * token list.
	 */
	private ArrayList<MyGroup_OrderDetail_Tokens> tokens = new ArrayList<MyGroup_OrderDetail_Tokens>();
	private MyGroup_OrderDetail_Tokens token;
	private Integer resType;
	/**
	 * Non-empty verify passes taken from the shown tokens, in token order; CURRENT_ITME messages
	 * index into it.
	 */
	private ArrayList<String> VpassList = new ArrayList<String>();
	private String vPass;

	/**
	 * Positions of the rows whose detail area is expanded; the field survives
	 * notifyDataSetChanged, so the state is kept when rows are rebuilt.
	 */
	private List<Integer> cachOpenList = new ArrayList<Integer>();
	/**
	 * Maps an MD5 of a token's raw QR string to its decoded bitmap and is shared by all rows, so a
	 * QR string repeated across tokens is downloaded only once.
	 */
	private Map<String, Bitmap> volumeCach = new HashMap<String, Bitmap>();

	private Context ctx;
	private Bitmap bitmap;
	private static final int GET_QRCODE_SUCCESS = 0;
	private static final int GET_QRCODE_FAIL = 1;
	private static final int HAVE_VPASS = 5;
	private static final int CURRENT_ITME = 6;
	private int orderType;
	private boolean isNew;
	private MyGroup_OrderDetail_Bean orderBean;

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that created the adapter; the QR callbacks send to it rather than touching views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageView i = null;
			switch (msg.what) {
			case GET_QRCODE_SUCCESS:
				i = (ImageView) msg.obj;
				// The tag holds the cache key that setQrCode set just before sending, so the
				// bitmap is looked up again here instead of being passed in the message.
				String key = (String) i.getTag();
				if(!TextUtils.isEmpty(key)){
					if(volumeCach.containsKey(key)){
						if(volumeCach.get(key)!=null){
							i.setImageBitmap(volumeCach.get(key));
						}
					}
				}
				((View) i.getParent()).findViewById(R.id.TV_getQrCode_fail).setVisibility(View.GONE);
				break;

			case GET_QRCODE_FAIL:
				((View) ((ImageView) msg.obj).getParent()).findViewById(R.id.TV_getQrCode_fail).setVisibility(View.VISIBLE);
				break;
			case HAVE_VPASS:
				break;
			case CURRENT_ITME:
				// arg1 is an index into VpassList supplied by whoever got this Handler through the
				// HAVE_VPASS message; an index outside the list throws.
				vPass = VpassList.get(msg.arg1);
				break;

			default:
				break;
			}

		}
	};
	private ArrayList<MyGroup_OrderDetail_Tokens> allTokens;
	private Handler mainHandler;

	/**
	 * Calls getTokens on orderBean at once, so orderBean must not be null; when the order has no
	 * token list, tokens stays empty and getCount returns 0.
	 */
	public UseImmediatePagerAdapter(Context ctx, int orderType,Handler mainHandler,
			 boolean isNew,MyGroup_OrderDetail_Bean orderBean) {
		this.ctx = ctx;
		this.mainHandler = mainHandler;
		this.orderType = orderType;
		this.isNew = isNew;
		this.orderBean = orderBean;
		allTokens = orderBean.getTokens();

		if (allTokens != null) {
			initData(orderType, mainHandler, isNew, orderBean);
		}
	}

	/**
	 * For new orders, orderType picks the rows: 1 keeps tokens that are not refunded, 3 uses the
	 * whole list, 4 keeps only refunded tokens, and any other value leaves tokens empty. For
	 * example, tokens with isRefund values 0, 1 and 0 give two rows for type 1 and one row for
	 * type 4.
	 */
	private void initData(int orderType, Handler mainHandler, boolean isNew,
			MyGroup_OrderDetail_Bean orderBean) {
		if (isNew) {
			if (orderType == 1) {// 未消费
				if (allTokens != null) {
					tokens.removeAll(tokens);
					for (MyGroup_OrderDetail_Tokens temp : allTokens) {
						if (temp.getIsRefund() == 1) {

						} else {
							tokens.add(temp);
						}
					}
				}
			} else if (orderType == 3) {
				tokens.removeAll(tokens);
				// From here tokens is the same list object as the order's tokens, not a copy.
				tokens = allTokens;

			} else if (orderType == 4) {
				if (allTokens != null) {
					tokens.removeAll(tokens);
					for (MyGroup_OrderDetail_Tokens temp : allTokens) {
						if (temp.getIsRefund() == 1) {
							tokens.add(temp);
						}
					}
				}
			}
			groupon = orderBean.getGroupon();
			// New orders read the resource type from the groupon; other orders read it from the
			// order bean.
			resType = groupon.getResourceType();
			
		} else {
			tokens = allTokens;
			resType = orderBean.getResourceType();
		}
		for (MyGroup_OrderDetail_Tokens t : tokens) {
			String str = t.getvPass();
			if (str != null && !"".equals(str)) {
				VpassList.add(str);
			}
		// This check sits inside the loop, so once one pass has been collected it runs again for
		// every later token, each time setting vPass back to the first pass and sending another
		// HAVE_VPASS message.
		if (VpassList.size() > 0) {
			vPass = VpassList.get(0);
			// The message's obj is this adapter's inner Handler, which gives the receiver a way to
			// send CURRENT_ITME back.
			Message msg = mainHandler.obtainMessage(HAVE_VPASS, handler);
			mainHandler.sendMessage(msg);
		}
		}
		
	}

	@Override
	public int getCount() {
		return tokens.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call inflates and binds a new row, so no state from a
		// previous row can carry over.
		View view = View.inflate(ctx, R.layout.mygroup_useimmediate, null);
		holder = new ViewHolder();
		initViewHolder(holder, view);
		initView(holder, tokens, isNew, position);
		return view;
	}

	private void initView(ViewHolder holder,
			ArrayList<MyGroup_OrderDetail_Tokens> tokens, boolean isNew, int position) {
		// The label is a resource string followed by a 1-based index, for example position 0 shows
		// the hint followed by 1.
		holder.name_hint_text.setText(ctx.getResources().getString(R.string.volume_group_hint_text)+(position+1));
		token = tokens.get(position);
		HashMap<String, String> subToken = token.getSubTokens();
		String serialTemp = token.getSerial();
		String tokenStr = token.getToken();

		setVpass_UseTime(holder, token, resType, isNew);
		// The button's tag carries the pass id that gotoweipass receives when the button is
		// tapped.
		holder.mBtn_vPass.setTag(token.getvPass());
		// The QR frame's tag carries the token, so a tap on a failed QR can call setQrCode again
		// for that token.
		holder.mFrameL_qrCode.setTag(token);
		setQuanState(holder, token, resType, orderType, isNew);
		// Only resource types 0 and 6 set up the code text; for any other type the row keeps its
		// layout defaults apart from the state, pass and switch parts.
		if (resType == 0) {
			//打开开关 
			holder.volume_switch_layout.setVisibility(View.VISIBLE);
			
			setQrCode(token, holder.mImageV_code);
			// A non-empty token string is shown directly; otherwise the code and title come from
			// the subTokens map under the keys "token" and "title".
			if (tokenStr != null && !"".equals(tokenStr)) {
				if (isNew) {
					// 隐藏名字
					holder.mTextV_quan_name.setVisibility(View.GONE);
					holder.mTextV_quan_num.setText(setString(token.getToken()));
					
					// For new orders, the password row is filled only when the groupon's verify
					// type is 2 and the token has a serial; in any other case the row is hidden.
					if (groupon.getTokenVerifyType() == 2
							&& serialTemp != null && !"".equals(serialTemp)) {
						holder.mTextV_password.setText(setString(serialTemp));
						((LinearLayout) holder.mTextV_quan_num.getParent())
						.getChildAt(0).setVisibility(View.VISIBLE);
					} else {
						holder.mLinearL_password.setVisibility(View.GONE);
					}

				} else {

					holder.mTextV_quan_name.setVisibility(View.GONE);
					if (token.getToken() != null
							&& !"".equals(token.getToken())) {
						holder.mTextV_quan_num.setText(setString(token
								.getToken()));
					} else {
						((LinearLayout) holder.mTextV_quan_num.getParent())
								.setVisibility(View.GONE);
					}

					// For older orders the serial alone decides whether the password row is shown.
					if (token.getSerial() != null
							&& !"".equals(token.getSerial())) {
						holder.mTextV_password.setText(setString(token
								.getSerial()));
						((LinearLayout) holder.mTextV_quan_num.getParent())
						.getChildAt(0).setVisibility(View.VISIBLE);
					} else {
						holder.mLinearL_password.setVisibility(View.GONE);
					}

				}
			} else {

				// A null subTokens map throws here, so this branch requires every token without a
				// token string to have subTokens.
				if (subToken.get("token") != null
						&& !"".equals(subToken.get("token"))) {
					holder.mTextV_quan_num.setText(setString(subToken
							.get("token")));
				} else {
					((LinearLayout) holder.mTextV_quan_num.getParent())
							.setVisibility(View.GONE);
				}

				if (subToken.get("title") != null
						&& !"".equals(subToken.get("title"))) {
					holder.mTextV_quan_name
							.setText(setString(subToken.get("title")));
				} else {
					holder.mTextV_quan_name.setVisibility(View.GONE);
				}
				holder.mLinearL_password.setVisibility(View.GONE);

			}
		} else if (resType == 6) {
			//关闭开关
			holder.volume_switch_layout.setVisibility(View.GONE);
			holder.mFrameL_qrCode.setVisibility(View.GONE);
			if (tokenStr != null && !"".equals(tokenStr)) {
				if (isNew) {
					// 隐藏名字
					holder.mTextV_quan_name.setVisibility(View.GONE);
					if (token.getToken() != null
							&& !"".equals(token.getToken())) {
						holder.mTextV_quan_num.setText(setString(token
								.getToken()));
					} else {
						((LinearLayout) holder.mTextV_quan_num.getParent())
								.setVisibility(View.GONE);
					}
					if (groupon.getTokenVerifyType() == 2
							&& serialTemp != null && !"".equals(serialTemp)) {
						holder.mTextV_password.setText(setString(serialTemp));
						((LinearLayout) holder.mTextV_quan_num.getParent())
						.getChildAt(0).setVisibility(View.VISIBLE);
					} else {
						holder.mLinearL_password.setVisibility(View.GONE);
					}

				} else {

					holder.mTextV_quan_name.setVisibility(View.GONE);
					if (token.getToken() != null
							&& !"".equals(token.getToken())) {
						holder.mTextV_quan_num.setText(setString(token
								.getToken()));
					} else {
						((LinearLayout) holder.mTextV_quan_num.getParent())
								.setVisibility(View.GONE);
					}

					if (token.getSerial() != null
							&& !"".equals(token.getSerial())) {
						holder.mTextV_password.setText(setString(token
								.getSerial()));
						((LinearLayout) holder.mTextV_quan_num.getParent())
						.getChildAt(0).setVisibility(View.VISIBLE);
					} else {
						holder.mLinearL_password.setVisibility(View.GONE);
					}

				}
			} else {

				if (subToken.get("token") != null
						&& !"".equals(subToken.get("token"))) {
					holder.mTextV_quan_num.setText(setString(subToken
							.get("token")));
				} else {
					((LinearLayout) holder.mTextV_quan_num.getParent())
							.setVisibility(View.GONE);
				}

				if (subToken.get("title") != null
						&& !"".equals(subToken.get("title"))) {
					holder.mTextV_quan_name
							.setText(setString(subToken.get("title")));
				} else {
					holder.mTextV_quan_name.setVisibility(View.GONE);
				}
				holder.mLinearL_password.setVisibility(View.GONE);

			}
		}
		// List.contains compares the autoboxed position by value, so this matches what the switch
		// buttons added.
		if(cachOpenList.contains(position)){
			holder.order_volume_item_deal_layout.setVisibility(View.VISIBLE);
			holder.volume_switch_close_btn.setVisibility(View.VISIBLE);
			holder.volume_switch_open_btn.setVisibility(View.GONE);
		}else{
			holder.order_volume_item_deal_layout.setVisibility(View.GONE);
			holder.volume_switch_close_btn.setVisibility(View.GONE);
			holder.volume_switch_open_btn.setVisibility(View.VISIBLE);
		}
		// The position is stored as an Integer tag, which the click listener casts back to
		// Integer.
		holder.volume_switch_close_btn.setTag(position);
		holder.volume_switch_open_btn.setTag(position);
		holder.volume_switch_close_btn.setOnClickListener(clickListener);
		holder.volume_switch_open_btn.setOnClickListener(clickListener);
	}

	private void setVpass_UseTime(ViewHolder vh,
			MyGroup_OrderDetail_Tokens token, int resType, boolean isNew) {
		// 设置VPass和使用时间
		if (resType == 6) {
			vh.mBtn_vPass.setVisibility(View.INVISIBLE);
			vh.mLiearL_use_time.setVisibility(View.INVISIBLE);
		} else {
			if (isNew) {
				// A used token shows its use time and no pass button. An unused token hides the
				// use time, and also the pass button when it is refunded, has an apply state of 1
				// or more, or has no pass.
				if (token.getIsUsed() == 1) {
					vh.mBtn_vPass.setVisibility(View.INVISIBLE);
					// 设置消费时间
					Utils.setBoughtTime(vh.mTextV_use_time, token.getUseTime());

				} else {
					vh.mLiearL_use_time.setVisibility(View.INVISIBLE);
					if (token.getIsRefund() == 1 || token.getApplyState() >= 1
							|| token.getvPass() == null
							|| "".equals(token.getvPass())) {
						vh.mBtn_vPass.setVisibility(View.INVISIBLE);
					} else {
						vh.mLiearL_use_time.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				vh.mLiearL_use_time.setVisibility(View.INVISIBLE);
				if (token.getvPass() == null || "".equals(token.getvPass())) {
					vh.mBtn_vPass.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void setQuanState(ViewHolder holder,
			MyGroup_OrderDetail_Tokens token, int resType, int orderType,
			boolean isNew) {
		//画券状态
		ImageView iv = holder.mImageV_state; 
		iv.setVisibility(View.VISIBLE);
		TextView stateTextView = holder.user_state_text;
		ImageView stateImgView = holder.user_state_icon;
		//优惠券使用状态
		stateImgView.setVisibility(View.GONE);
		stateTextView.setVisibility(View.GONE);
		// Type 6 hides the stamp image and shows the received icon and text instead.
		if (resType == 6) {
			iv.setImageResource(R.drawable.quan_got); 
			iv.setVisibility(View.INVISIBLE);
			//显示已领取状态
			stateImgView.setVisibility(View.VISIBLE);
			stateTextView.setVisibility(View.VISIBLE);
			stateTextView.setText(R.string.volume_got_text);
		} else {
			// Only the first matching state draws a stamp, in this order: refunded, used, apply
			// state of 1 or more, then order type 3; a token that is both refunded and used shows
			// the refunded stamp.
			if (isNew) {
				if (token.getIsRefund() == 1) {
					iv.setImageResource(R.drawable.quan_refunded); 
				} else if (token.getIsUsed() == 1) {
					iv.setImageResource(R.drawable.quan_used); 
				} else if (token.getApplyState() >= 1) {
					iv.setImageResource(R.drawable.quan_refunding); 
				} else if (orderType == 3) {
					iv.setImageResource(R.drawable.quan_dated); 
				} else {
					iv.setVisibility(View.INVISIBLE);
				}
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Puts two spaces after every fourth character, including at the very end: "12345678" becomes
	 * "1234  5678  " and "123456" becomes "1234  56". A null argument throws.
	 */
	private String setString(String str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			sb.append((str.charAt(i)));
			if ((i + 1) % 4 == 0) {
				sb.append("  ");
			}
		}
		return sb.toString();
	}

	private void setQrCode(final MyGroup_OrderDetail_Tokens token,
			final ImageView iv) {
		String qrCode = token.getQrCode();
		if (qrCode != null && !"".equals(qrCode)) {
			// The QR string is split on the pipe character: part 0 is a path appended to the host,
			// part 1 is query data that is sent encrypted. A string with no pipe makes temp[1]
			// throw.
			String[] temp = qrCode.split("\\|");
			StringBuffer url = new StringBuffer();
			// host without its trailing slash
			url.append("https://mapi.example/".substring(0,
					"https://mapi.example/".length() - 1));
			url.append(temp[0]);
			final DataHttpHandler http = new DataHttpHandler(ctx,
					3, 0);
			http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
			http.addPostParamete("clientVer",
					ctx.getString(R.string.app_version_name));
			http.addPostParamete("version", ctx.getString(R.string.mapi_version));

			// The stored uin is appended to the query data, and the same uin is then used as the
			// key to encrypt cdata and to decrypt the reply.
			String cdata = temp[1] + "&uin="
					+ Config.getStringPreferences(ctx, "uin");
			http.addPostParamete("skey",
					Config.getStringPreferences(ctx, "skey"));

			http.addPostParamete(
					"cdata",
					SecurityUtil.encrypt(
							Config.getStringPreferences(ctx, "uin"),
							cdata, false));
			http.setRequestUrl(url.toString());
			final String key = SecurityUtil.getMd5Str(qrCode);
			// A cached non-null bitmap is posted as a success and the method returns before
			// execute, so no request is sent for a QR string that was already decoded.
			if (volumeCach.containsKey(key)) {
				if (volumeCach.get(key) != null) {
					iv.setTag(key);
					Message msg = handler.obtainMessage(GET_QRCODE_SUCCESS, iv);
					handler.sendMessage(msg);
					return;
				}
			}
			http.setHttpHandlerListener(new HttpHandlerStateListener() {

				@Override
				public void setHttpResponseState(HttpHandler http, int state) {
					// Any HTTP status other than 200 shows the fail text, which also makes the
					// frame tappable for a retry.
					if (state != HttpURLConnection.HTTP_OK) {
						handler.obtainMessage(GET_QRCODE_FAIL, iv).sendToTarget();
					}
				}
			});
			http.setHttpListener(new HttpConnectionListener() {

				@Override
				public void downloadEnd(HttpHandler http, Object data) {
					if (data == null) {
						handler.obtainMessage(GET_QRCODE_FAIL, iv).sendToTarget();

					} else {
						try {
							JSONObject jObj0 = new JSONObject(data.toString());
							String retCode = jObj0.getString("retCode");
							// Only retCode "0" is taken as success; any other code, a JSON error
							// or a null body shows the fail text.
							if ("0".equals(retCode)) {
								String retData_enc = jObj0
										.getString("retData");
								String retData_dec = SecurityUtil
										.desEncrypt(
												Config.getStringPreferences(
														ctx, "uin"),
												retData_enc, false);
								JSONObject json = new JSONObject(retData_dec);
								String imgStr = json.getString("img");
								// The image arrives in a URL-safe Base64 form, so '-', '_' and '.'
								// are changed back to '+', '/' and '=' before standard decoding.
								byte[] b = Base64.decode(
										imgStr.replaceAll("[-]", "+")
												.replaceAll("[_]", "/")
												.replaceAll("[.]", "="),
										Base64.DEFAULT);
								Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
								// The raw bytes are kept on the token and the bitmap goes into the
								// shared cache before the success message is sent, because the
								// handler reads the bitmap from the cache by key.
								token.setQrCodeData(b);
								volumeCach.put(key, bitmap);
								iv.setTag(key);
								Message msg = handler.obtainMessage(
										GET_QRCODE_SUCCESS, iv);
								handler.sendMessage(msg);
								
							} else {
								handler.obtainMessage(GET_QRCODE_FAIL, iv).sendToTarget();
							}
						} catch (JSONException e) {
							handler.obtainMessage(GET_QRCODE_FAIL, iv).sendToTarget();
						}
					}
				}
			});
			http.execute();
		}else{
			// With no QR string, both the image and its frame are hidden.
			iv.setVisibility(View.GONE);
			holder.mFrameL_qrCode.setVisibility(View.GONE);
		}
		 
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.volume_switch_open_btn:
				// Casting the tag to Integer keeps the position in the list as a value.
				cachOpenList.add((Integer)v.getTag());
				notifyDataSetChanged();
				break;
			case R.id.volume_switch_close_btn:
				// The Integer cast selects remove(Object), so the matching position is removed
				// rather than the element at that index.
				cachOpenList.remove((Integer)v.getTag());
				notifyDataSetChanged();
				break;
			case R.id.FrameL_qrCode:
				// A tap on the QR frame starts a new fetch only while its fail text is showing.
				if (v.findViewById(R.id.TV_getQrCode_fail).getVisibility() == View.VISIBLE) {
					setQrCode((MyGroup_OrderDetail_Tokens) v.getTag(), (ImageView) v.findViewById(R.id.ImageV_code));
				}
				break;
			case R.id.VPass_btn:
				AnalyticUtil.onEvent(ctx,"use_verify","use_verify");
				gotoweipass((String) v.getTag());
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the pass activity with the given pass id. The casts on ctx mean ctx must be an
	 * Activity, or the transition call throws ClassCastException.
	 */
	public void gotoweipass(String id) {
		Intent it = new Intent(ctx, ZenvaVanActivity.class);
		it.putExtra("key_pass_id", id);
		it.putExtra("key_user_code", "YOUR_USER_CODE");
		it.putExtra("key_debug", false);
		ctx.startActivity(it);
		((Activity) ctx).overridePendingTransition(R.anim.push_down_in, 0);

	}
	
	
	/**
	 * Wires the frame and pass button to the shared click listener here, while initView wires the
	 * two switch buttons.
	 */
	private void initViewHolder(ViewHolder holder, View view) {
		holder.mTextV_password = (TextView) view
				.findViewById(R.id.TextV_password);
		holder.mTextV_quan_name = (TextView) view
				.findViewById(R.id.TextV_quan_name);
		holder.mTextV_quan_num = (TextView) view
				.findViewById(R.id.TextV_quan_num);
		holder.mTextV_use_time = (TextView) view
				.findViewById(R.id.TextV_use_time);
		holder.mImageV_code = (ImageView) view.findViewById(R.id.ImageV_code);
		holder.mImageV_state = (ImageView) view.findViewById(R.id.ImageV_state);
		holder.mBtn_vPass = (Button) view.findViewById(R.id.VPass_btn);
		holder.TV_getQrCode_fail = (TextView) view
				.findViewById(R.id.TV_getQrCode_fail);
		holder.mFrameL_qrCode = (FrameLayout) view
				.findViewById(R.id.FrameL_qrCode);
		holder.mLinearL_password = (LinearLayout) view
				.findViewById(R.id.LinearL_password);
		holder.mLiearL_use_time = (LinearLayout) view
				.findViewById(R.id.LinearL_use_time);
		holder.mFrameL_qrCode.setOnClickListener(clickListener);
		holder.mBtn_vPass.setOnClickListener(clickListener);
		holder.order_volume_item_deal_layout = (LinearLayout)view.findViewById(R.id.order_volume_item_deal_layout);
		
		holder.volume_switch_layout = (LinearLayout)view.findViewById(R.id.volume_switch_layout);
		holder.volume_switch_close_btn = (LinearLayout)view.findViewById(R.id.volume_switch_close_btn);
		holder.volume_switch_open_btn = (LinearLayout)view.findViewById(R.id.volume_switch_open_btn);
		
		holder.user_state_text = (TextView)view.findViewById(R.id.use_state_text);
		holder.name_hint_text = (TextView)view.findViewById(R.id.name_hint_text);
		holder.user_state_icon = (ImageView)view
				.findViewById(R.id.use_state_icon);
	}

	/**
	 * Holds the child views of one inflated row; a new holder is made for each getView call and is
	 * never stored as a view tag.
	 */
	class ViewHolder {
		LinearLayout mLiearL_use_time, mLinearL_password;
		Button mBtn_vPass;
		LinearLayout mProgressB,order_volume_item_deal_layout,volume_switch_layout,volume_switch_close_btn,volume_switch_open_btn;
		TextView mTextV_password, mTextV_quan_name, mTextV_quan_num,
				mTextV_use_time,user_state_text,name_hint_text;
		ImageView mImageV_code, mImageV_state,user_state_icon;
		FrameLayout mFrameL_qrCode;
		TextView TV_getQrCode_fail;
	}

}
