package com.raltelio.activity;

import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Store;
import com.raltelio.data.Config;
import com.raltelio.data.OrderState;
import com.raltelio.data.OrderType;
import com.raltelio.view.OrderVolumeLayout;

import cn.zenvavan.ZenvaVanActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** My orders: counts by state, the lists by state and by older system, deleting an unpaid order, old order detail, express. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private String uin;

	@Before
	public void signedIn() {
		AppTestSupport.backend();
		uin = String.valueOf(Store.nextId());
		AppTestSupport.signIn(uin);
	}

	/** An order of the user as order/create stores it (status 1 paid, 2 unpaid). */
	private JsonObject order(int status, String grouponId, int count, int unitPrice) {
		JsonObject o = JsonParser.parseString("{fromGP:1, postage:0, cashCouponDiscount:0, refundPrice:0, refundedCount:0,"
				+ " stock:'', mobile:'13800138000', payAgentType:3, bankType:10000, createTime:'1704100000'}").getAsJsonObject();
		o.addProperty("orderId", String.valueOf(Store.nextId()));
		o.addProperty("uin", uin);
		o.addProperty("status", status);
		o.addProperty("grouponId", grouponId);
		o.addProperty("stockId", Integer.parseInt(grouponId) * 100 + 1);
		o.addProperty("count", count);
		o.addProperty("availableCount", count);
		o.addProperty("unitPrice", unitPrice);
		o.addProperty("totalPrice", count * unitPrice);
		Store.orders.add(o);
		return o;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void paidAndUnpaidOrdersUnderTheirStates() {
		order(1, "1001", 2, 8800);
		order(2, "1002", 1, 3500);
		order(3, "1003", 1, 15800); // 已过期: its code is not counted as usable
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.my_group).performClick();
		Activity my = main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> "1".equals(text(my, R.id.stay_pay_count)));
		assertEquals("2", text(my, R.id.payed_availableCount));
		assertEquals("0", text(my, R.id.refunded_count));

		my.findViewById(R.id.payed_btn).performClick();
		assertEquals(Arrays.asList("仅售88元，价值158元双人火锅套餐，节假日通用"), titles(AppTestSupport.next(main)));
		my.findViewById(R.id.stay_pay_btn).performClick();
		assertEquals(Arrays.asList("仅售35元，价值80元单人2D电影票1张"), titles(AppTestSupport.next(main)));
	}

	@Test
	public void theListRecreatedByTheSystemStillShowsItsOrders() {
		order(1, "1001", 2, 8800);
		Intent it = new Intent(app, Activity_Order_StateOrType_List.class).putExtra("OrderState", OrderState.PAYED);
		ActivityController<Activity_Order_StateOrType_List> paid = Robolectric.buildActivity(Activity_Order_StateOrType_List.class, it).setup();
		titles(paid.get());
		paid.recreate(); // e.g. the device turned
		assertEquals(Arrays.asList("仅售88元，价值158元双人火锅套餐，节假日通用"), titles(paid.get()));
	}

	@Test
	public void deletingTheUnpaidOrderRemovesIt() {
		JsonObject o = order(2, "1002", 1, 3500);
		Activity unpaid = list("OrderState", OrderState.STAY_PAY);
		assertEquals(1, titles(unpaid).size());
		listItem(unpaid, 0).findViewById(R.id.cancle_order_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> titles(unpaid).isEmpty());
		assertFalse(Store.orders.contains(o));
	}

	@Test
	public void anOldOrderOpensItsDetail() {
		JsonObject o = order(1, "1003", 1, 15800);
		Store.orders.remove(o);
		o.addProperty("orderType", 2);
		Store.historyOrders.add(o);
		Activity qq = list("OrderType", OrderType.QQTUAN);
		assertEquals(Arrays.asList("仅售158元，价值238元工作日午市自助1位"), titles(qq));
		listItem(qq, 0).findViewById(R.id.TextV_title).performClick();
		Activity detail = AppTestSupport.next(qq);
		waitFor(() -> detail.findViewById(R.id.sv).getVisibility() == View.VISIBLE);
		assertEquals("仅售158元，价值238元工作日午市自助1位", text(detail, R.id.TextV_order_title));
		assertEquals("158", text(detail, R.id.TextV_total_price));
		assertEquals("13800138000", text(detail, R.id.TextV_phone));
		assertEquals("立即使用", text(detail, R.id.Btn_action));
		detail.findViewById(R.id.Btn_action).performClick();
		Activity use = AppTestSupport.next(detail); // use now: the old order's code with its QR image
		waitFor(() -> ((ImageView) use.findViewById(R.id.ImageV_code)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void anExpiredSessionSendsTheUserToLogin() {
		Config.userLogin(app, uin, "an-old-skey", "小明", "", "email");
		Activity paid = list("OrderState", OrderState.PAYED);
		waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
		assertEquals(Activity_Login.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
		assertFalse(Config.getIsLogin(app));
	}

	/** The order list MyGroup opens for a state or an older system. */
	static Activity list(String key, java.io.Serializable which) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Activity_Order_StateOrType_List.class).putExtra(key, which);
		return Robolectric.buildActivity(Activity_Order_StateOrType_List.class, it).setup().get();
	}

	/** The order titles the list shows, once it has loaded. */
	static List<String> titles(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.ListV_result);
		waitFor(() -> list.getVisibility() == View.VISIBLE || a.findViewById(R.id.ImageV_no_result).getVisibility() == View.VISIBLE);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View title = list.getChildAt(i).findViewById(R.id.TextV_title);
			if (title != null && list.getVisibility() == View.VISIBLE) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	static View listItem(Activity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.ListV_result);
		return list.getChildAt(list.getHeaderViewsCount() + n);
	}

	/** Use now, as the paid list opens it for the order; its codes once shown. */
	private Activity useNow(JsonObject o) {
		Intent it = new Intent(app, Activity_UseImmediate.class).putExtra("newOrderId", o.get("orderId").getAsString())
				.putExtra("orderName", "双人火锅套餐").putExtra("fromGP", "1").putExtra("isNew", true).putExtra("orderType", 1);
		Activity use = Robolectric.buildActivity(Activity_UseImmediate.class, it).setup().get();
		waitFor(() -> ((OrderVolumeLayout) use.findViewById(R.id.order_volume_list_layout)).getChildCount() == 2);
		return use;
	}

	@Test
	public void paidOrderShowsEachCodeWithItsQrImageAndPlaysItsPass() {
		JsonObject o = order(1, "1001", 2, 8800);
		Activity use = useNow(o);
		OrderVolumeLayout vouchers = (OrderVolumeLayout) use.findViewById(R.id.order_volume_list_layout);
		for (int i = 0; i < 2; i++) {
			String token = o.getAsJsonArray("tokens").get(i).getAsJsonObject().get("token").getAsString();
			assertEquals(token, text(vouchers.getChildAt(i), R.id.TextV_quan_num).replace(" ", ""));
		}

		vouchers.getChildAt(1).findViewById(R.id.volume_switch_open_btn).performClick();
		View second = vouchers.getChildAt(1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.order_volume_item_deal_layout).getVisibility());
		ImageView qr = (ImageView) second.findViewById(R.id.ImageV_code);
		waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
		assertEquals(60, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth()); // the server's image of the code

		second.findViewById(R.id.VPass_btn).performClick();
		Intent wave = shadowOf(use).getNextStartedActivity();
		assertEquals(ZenvaVanActivity.class.getName(), wave.getComponent().getClassName());
		assertEquals(o.getAsJsonArray("tokens").get(1).getAsJsonObject().get("vPass").getAsString(), wave.getStringExtra("key_pass_id"));
	}

	/** A voucher of the order o whose QR image is asked for as the code qr. */
	private static JsonElement token(JsonObject o, String code, String qr) {
		return JsonParser.parseString("{token:'" + code + "', serial:'', qrCode:'/order/qrcode|orderId=" + o.get("orderId").getAsString()
				+ "&token=" + qr + "', vPass:'V" + code + "', isUsed:0, isRefund:0, applyState:0, useTime:'', subTokens:{}}");
	}

	@Test
	public void aQrThatFailsSaysSoOnItsOwnRowAndATapThereLoadsIt() {
		JsonObject o = order(1, "1001", 2, 8800);
		o.add("tokens", new JsonArray());
		o.getAsJsonArray("tokens").add(token(o, "111111111111", "222222222222")); // the server has no code 222222222222 yet
		o.getAsJsonArray("tokens").add(token(o, "333333333333", "333333333333"));
		OrderVolumeLayout vouchers = (OrderVolumeLayout) useNow(o).findViewById(R.id.order_volume_list_layout);
		View first = vouchers.getChildAt(0), second = vouchers.getChildAt(1);
		waitFor(() -> ((ImageView) second.findViewById(R.id.ImageV_code)).getDrawable() instanceof BitmapDrawable
				&& first.findViewById(R.id.TV_getQrCode_fail).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, second.findViewById(R.id.TV_getQrCode_fail).getVisibility());

		o.getAsJsonArray("tokens").add(token(o, "222222222222", "222222222222"));
		first.findViewById(R.id.FrameL_qrCode).performClick();
		waitFor(() -> ((ImageView) first.findViewById(R.id.ImageV_code)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, first.findViewById(R.id.TV_getQrCode_fail).getVisibility());
	}

	@Test
	public void shippedOrderShowsTheServersTrace() {
		JsonObject o = order(1, "1005", 1, 3900);
		o.add("extInfo", JsonParser.parseString("{name:'张三', phone:'13800138000', address:'北京市朝阳区建国路1号', expressId:'SF1000200030'}"));
		o.addProperty("expressName", "顺丰速运");
		o.addProperty("trace", "2024-01-02 10:00 已从北京发出<br/>2024-01-03 09:30 已签收");
		Intent it = new Intent(app, Activity_ExpressInformation.class).putExtra("order_id", o.get("orderId").getAsString())
				.putExtra("from_gp", "1");
		Activity express = Robolectric.buildActivity(Activity_ExpressInformation.class, it).setup().get();
		waitFor(() -> express.findViewById(R.id.content_scr_view).getVisibility() == View.VISIBLE);
		assertEquals("顺丰速运", text(express, R.id.express_name));
		assertEquals("SF1000200030", text(express, R.id.express_id));
		WebView trace = (WebView) express.findViewById(R.id.express_info);
		assertTrue(shadowOf(trace).getLastLoadDataWithBaseURL().data.contains("2024-01-03 09:30 已签收"));
	}
}
