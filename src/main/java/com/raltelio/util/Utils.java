package com.raltelio.util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.R;
import com.raltelio.basic.BasicUtils;
import com.raltelio.bean.AddressBean;

/**
 * 通用工具：提示、金额/折扣/距离/时间的显示、输入校验
 */
public class Utils {

	private static final String TAG = "raltelio";

	/** 为true时版本数据从SD卡读取（测试用） */
	public static boolean isLoadTestData = false;

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	/** 网络是否可用 */
	public static boolean checkNetwork(Context context) {
		return BasicUtils.getNetWorkType(context) != BasicUtils.TYPE_NO;
	}

	/** 屏幕宽、高（像素） */
	public static int[] getDisplayMetrics(Activity activity) {
		android.util.DisplayMetrics dm = BasicUtils.getDisplayMetrics(activity);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static void setViewVisibility(Activity activity, int id, int visibility) {
		activity.findViewById(id).setVisibility(visibility);
	}

	/** 设置文字，光标移到末尾 */
	public static void setEditText(EditText editText, String text) {
		editText.setText(text);
		editText.setSelection(editText.getText().length());
	}

	/** 渠道号 */
	public static String getAppChannel(Context context) {
		return context.getString(R.string.app_channel);
	}

	/** 接口监控名：去掉协议和参数的地址 */
	public static String getMtaUrl(String url) {
		Uri uri = Uri.parse(url);
		return uri.getHost() + uri.getPath();
	}

	/** 从SD卡读取最新版本数据（测试用），没有时返回null */
	public static String getLastVersionDataFromSDCard(Context context) {
		File f = new File(context.getExternalFilesDir(null), "version_latest.json");
		if (!f.isFile()) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/** 版本号按点分段、逐段按整数比较：newer 比 current 新时为 true；某段不是数字时抛出 NumberFormatException */
	public static boolean isNewerVersion(String newer, String current) {
		String[] newParts = newer.trim().split("\\.");
		String[] curParts = current.trim().split("\\.");
		for (int i = 0; i < Math.max(newParts.length, curParts.length); i++) {
			int n = i < newParts.length ? Integer.parseInt(newParts[i].trim()) : 0;
			int c = i < curParts.length ? Integer.parseInt(curParts[i].trim()) : 0;
			if (n != c) {
				return n > c;
			}
		}
		return false;
	}

	/** 金额：分 -> 元，去掉末尾的0，如 1250 -> "12.5" */
	public static String getMoneyText(long fen) {
		return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
	}

	/** 折扣：现价占原价的百分比 -> 几折，如 35 -> "3.5折" */
	public static String getDiscountText(Context context, int discount) {
		return BigDecimal.valueOf(discount, 1).stripTrailingZeros().toPlainString()
				+ context.getString(R.string.discount);
	}

	/** 距离（米）的显示，如 "350m"、"1.2km" */
	public static String getDistanceText(double meter) {
		if (meter < 1000) {
			return Math.round(meter) + "m";
		}
		return BigDecimal.valueOf(meter / 1000).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros()
				.toPlainString() + "km";
	}

	public static String getDistanceText(String meter) {
		return getDistanceText(Double.parseDouble(meter));
	}

	/** 两个经纬度之间的距离（米） */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat1 - radLat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		double s = 2 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
		return s * 6378137.0;
	}

	/** 当前时间，用作列表的刷新时间 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** 显示时间（秒） */
	public static void setBoughtTime(TextView textView, String second) {
		if (TextUtils.isEmpty(second)) {
			textView.setText("");
		} else {
			textView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(second) * 1000)));
		}
	}

	/** 显示有效期（秒），过期时显示阴影 */
	public static void setDueDate(Context context, TextView textView, ImageView shade, long validTime) {
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(validTime * 1000));
		boolean dued = validTime * 1000 < System.currentTimeMillis();
		textView.setText(context.getString(dued ? R.string.had_dued_date1 : R.string.due_date, date));
		if (shade != null) {
			shade.setVisibility(dued ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** 剩余时间（秒）的显示，三天以上不再细分 */
	public static String getRemainingTime(Context context, long second) {
		if (second > 3 * 24 * 3600) {
			return context.getString(R.string.more_than_three_days);
		}
		second = Math.max(0, second);
		StringBuilder sb = new StringBuilder();
		if (second >= 24 * 3600) {
			sb.append(second / (24 * 3600)).append(context.getString(R.string.day));
		}
		sb.append(second % (24 * 3600) / 3600).append(context.getString(R.string.hour));
		sb.append(second % 3600 / 60).append(context.getString(R.string.minute));
		sb.append(second % 60).append(context.getString(R.string.second));
		return sb.toString();
	}

	/** 定位得到的城市名去掉行政后缀（市、地区、盟、州），与城市列表的名称对应 */
	public static String resolveCityName(Context context, String locality) {
		String name = locality.trim();
		for (int id : new int[] { R.string.shi, R.string.diqu, R.string.meng, R.string.zhou }) {
			String suffix = context.getString(id);
			if (name.endsWith(suffix) && name.length() - suffix.length() >= 2) {
				return name.substring(0, name.length() - suffix.length());
			}
		}
		return name;
	}

	/** 竖排文字：每个字一行 */
	public static String toVertical(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}

	public static boolean checkEmail(Context context, EditText editText) {
		if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches()) {
			showToast(context, R.string.login_email_fail);
			return false;
		}
		return true;
	}

	/** 手机号：1开头的11位数字 */
	public static boolean checkPhone(Context context, EditText editText) {
		String phone = editText.getText().toString().trim();
		if (phone.length() == 0) {
			showToast(context, R.string.phone_cannot_null);
			return false;
		}
		if (!phone.matches("1\\d{10}")) {
			showToast(context, R.string.input_true_phone);
			return false;
		}
		return true;
	}

	/** 昵称：2-16个中文、字母、数字或下划线 */
	public static boolean checkNickName(Context context, EditText editText) {
		if (!editText.getText().toString().trim().matches("[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}")) {
			showToast(context, R.string.nickName_error);
			return false;
		}
		return true;
	}

	/** 密码：6-16位字母、数字或符号，不能有空格 */
	public static boolean checkPassword(Context context, EditText editText) {
		String password = editText.getText().toString();
		if (password.length() < 6 || password.length() > 16) {
			showToast(context, R.string.login_password_fail);
			return false;
		}
		if (!password.matches("[\\x21-\\x7e]+")) {
			showToast(context, R.string.login_password_fail1);
			return false;
		}
		return true;
	}

	/** 两次输入的密码是否一致 */
	public static boolean checkPassword(Context context, EditText password, EditText confirm) {
		if (!password.getText().toString().equals(confirm.getText().toString())) {
			showToast(context, R.string.register_differ_password);
			return false;
		}
		return true;
	}

	/** 密码强度：0弱（6位以下或只有一类字符），1中（两类），2强（数字、小写、大写、符号中三类以上） */
	public static int pswIsStrong(Context context, String password) {
		int kinds = 0;
		for (String regex : new String[] { ".*[0-9].*", ".*[a-z].*", ".*[A-Z].*", ".*[^0-9a-zA-Z].*" }) {
			if (password.matches(regex)) {
				kinds++;
			}
		}
		if (password.length() < 6 || kinds <= 1) {
			return 0;
		}
		return kinds == 2 ? 1 : 2;
	}

	/** 密码不能太弱 */
	public static boolean pswdIsStrong(Context context, EditText editText) {
		if (pswIsStrong(context, editText.getText().toString()) == 0) {
			showToast(context, R.string.register_password_not_strong);
			return false;
		}
		return true;
	}

	/** 收货地址显示：姓名 电话，换行省市区地址（与地址列表一致） */
	public static void showAddressToTextV(AddressBean address, TextView textView) {
		textView.setText(address.getName() + " " + address.getMobile() + "\n" + address.getProvince()
				+ address.getCity() + address.getDistrict() + address.getAddress());
	}
}
