/*
 * Hosts the app's main screen: a sliding menu whose four tab rows each load an embedded activity
 * into the menu body, plus overlays for update prompts, a timed banner and one-time hint images.
 * onCreate binds the views, starts an asynchronous version check and opens the first tab. Results
 * come back through mHandler, which routes by message code to banner hiding, category icon
 * preloading or the update dialog. showTabContent is the single path for changing tabs; menu
 * clicks, returns from other screens (onNewIntent) and push message payloads all go through it,
 * and it records the last non-"my" tab in i so a cancelled login can return there.
 */
package com.raltelio.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.banner.BannersManage;
import com.raltelio.basic.BasicNetDownloadUtils;
import com.raltelio.basic.UpdateAPK;
import com.raltelio.bean.BannersParseBean;
import com.raltelio.bean.CategoryBean;
import com.raltelio.bean.LatestBean;
import com.raltelio.bean.PushMessageBean;
import com.raltelio.data.Config;
import com.raltelio.data.Global;
import com.raltelio.imgloader.DisplayImageOptions;
import com.raltelio.imgloader.ImageLoader;
import com.raltelio.imgloader.ImageLoaderConfiguration;
import com.raltelio.mapgroup.Activity_MapGroup;
import com.raltelio.util.AnalyticUtil;
import com.raltelio.util.DialogUtil;
import com.raltelio.util.Utils;
import com.raltelio.view.SlidingMenuView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ActivityMain extends ActivityGroup {
	
	private String TAG = "ActivityMain";
	
	public static Bitmap backgroundImage;
	
	String path="http://analytics.163.com/ntes_dwld?prod=3gmarket&id=3484&pf=2&cg=CA8MTH1TC01&sign=2bd314b8bf7c09b8696dd69f590aa6ba&url=http%3A%2F%2Ffile.m.163.com%2Fapp%2Ffree%2F201304%2F18%2Fnewsreader-wyyy_news.apk";
	
	private ViewGroup tabcontent;
	
	private LinearLayout  todayGroup;
	private LinearLayout  nearlyGroup;
	private LinearLayout  myGroup;
	private LinearLayout  setting;
	
	private ImageView todayGroup_img;
	private ImageView nearlyGroup_img;
	private ImageView myGroup_img;
	private ImageView setting_img;

	private TextView todayGroup_txt;
	private TextView nearlyGroup_txt;
	private TextView myGroup_txt;
	private TextView setting_txt;

	private RelativeLayout container;
	
	private static final int TAB_ACT_TODAY_GROUP =0;
	private static final int TAB_ACT_NEARLY_GROUP =1;
	private static final int TAB_ACT_MY_GROUP =2;
	private static final int TAB_ACT_SETTING =3;
	
	/**
	 * Indexed by the TAB_ACT_* constants, so the order here must match their values 0 to 3.
	 */
	private Class<?>[]  acts ={Activity_GroupMain.class,Activity_MapGroup.class,Activity_MyGroup.class,Activity_Setting.class};
	
	private RelativeLayout layout;
	
	/**
	 * Maps an embedded activity's class name to its tab index, so a push payload naming one of
	 * these classes switches tabs instead of starting a separate screen.
	 */
	private HashMap<String, Integer> homePageLabel = new HashMap<String, Integer>();
	
	private SlidingMenuView slidingMenuView;
	private boolean isNew;
	/**
	 * Last tab shown other than TAB_ACT_MY_GROUP; onNewIntent returns here when a login flow ends
	 * without the user logged in.
	 */
	private int i;
	private boolean isFromLogin;

	private static final int MSG_CLOSE_BANNER = 4;
	/**
	 * Any message code other than MSG_CLOSE_BANNER or R.string.base_categories is treated as the
	 * version-check reply, so its obj must be a LatestBean or null.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MSG_CLOSE_BANNER == msg.what) {
				findViewById(R.id.lode_banner_view).setVisibility(View.GONE);
			} else if (R.string.base_categories == msg.what) {
				loadCategoriesImg((HashMap<String, CategoryBean>) msg.obj);
			} else {
				DialogUtil.progressDialogDismiss();
				LatestBean latest = (LatestBean) msg.obj;
				if (latest != null) {
					// Stays "0" if the package lookup fails, so the current version then compares
					// as older than the server's.
					String curVersionCode = "0";
					try {
						curVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// The installed version name goes first here, and comVersionCode passes it
					// second to Utils.isNewerVersion.
					if (comVersionCode(curVersionCode,latest.latestVer)) {
						processUpdateDialog(latest);
					}
				}
			}
		}
	};
	
	
	public static boolean isPayResult=false;
	
	/*拖曳*/
	private boolean isOpen=false;
	
	public static int  timeout;

	public ActivityMain() {
		//首页标签对应的页签索引
		homePageLabel.put(Activity_GroupMain.class.getName(), TAB_ACT_TODAY_GROUP);
		// Keys are fully qualified class names, the same form getForwardPageClass produces through
		// Class.forName.
		homePageLabel.put(Activity_MapGroup.class.getName(), TAB_ACT_NEARLY_GROUP);
		homePageLabel.put(Activity_MyGroup.class.getName(), TAB_ACT_MY_GROUP);
		homePageLabel.put(Activity_Setting.class.getName(), TAB_ACT_SETTING);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		layout = (RelativeLayout)View.inflate(this, R.layout.activity_main, null);
		
		setContentView(layout);
		// Host for the first-use hint overlays added by showFirstUseImg.
		container = (RelativeLayout) findViewById(R.id.RelativeL_navigation);
		
 		/**检查是否有新版本*/
		BasicNetDownloadUtils.getBasicNetDownloadUtils().downloadVersionData(ActivityMain.this, mHandler);
		
		//设置背景图片
		getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(BannersManage.getBackgroundImg(ActivityMain.this)));

		slidingMenuView = (SlidingMenuView)findViewById(R.id.sliding_menu_view);
		
		tabcontent = (ViewGroup) slidingMenuView.findViewById(R.id.sliding_body);
		
		// These rows, their icons and their labels must be bound before showTabContent, because
		// setFocus restyles all of them.
		todayGroup =(LinearLayout) findViewById(R.id.today_group);
		nearlyGroup =(LinearLayout) findViewById(R.id.nearly_group);
		myGroup =  (LinearLayout) findViewById(R.id.my_group);
		setting = (LinearLayout) findViewById(R.id.setting);
		
		
		todayGroup.setOnClickListener(clickListener);
		nearlyGroup.setOnClickListener(clickListener);
		myGroup.setOnClickListener(clickListener);
		setting.setOnClickListener(clickListener);
		
		todayGroup_img =(ImageView) findViewById(R.id.today_group_img);
		nearlyGroup_img =(ImageView) findViewById(R.id.nearly_group_img);
		myGroup_img =  (ImageView) findViewById(R.id.my_group_img);
		setting_img = (ImageView) findViewById(R.id.setting_img);
		
		todayGroup_txt =(TextView) findViewById(R.id.today_group_txt);
		nearlyGroup_txt =(TextView) findViewById(R.id.nearly_group_txt);
		myGroup_txt  =  (TextView) findViewById(R.id.my_group_txt);
		setting_txt = (TextView) findViewById(R.id.setting_txt);
		
		Config.setAppHasLaunched(ActivityMain.this, true);
		
		// Opens the first tab before push handling, so a push payload naming another tab replaces
		// it.
		showTabContent(TAB_ACT_TODAY_GROUP);
		
		//推送消息，实现画面跳转
		initPushMessage();
		
		Log.e(TAG, "AppChannel : "+Utils.getAppChannel(this));
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		// A return from the city switch screen keeps the current tab and only refreshes the intent
		// and push handling below.
		if(!intent.getBooleanExtra("isFromSwitchCity", false)){
			if (!Config.getIsLogin(this) && intent.getBooleanExtra("isFromLogin", false)) {
				// Login was left without logging in, so go back to the tab shown before My Group
				// was tapped.
				showTabContent(i);
			} else if (Config.getIsLogin(this) && intent.getBooleanExtra("isFromLogin", false)){
				showTabContent(TAB_ACT_MY_GROUP);
			} else if (intent.getBooleanExtra("isFromOrderSubmit", false)){
				showTabContent(TAB_ACT_TODAY_GROUP);
			} else if (intent.getBooleanExtra("isFromLocationBar", false)){
				showTabContent(TAB_ACT_NEARLY_GROUP);
			} else if (intent.getBooleanExtra("isFromSearch_noResult", false)){
				showTabContent(TAB_ACT_TODAY_GROUP);
			}
		}
		// Must come before initPushMessage, which reads extras from getIntent() and would
		// otherwise see the intent the activity was first started with.
		setIntent(intent);
		initPushMessage();
	}
	
	/**
	 * Toggles between screen 0 and screen 1 of the sliding view and keeps isOpen in step; every
	 * tab click calls it.
	 */
	public void clickSlidingMenu(){
		
		if(!isOpen){
			slidingMenuView.snapToScreen(0);
			isOpen=true;
		}else{
			slidingMenuView.snapToScreen(1);
			isOpen=false;
		}
	}
	
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Runs for every row, including My Group when it starts the login screen instead of
			// switching tabs.
			clickSlidingMenu();
			
			switch (v.getId()) {
			case R.id.today_group:
				
				AnalyticUtil.onEvent(ActivityMain.this, "TDeal","TDeal");
				showTabContent(TAB_ACT_TODAY_GROUP);
				
				break;
				
			case R.id.nearly_group:
				
				AnalyticUtil.onEvent(ActivityMain.this, "NDeal","NDeal");
				showTabContent(TAB_ACT_NEARLY_GROUP);
				
				break;
				
			case R.id.my_group:
				
				AnalyticUtil.onEvent(ActivityMain.this, "MDeal","MDeal");
				// Without a login the tab is not switched; the login screen starts with
				// isFromActivityMain, and its return through onNewIntent decides the tab.
				if (Config.getIsLogin(ActivityMain.this)) {
					showTabContent(TAB_ACT_MY_GROUP);
				} else {
					Intent intent = new Intent(ActivityMain.this, Activity_Login.class);
					intent.putExtra("isFromActivityMain", true);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				
				break;

			case R.id.setting:
				
				showTabContent(TAB_ACT_SETTING);
				
				break;
			}
		}
	};
	
	public boolean isOpenMenu(){
		return isOpen;
	}
	
	
	/**
	 * Highlights the row, starts or resumes the tab's activity in the local activity manager under
	 * its class name, and puts that activity's decor view in place of whatever the sliding body
	 * held.
	 */
	private void showTabContent(int index){
		
		setFocus(index);
		
		Intent intent = new Intent(this, acts[index]);
		
		// The static isPayResult flag is forwarded only to the My Group tab, and only while it is
		// true.
		if (index==TAB_ACT_MY_GROUP&&isPayResult) {
			intent.putExtra("isPayResult", isPayResult);
		} 
		
		Window window =	getLocalActivityManager().startActivity(acts[index].getName(), intent);		
		View v = window.getDecorView();
		tabcontent.removeAllViews();
		tabcontent.addView(v);
		
		if(index!=TAB_ACT_MY_GROUP){
			// My Group is left out so i always names a tab that needs no login.
			i=index;
		}
	}
	
	
	private void setFocus(int index) {
		// Each row compares its own fixed index with index, so exactly one row is highlighted for
		// indexes 0 to 3 and none for any other value.
		todayGroup.setBackgroundResource(index==0?R.drawable.slidingmenu_tab_select_new:R.drawable.slidingmenu_tab_new);
		nearlyGroup.setBackgroundResource(1==index?R.drawable.slidingmenu_tab_select_new:R.drawable.slidingmenu_tab_new);
		myGroup.setBackgroundResource(2==index?R.drawable.slidingmenu_tab_select_new:R.drawable.slidingmenu_tab_new);
		setting.setBackgroundResource(3==index?R.drawable.slidingmenu_tab_select_new:R.drawable.slidingmenu_tab_new);
		
		todayGroup_img.setBackgroundResource(index==0?R.drawable.slidingmenu_tab_today_new_on:R.drawable.slidingmenu_tab_today_new_off);
		nearlyGroup_img.setBackgroundResource(1==index?R.drawable.slidingmenu_tab_nearly_new_on:R.drawable.slidingmenu_tab_nearly_new_off);
		myGroup_img.setBackgroundResource(2==index?R.drawable.slidingmenu_tab_mygroup_new_on:R.drawable.slidingmenu_tab_mygroup_new_off);
		setting_img.setBackgroundResource(3==index?R.drawable.slidingmenu_tab_setting_new_on:R.drawable.slidingmenu_tab_setting_new_off);
		
		todayGroup_txt.setTextColor(index==0?Color.WHITE:Color.parseColor("#9e9e9e"));
		nearlyGroup_txt.setTextColor(1==index?Color.WHITE:Color.parseColor("#9e9e9e"));
		myGroup_txt.setTextColor(2==index?Color.WHITE:Color.parseColor("#9e9e9e"));
		setting_txt.setTextColor(3==index?Color.WHITE:Color.parseColor("#9e9e9e"));
		
		// A shadow colour of 0 is fully transparent, which removes the shadow from rows that are
		// not selected.
		todayGroup_txt.setShadowLayer(2, 0, 2,index==0?Color.parseColor("#999999"):0);
		nearlyGroup_txt.setShadowLayer(2, 0, 2,1==index?Color.parseColor("#999999"):0);
		myGroup_txt.setShadowLayer(2, 0, 2,2==index?Color.parseColor("#999999"):0);
		setting_txt.setShadowLayer(2, 0, 2,3==index?Color.parseColor("#999999"):0);
	}

	public void toOtherActivity(Intent intent){
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * andorid keyDown事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The exit dialog is shown and the key event still goes on to the superclass handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtil.appExitDialog(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true when the server version sverc is newer than the installed version cverc; any
	 * exception from the comparison counts as "not newer".
	 */
	private boolean comVersionCode(String cverc, String sverc) {
		try {
			return Utils.isNewerVersion(sverc, cverc);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	
	private void processUpdateDialog(final LatestBean latest) {
		// Set before the force or optional branch, so it is set in both cases.
		Global.updataTipHadShow = true;
		final Dialog dialog = new Dialog(this,
				R.style.custom_dialog);
		// The dialog is shown before its content view is set; in the forced branch it is dismissed
		// again right away.
		dialog.show();
		
		View view = LayoutInflater.from(this).inflate(
				R.layout.exception_dialog, null);
		dialog.setContentView(view);
		
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		TextView txtChangelog = (TextView) view.findViewById(R.id.changerlog);
		TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		final ImageView btnSure = (ImageView) view.findViewById(R.id.btnSure);
		final ImageView btnCancel = (ImageView) view.findViewById(R.id.btnCancel);
		final TextView txtSure = (TextView) view.findViewById(R.id.txtSure);
		final TextView txtCancel = (TextView) view.findViewById(R.id.txtCancel);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.cancelLayout);
		
		// Only the exact string "1" forces an update; null or any other value gives the optional
		// dialog with the update and later choices.
		if(latest.forceUpdate != null && latest.forceUpdate.equals("1")) {
			//需要强制更新
			Intent forceIntent = new Intent(getApplicationContext(), Activity_Force_Update.class);
			forceIntent.putExtra("latest", latest);
			startActivity(forceIntent);
			dialog.dismiss();
		} else {
			txtTitle.setText("更新版本：" + latest.latestVer);
			txtSure.setText("立即升级");
			txtCancel.setText("暂不升级");
			txtMsg.setGravity(Gravity.LEFT);
			// The changelog and message views become visible only when there is text; otherwise
			// they keep the visibility the layout gives them.
			if(!TextUtils.isEmpty(latest.changeLog)) {
				txtChangelog.setVisibility(View.VISIBLE);
				txtChangelog.setText(latest.changeLog);
			}
			
			if(!TextUtils.isEmpty(latest.msg)) {
				txtMsg.setVisibility(View.VISIBLE);
				txtMsg.setText(latest.msg);
			}
			
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new UpdateAPK(ActivityMain.this, latest).check();
					dialog.cancel();
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}

	}
	
	/**
	 * Acts on the pushMessageBean extra of the current intent. Type 2 opens actionArgu as a URL in
	 * the web view screen, and type 3 treats actionArgu as "PageName?key=value&..." naming an
	 * activity in this package.
	 */
	private void initPushMessage() {
		Serializable o = getIntent().getSerializableExtra("pushMessageBean");
		PushMessageBean pushMessageBean = (PushMessageBean) o;
		// actionType 0 or any value other than 2 and 3 does nothing.
		if(pushMessageBean != null && pushMessageBean.actionType != 0){
			switch (pushMessageBean.actionType) {
				// 启动至内嵌网页
				case 2 :
					try {
						Intent mIntent = new Intent(this,Class.forName("com.raltelio.activity.Activity_Webview"));
						mIntent.putExtra("title","banner");
						mIntent.putExtra("showBtn",false);
						mIntent.putExtra("url", pushMessageBean.actionArgu);
						startActivity(mIntent);
						
					}catch(Exception e) {
						e.printStackTrace();
					}
					break;
				// 启动至其他activity
				case 3 :
					Class<?> pageClass = getForwardPageClass(pushMessageBean.actionArgu);
					// An unknown page name gives null, and the push is ignored.
					if (pageClass == null) {
						break;
					}
					// For example "Activity_Setting?x=1" resolves to one of the mapped tab
					// classes, so it only switches to tab 3 and the query part is not used.
					if (homePageLabel.containsKey(pageClass.getName())) {
						showTabContent(homePageLabel.get(pageClass.getName()));
					} else {
						Intent mIntent = new Intent(this, pageClass);
						setForwardPageIntent(pushMessageBean.actionArgu, mIntent);
						startActivity(mIntent);
					}
					break;
			}
		}
		
	}
	

	
	/**
	 * Takes the part before the first '?' as a simple class name in com.raltelio.activity and
	 * returns null when no such class exists.
	 */
	private Class<?> getForwardPageClass(String content) {
		Class<?> c = null;
		try {
			String pageName = content.split("\\?")[0];
			c = Class.forName("com.raltelio.activity." + pageName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return c;
		
	}
	
	/**
	 * Adds each "key=value" pair after the '?' as a String extra. For "Page?id=7&flag" it adds
	 * id="7" and skips flag, which has no '='. For "a=b=c" it adds a="b" and drops the rest.
	 */
	private void setForwardPageIntent(String content, Intent intent) {
		String[] parts = content.split("\\?");
		if (parts.length < 2) {
			return;
		}
		String parmContent = parts[1];
		String[] parm = parmContent.split("\\&");
		for (String str : parm) {
			String[] kv = str.split("\\=");
			if (kv.length >= 2) {
				intent.putExtra(kv[0], kv[1]);
			}
		}
	}
	
	public void showBanner(BannersParseBean.BannerBean bean) {
		// Showing the banner also schedules its hiding, so every call brings a close message 4000
		// ms later.
		this.findViewById(R.id.lode_banner_view).setVisibility(View.VISIBLE);
		
		bannerTimer();
		
		//统计广告展示事件
		if (bean != null) {
			// The keys list and the values list are parallel: each key's value sits at the same
			// position.
			List<String> keys = new ArrayList<String>();
			keys.add("ChannelId");
			keys.add("PlatformId");
			keys.add("AdvertId");
			keys.add("CityId");
			
			List<String> values = new ArrayList<String>();
			String ChannelId = getResources().getString(R.string.app_channel);//渠道
			String PlatformId = getResources().getString(R.string.app_platform_id);//平台
			String AdvertId = bean.id;
			// A missing id is logged as an empty string, and it is also the event name passed to
			// onEvents.
			if(AdvertId == null) AdvertId = "";
			String CityId = String.valueOf(Config.getCurrentCityId(this));
			
			values.add(ChannelId);
			values.add(PlatformId);
			values.add(AdvertId);
			values.add(CityId);
			
			AnalyticUtil.onEvents(this, AdvertId, keys.toArray(new String[keys.size()]), values.toArray(new String[values.size()]));
		}
	}

	public void hideBanner() {
		this.findViewById(R.id.lode_banner_view).setVisibility(View.GONE);
	}
	/**
	 * 维持广告显示的时长4s
	 */
	private void bannerTimer() {
		// Handled by mHandler, which hides the banner view without animation.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_BANNER, 4000);
	}

	/**
	 * 隐藏广告动画
	 */
	private void endAlphaAnimation() {
		// Fades the banner out, and only hides it once the fade ends; otherwise the view would
		// vanish before the animation plays.
		Animation listAnim = AnimationUtils.loadAnimation(ActivityMain.this, R.anim.alpha_out);
	    listAnim.setAnimationListener(new Animation.AnimationListener() {
	    	@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.lode_banner_view).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.lode_banner_view).startAnimation(listAnim);
	}
	
	/**
	 *  获得图片
	 */

	private void loadCategoriesImg(final HashMap<String, CategoryBean> categoryMap) {
		
		// Reached through mHandler when a message's code is R.string.base_categories and its obj
		// is this category map.
		Utils.log(TAG+", categoryMap = "+categoryMap);
		ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(ActivityMain.this).defaultDisplayImageOptions(options).build();
		// The loader is configured again on every call, with disk caching as the default display
		// option.
		imageLoader.init(configuration);
		
		Set<String> keySet = categoryMap.keySet();
		// Preloads each category's icon into the loader's cache; categories with a null or empty
		// icon URL are skipped.
		for(String id : keySet) {
			if (categoryMap.get(id).icon == null || "".equals(categoryMap.get(id).icon)) {
				continue;
			} else {
				imageLoader.loadImage(ActivityMain.this, categoryMap.get(id).icon, null);
			}
		}
	
	}
	
	/**
	 * 第一次打开分区时显示新特性图片
	 *  @param drawable 图片资源
	 *  @param params 图片位置
	 *  @param part 索引
	 */
	public void showFirstUseImg(int drawable, RelativeLayout.LayoutParams params, final int part) {
		// Shown once per part: the boolean preference keyed by the part number as text is set only
		// when the user taps the hint away.
		if (!Config.getBooleanPreferences(this, part+"")) {
			container.setVisibility(View.VISIBLE);
	
			final ImageView firstImg = new ImageView(this);
			final ImageView firstImg_bg = new ImageView(this);
			
			firstImg.setTag("firstImg");
			firstImg_bg.setTag("firstImg_bg");
			
			firstImg.setImageResource(drawable);
			firstImg_bg.setBackgroundColor(Color.parseColor("#90000000"));
			RelativeLayout.LayoutParams params_bg = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The dimming layer is added before the image, so the image draws on top of it.
			container.addView(firstImg_bg,params_bg);
			container.addView(firstImg,params);
			
			firstImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Config.setPreferences(ActivityMain.this, part+"", true);
					container.removeView(firstImg_bg);
					container.removeView(firstImg);
				}
			});
			firstImg_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Config.setPreferences(ActivityMain.this, part+"", true);
					container.removeView(firstImg_bg);
					container.removeView(firstImg);
				}
			});
		}
	}
	public void cancleFirstUseImg() {
		// Finds the overlays by the tags set in showFirstUseImg; unlike tapping them, this does
		// not set the preference, so the hint can appear again.
		container.removeView(layout.findViewWithTag("firstImg"));
		container.removeView(layout.findViewWithTag("firstImg_bg"));
		container.setVisibility(View.GONE);
	}
	
}
