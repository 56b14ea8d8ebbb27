package com.raltelio.activity;

import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Store;
import com.raltelio.data.Config;
import com.raltelio.view.OrderVolumeLayout;

import cn.zenvavan.ZenvaVanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My orders: counts by state, the lists by state and by older system, deleting an unpaid order, old order detail, express. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private String uin;

	@Before
	public void signedIn() {
		AppTestSupport.backend();
		uin = String.valueOf(Store.nextId());
		Config.userLogin(app, uin, Store.newSession(uin), "小明", "", "email");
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
	public void paidOrderShowsEachCodeWithItsQrImageAndPlaysItsPass() {
		JsonObject o = order(1, "1001", 2, 8800);
		Intent it = new Intent(app, Activity_UseImmediate.class).putExtra("newOrderId", o.get("orderId").getAsString())
				.putExtra("orderName", "双人火锅套餐").putExtra("fromGP", "1").putExtra("isNew", true).putExtra("orderType", 1);
		Activity use = Robolectric.buildActivity(Activity_UseImmediate.class, it).setup().get();
		OrderVolumeLayout vouchers = (OrderVolumeLayout) use.findViewById(R.id.order_volume_list_layout);
		waitFor(() -> vouchers.getChildCount() == 2);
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
