/*
 * Builds one ViewPager page per order token, showing its code numbers split into groups of four, a
 * state icon, a vPass button or use time and, for resource type 0, a QR image fetched from the
 * server. The constructor picks the tokens to show by orderType, takes resType from the groupon or
 * the order, and collects non-empty vPass ids, posting HAVE_VPASS to the caller's handler with
 * this adapter's own handler as payload. instantiateItem inflates a page, binds a ViewHolder and
 * fills it through initView. QR request callbacks post to the inner handler, which sets the bitmap
 * or shows the failure text and arms a tap-to-retry on the QR frame.
 */
package com.raltelio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UseImmediatePagerAdapter1 extends PagerAdapter {
	private Handler mainHandler;
	private int orderType;
	/**
	 * Set only in initData, from the groupon when isNew and from the order otherwise; 0 shows the
	 * QR area and 6 hides it. It stays null when the order has no token list, but tokens is then
	 * empty, so no page is built and initView never unboxes it.
	 */
	private Integer resType;
	/**
	 * Message code handled by the inner handler; arg1 is the index into VpassList of the vPass id
	 * the button should open.
	 */
	private final static int CURRENT_ITME=6;
	/**
	 * Replaced on every instantiateItem call, so it refers to the page built most recently;
	 * setQrCode hides the QR frame through it.
	 */
	ViewHolder holder;
	private boolean isNew;
	private MyGroup_OrderDetail_Bean orderBean;
	private MyGroup_OrderDetail_Tokens token;
	/**
	 * Pages shown, one per entry; getCount returns its size, so no pages are built until it is
	 * filled.
	 */
	private ArrayList<MyGroup_OrderDetail_Tokens> tokens=new ArrayList<MyGroup_OrderDetail_Tokens>();
	/**
	 * One flag shared by all pages; it is cleared whenever a QR request answers with HTTP state
	 * 200.
	 */
	private boolean getQrCode=false;  //取二维码失败后为true，点击可重新获取
	private Context ctx;
	
	/**
	 * orderBean must be non-null; if its token list is null, initData is skipped and the pager
	 * stays empty.
	 */
	public UseImmediatePagerAdapter1(Context ctx,int orderType ,Handler mainHandler,boolean isNew,MyGroup_OrderDetail_Bean orderBean) {
		this.ctx=ctx;
		this.mainHandler=mainHandler;
		this.orderType=orderType;
		this.isNew=isNew;
		this.orderBean=orderBean;
		allTokens=orderBean.getTokens();
		if(allTokens!=null){
			initData(orderType,mainHandler,isNew,orderBean);
		}
		
	}
	
	
	/*
	 * 初始化数组数据
	 */
	private ArrayList<MyGroup_OrderDetail_Tokens> allTokens;
	private MyGroup_New_Groupons_Bean groupon;
	/**
	 * For new orders, orderType 1 keeps tokens whose isRefund is not 1, type 4 keeps only those
	 * with isRefund 1, type 3 shows all, and any other type leaves tokens empty. Example: isRefund
	 * values 0, 1, 0 give two pages for type 1 and one page for type 4.
	 */
	private void initData(int orderType, Handler mainHandler, boolean isNew,	MyGroup_OrderDetail_Bean orderBean) {
		
		if(isNew){
			
			if(orderType==1&&allTokens!=null){
				tokens.removeAll(tokens);
				for(MyGroup_OrderDetail_Tokens temp:allTokens){
					if(temp.getIsRefund()!=1){
						tokens.add(temp);
					}
				}
			}else if(orderType==3){
					tokens.removeAll(tokens);
					// From here tokens and allTokens are the same list object, so a change through
					// either shows in both.
					tokens=allTokens;
			}else if(orderType==4&&allTokens!=null){
				tokens.removeAll(tokens);
				for(MyGroup_OrderDetail_Tokens temp:allTokens){
					if(temp.getIsRefund()==1){
						tokens.add(temp);
					}
				}
			}
			// groupon must be non-null for new orders; initView later reads its token verify type.
			groupon=orderBean.getGroupon();
			resType=groupon.getResourceType();
		}else{
			tokens=allTokens;
			resType=orderBean.getResourceType();
		}
		
		// Non-empty vPass ids are collected in token order and the first one becomes the default
		// vPass. Once an id is found, HAVE_VPASS is sent on every later iteration too, so the main
		// handler can receive it several times.
		for(MyGroup_OrderDetail_Tokens t:tokens){
			String str=t.getvPass();
			if(str!=null&&!"".equals(str)){
				VpassList.add(str);
			}
			//判断是否存在vPass
			if(VpassList.size()>0){
				vPass=VpassList.get(0);
				//发消息到主线程，通知存在vPass
				Message msg=mainHandler.obtainMessage(HAVE_VPASS,handler);
				mainHandler.sendMessage(msg);
			}
		}
		
	}


	/**
	 * Declared after initData in the source, but field initializers run before the constructor
	 * body, so the list already exists when initData adds to it.
	 */
	private ArrayList<String> VpassList=new ArrayList<String>();
	private String vPass;
	/**
	 * Created with no looper argument, so it runs on the thread that built the adapter; network
	 * callbacks reach the views only through it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CURRENT_ITME:
				vPass=VpassList.get(msg.arg1);
				break;
			case GET_QRCODE_SUCCESS:
				// The payload is an array holding the ImageView and the decoded Bitmap; the page's
				// holder is read back from the image view's tag, which initViewHolder sets.
				Object[] objs=(Object[])msg.obj;
				ImageView iv=(ImageView)objs[0];
				iv.setImageBitmap((Bitmap)objs[1]);
				((ViewHolder)iv.getTag()).TV_getQrCode_fail.setVisibility(View.GONE);
				break;
			case GET_QRCODE_FAIL:
				((ViewHolder)((ImageView)msg.obj).getTag()).TV_getQrCode_fail.setVisibility(View.VISIBLE);
				getQrCode=true;
				break;
			}
		}
	};
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// Any exception thrown while removing the page is caught and ignored.
			container.removeView((View) object);
		} catch (Exception e) {
		}
	};
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no parent and then added at index 0 of the container.
		View view=View.inflate(ctx, R.layout.mygroup_useimmediate1, null);
		holder=new ViewHolder();
		//初始化
		initViewHolder(holder,view);
		//填充到UI上
		initView(holder,tokens,isNew,position);
		container.addView(view,0);
		
		return view;
	}
	@Override
	public int getCount() {
		return tokens.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, which matches because instantiateItem returns the inflated view itself
		// as the page key.
		return view==object?true:false;
	}	
	/* 
	 * 初始化实体view的
	 */
	private void initView(ViewHolder holder, ArrayList<MyGroup_OrderDetail_Tokens> tokens, 
			boolean isNew,int position) {
		// The token field changes on every call; holder.token keeps this page's own token so a
		// retry tap refetches the right QR code.
		token=tokens.get(position);
		holder.token=token;
		HashMap<String, String> subToken=token.getSubTokens();
		String serialTemp=token.getSerial();
		String tokenStr=token.getToken();
		setVpass_UseTime(holder,token, resType, isNew);//设置VpassBtn和usetime
		setQuanState(holder.mImageV_state,token, resType,orderType, isNew);//券的图标
		//设置二维码key和key的值
		if(resType==0){
			setQrCode(token,holder.mImageV_code);
			if(tokenStr!=null&&!"".equals(tokenStr)){//如果有票券
				if(isNew){//新订单
					holder.mTextV_quan_name.setVisibility(View.GONE);
					holder.mTextV_quan_num.setText(setString(token.getToken()));
					if(groupon.getTokenVerifyType()==2&&serialTemp!=null&&!"".equals(serialTemp)){
						holder.mTextV_password.setText(setString(serialTemp));
						((LinearLayout)holder.mTextV_quan_num.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
					}else{
						holder.mLinearL_password.setVisibility(View.GONE);
					}
				}else{
					holder.mTextV_quan_name.setVisibility(View.GONE);
					if(token.getToken()!=null&&!"".equals(token.getToken())){
						holder.mTextV_quan_num.setText(setString(token.getToken()));
					}else{
						((LinearLayout)holder.mTextV_quan_num.getParent()).setVisibility(View.GONE);
					}
					if(token.getSerial()!=null&&!"".equals(token.getSerial())){
						holder.mTextV_password.setText(setString(token.getSerial()));
						((LinearLayout)holder.mTextV_quan_num.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
					}else{
						holder.mLinearL_password.setVisibility(View.GONE);
					}
				}
			}else{//如果有sub_token
				// subToken must be non-null here, or this lookup throws.
				if(subToken.get("token")!=null&&!"".equals(subToken.get("token"))){
					holder.mTextV_quan_num.setText(setString(subToken.get("token")));
				}else{
					((LinearLayout)holder.mTextV_quan_num.getParent()).setVisibility(View.GONE);
				}
				if(subToken.get("title") !=null&&!"".equals(subToken.get("title") )){
					holder.mTextV_quan_name.setText(setString(subToken.get("title")));
				}else{
					holder.mTextV_quan_name.setVisibility(View.GONE);
				}
				holder.mLinearL_password.setVisibility(View.GONE);
			}
		}else if(resType==6){//vPass类型
			holder.mFrameL_qrCode.setVisibility(View.GONE);
			if(tokenStr!=null&&!"".equals(tokenStr)){//如果有票券
				if(isNew){//新订单
					holder.mTextV_quan_name.setVisibility(View.GONE);
					if(token.getToken()!=null&&!"".equals(token.getToken())){
						holder.mTextV_quan_num.setText(setString(token.getToken()));
					}else{
						((LinearLayout)holder.mTextV_quan_num.getParent()).setVisibility(View.GONE);
					}
					if(groupon.getTokenVerifyType()==2&&serialTemp!=null&&!"".equals(serialTemp)){
						holder.mTextV_password.setText(setString(serialTemp));
						((LinearLayout)holder.mTextV_quan_num.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
					}else{
						holder.mLinearL_password.setVisibility(View.GONE);
					}
				}else{
					holder.mTextV_quan_name.setVisibility(View.GONE);
					if(token.getToken()!=null&&!"".equals(token.getToken())){
						holder.mTextV_quan_num.setText(setString(token.getToken()));
					}else{
						((LinearLayout)holder.mTextV_quan_num.getParent()).setVisibility(View.GONE);
					}
					if(token.getSerial()!=null&&!"".equals(token.getSerial())){
						holder.mTextV_password.setText(setString(token.getSerial()));
						((LinearLayout)holder.mTextV_quan_num.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
					}else{
						holder.mLinearL_password.setVisibility(View.GONE);
					}
				}
			}else{//如果有sub_token
				if(subToken.get("token")!=null&&!"".equals(subToken.get("token"))){
					holder.mTextV_quan_num.setText(setString(subToken.get("token")));
				}else{
					((LinearLayout)holder.mTextV_quan_num.getParent()).setVisibility(View.GONE);
				}
				if(subToken.get("title") !=null&&!"".equals(subToken.get("title") )){
					holder.mTextV_quan_name.setText(setString(subToken.get("title")));
				}else{
					holder.mTextV_quan_name.setVisibility(View.GONE);
				}
				holder.mLinearL_password.setVisibility(View.GONE);
			}
		}
	}





	/* 
	 * 通过resType和isNew设置vPass按钮和使用时间
	 */
	private void setVpass_UseTime(ViewHolder vh,MyGroup_OrderDetail_Tokens token,int resType,boolean isNew){
		// Views are only ever hidden, never set back to visible; that works because every page is
		// inflated fresh. For unused new-order tokens, the button is hidden when the token is
		// refunded, has a refund applied (applyState of 1 or more) or has no vPass id.
		if(resType==6){
			vh.mBtn_vPass.setVisibility(View.INVISIBLE);
			vh.mLiearL_use_time.setVisibility(View.INVISIBLE);
		}else{
			if(isNew){
				if(token.getIsUsed()==1){
					vh.mBtn_vPass.setVisibility(View.INVISIBLE);
					Utils.setBoughtTime(vh.mTextV_use_time, token.getUseTime());
				}else{
					vh.mLiearL_use_time.setVisibility(View.INVISIBLE);
					if(token.getIsRefund()==1||token.getApplyState()>=1){//退款中
						vh.mBtn_vPass.setVisibility(View.INVISIBLE);
					}else if(token.getvPass()==null||"".equals(token.getvPass())){
						vh.mBtn_vPass.setVisibility(View.INVISIBLE);
					}else{
						vh.mLiearL_use_time.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				vh.mLiearL_use_time.setVisibility(View.INVISIBLE);
				if(token.getvPass()==null||"".equals(token.getvPass())){
					vh.mBtn_vPass.setVisibility(View.INVISIBLE);
				}
				
			}
		}
	}
	/* 
	 * 设定券的图标
	 */
	private void setQuanState(ImageView iv,MyGroup_OrderDetail_Tokens token,int resType, int orderType,boolean isNew){
		
		
		// The checks run in a fixed order: refunded, then used, then refund in progress, then
		// expired. Example: a token with isRefund 1 and isUsed 1 shows the refunded icon.
		if(resType==6){//vPass类型直接显示已领取
			iv.setBackgroundResource(R.drawable.quan_got);
		}else{
			if(isNew){
				if(token.getIsRefund()==1){//退款已完成
					iv.setBackgroundResource(R.drawable.quan_refunded);
				}else if(token.getIsUsed()==1){//已使用
					iv.setBackgroundResource(R.drawable.quan_used);
				}else if(token.getApplyState()>=1){//退款申请中
					iv.setBackgroundResource(R.drawable.quan_refunding);
				}else{
					if(orderType==3){//过期
						iv.setBackgroundResource(R.drawable.quan_dated);
					}else{
						iv.setVisibility(View.INVISIBLE);
					}
				}
			}else{
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}
	/* 
	 * 改变显示格式（每四位空两格）
	 */
	private String setString(String str){
		// Adds two spaces after every fourth character, including after the last group: "12345678"
		// becomes "1234  5678  " and "123456" becomes "1234  56". str must be non-null, which the
		// callers check first.
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<str.length();i++){
			sb.append(str.charAt(i));
			if((i+1)%4==0){
				sb.append("  ");
			}
		}
		return sb.toString();
	}
	@SuppressWarnings("deprecation")
	private void setQrCode(final MyGroup_OrderDetail_Tokens token,final ImageView iv) {
		
		// The value must contain a '|' so that temp[1] exists; the part before it is the request
		// path and the part after it is the cdata query.
		String qrCode=token.getQrCode();
		if(qrCode!=null&&!"".equals(qrCode)){
			//qrCode格式：请求路径|cdata参数
			String []temp=qrCode.split("\\|");
			StringBuffer url=new StringBuffer();
			// Drops the final character of the base address before the path from temp[0] is
			// appended.
			url.append("https://mapi.tuangou.example/".substring(0, "https://mapi.tuangou.example/".length()-1));
			url.append(temp[0]);
			//从服务器获取二维码图片的数据
			HttpHandler http=new DataHttpHandler(ctx, 3, 0);
			http.addPostParamete("clientId", ctx.getString(R.string.app_platform_id));
			http.addPostParamete("clientVer", ctx.getString(R.string.app_version_name));
			http.addPostParamete("version", ctx.getString(R.string.mapi_version));
			// The stored uin is appended to cdata, and the whole string is then encrypted with the
			// uin as key; skey is sent as a plain parameter.
			String cdata=temp[1]+"&uin="+Config.getStringPreferences(ctx, "uin");
			http.addPostParamete("skey", Config.getStringPreferences(ctx, "skey"));
			http.addPostParamete("cdata",SecurityUtil.encrypt(
					Config.getStringPreferences(ctx, "uin"),cdata,false));
			http.setRequestUrl(url.toString());
			http.setHttpHandlerListener(new HttpHandlerStateListener() {
				@Override
				public void setHttpResponseState(HttpHandler http, int state) {
					// HTTP 200 only clears the retry flag; the image itself arrives through
					// downloadEnd. Any other state posts a failure.
					if(state==200){
						getQrCode=false;
					}else{
						handler.sendMessage(handler.obtainMessage(GET_QRCODE_FAIL,iv));
					}
				}
			});
			http.setHttpListener(new HttpConnectionListener() {
				@Override
				public void downloadEnd(HttpHandler http, Object data) {
					// A null body, a retCode other than "0" or a JSON error all post
					// GET_QRCODE_FAIL. On success, retData is decrypted with the uin, and the
					// "img" field has '-', '_' and '.' mapped to '+', '/' and '=' so standard
					// Base64 can decode it.
					if(data==null){
						handler.sendMessage(handler.obtainMessage(GET_QRCODE_FAIL,iv));
					}else{
						try {
							//data是密文 先转明文
							JSONObject jObj0=new JSONObject(data.toString());
							String retCode=jObj0.getString("retCode");
							if("0".equals(retCode)){
								String retData_enc=jObj0.getString("retData");

								JSONObject retData_decObject = new JSONObject(SecurityUtil.desEncrypt(
										Config.getStringPreferences(ctx, "uin"),retData_enc,false));
								byte[] b=Base64.decode(
										retData_decObject.getString("img").replaceAll("[-]", "+").
										replaceAll("[_]", "/").replaceAll("[.]", "="), 
										Base64.DEFAULT);
								Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
								// The raw image bytes are kept on the token as well as being
								// turned into the bitmap.
								token.setQrCodeData(b);
								//发送消息到handler，去做图片赋值给图片的事情
								Message msg=handler.obtainMessage(GET_QRCODE_SUCCESS,new Object[]{iv,bmp});
								handler.sendMessage(msg);
							}else{
								handler.sendMessage(handler.obtainMessage(GET_QRCODE_FAIL,iv));
							}
						} catch (JSONException e) {
							handler.sendMessage(handler.obtainMessage(GET_QRCODE_FAIL,iv));
						}
					}
				}
			});
			http.execute();
		}else{
			//没有二维码时隐藏二维码区域
			iv.setVisibility(View.GONE);
			// On the first call from instantiateItem, holder is the page just built, so this hides
			// that page's QR frame.
			holder.mFrameL_qrCode.setVisibility(View.GONE);
		}
	}
	/**
	 * Message codes for the inner handler; HAVE_VPASS is sent to the caller's mainHandler instead.
	 */
	private static final int GET_QRCODE_SUCCESS =0;
	private static final int GET_QRCODE_FAIL = 1;
	private static final int HAVE_VPASS = 5;

	/**
	 * btn事件
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The vPass button opens the currently selected vPass id. The QR frame refetches only
			// after a failure has set getQrCode, taking the token and image view from the holder
			// stored in its tag.
			switch(v.getId()){
			case R.id.VPass_btn:
				AnalyticUtil.onEvent(ctx,"use_verify","use_verify");
				gotoweipass(vPass);
				break;
			case R.id.FrameL_qrCode:
				if(getQrCode){
					ViewHolder vh=(ViewHolder)v.getTag();
					setQrCode(vh.token,vh.mImageV_code);
				}
				break;
			}
		}
	};
	
	
	/**
	 * 启动WeiPass页面
	 * @param id vPass的id
	 */
	public  void gotoweipass(String id ){
        // ctx must be an Activity, because of the transition cast after startActivity.
        Intent it = new Intent(ctx, ZenvaVanActivity.class);
        it.putExtra("key_pass_id", id);
        it.putExtra("key_user_code", "YOUR_USER_CODE");
        it.putExtra("key_debug", false);
        ctx.startActivity(it);
        ((Activity)ctx).overridePendingTransition(R.anim.push_down_in, 0);
    }
	
	
	/* 
	 * 根据id初始化控件
	 */
	private void initViewHolder(ViewHolder holder,View view){
		holder.mTextV_password= (TextView)view.findViewById(R.id.TextV_password);
		holder.mTextV_quan_name= (TextView)view.findViewById(R.id.TextV_quan_name);
		holder.mTextV_quan_num= (TextView)view.findViewById(R.id.TextV_quan_num);
		holder.mTextV_use_time= (TextView)view.findViewById(R.id.TextV_use_time);
		holder.mImageV_code= (ImageView)view.findViewById(R.id.ImageV_code);
		holder.mImageV_state= (ImageView)view.findViewById(R.id.ImageV_state);
		holder.mBtn_vPass= (Button)view.findViewById(R.id.VPass_btn);
		holder.TV_getQrCode_fail=(TextView)view.findViewById(R.id.TV_getQrCode_fail);
		holder.mFrameL_qrCode=(FrameLayout)view.findViewById(R.id.FrameL_qrCode);
		holder.mLinearL_password=(LinearLayout)view.findViewById(R.id.LinearL_password);
		holder.mLiearL_use_time=(LinearLayout)view.findViewById(R.id.LinearL_use_time);
		// The image view's tag is read by the handler when a QR request finishes, and the frame's
		// tag is read by the click listener.
		holder.mImageV_code.setTag(holder);
		holder.mFrameL_qrCode.setTag(holder);
		holder.mFrameL_qrCode.setOnClickListener(clickListener);
		holder.mBtn_vPass.setOnClickListener(clickListener);
	}
	/**
	 * 内部类 
	 * 用来加载holder实现复用的
	 */
	class ViewHolder{
		TextView mTextV_password;
		TextView mTextV_quan_name;
		TextView mTextV_quan_num;
		TextView mTextV_use_time;
		ImageView mImageV_code;
		Button mBtn_vPass;
		ImageView mImageV_state;
		TextView TV_getQrCode_fail;
		FrameLayout mFrameL_qrCode;
		LinearLayout mProgressB;
		LinearLayout mLinearL_password;
		LinearLayout mLiearL_use_time;
		MyGroup_OrderDetail_Tokens token;
	}
}
