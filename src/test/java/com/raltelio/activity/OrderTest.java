package com.raltelio.activity;

import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Backend;
import com.raltelio.backend.Store;
import com.raltelio.bean.AddressBean;
import com.raltelio.bean.VoucherBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ordering a deal: the fill-in screen, then the submit screen that creates the order on the server. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	static final String UIN = "10000099";

	@Before
	public void signedIn() {
		AppTestSupport.backend();
		AppTestSupport.signIn(UIN);
	}

	/** The fill-in screen of a deal, as the deal screen opens it, once the server answered. */
	static Activity fillIn(String grouponId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_Order_Fill_In.class);
		i.putExtra("grouponId", grouponId);
		i.putExtra("classId", "201");
		Activity a = Robolectric.buildActivity(Activity_Order_Fill_In.class, i).setup().get();
		waitFor(() -> a.findViewById(R.id.ScrollV_content).getVisibility() == View.VISIBLE
				|| a.findViewById(R.id.LinearL_reload).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The submit screen the fill-in screen started, once it loaded. */
	static Activity submitScreen(Activity fill) {
		Activity a = AppTestSupport.next(fill);
		waitFor(() -> a.findViewById(R.id.ScrollV_content).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The submit screen of the voucher deal 1001 (88 元) for a count, with a mobile number. */
	static Activity submit(int count) {
		Activity fill = fillIn("1001");
		((EditText) fill.findViewById(R.id.EditT_amount)).setText(String.valueOf(count));
		((EditText) fill.findViewById(R.id.EditT_phone)).setText("13800000000");
		fill.findViewById(R.id.Btn_next).performClick();
		return submitScreen(fill);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void voucherDealOfTwoIsStoredWithItsTotal() {
		Activity submit = submit(2);
		assertEquals("176", text(submit, R.id.TextV_total_price));
		submit.findViewById(R.id.Btn_order_submit).performClick();
		waitFor(() -> !Store.orders.isEmpty());
		JsonObject order = Store.orders.get(0);
		assertEquals(UIN, order.get("uin").getAsString());
		assertEquals(2, order.get("count").getAsInt());
		assertEquals(17600, order.get("totalPrice").getAsInt());
		assertEquals("13800000000", order.get("mobile").getAsString());
		assertEquals(2, order.get("status").getAsInt());
	}

	@Test
	public void voucherListRefusalShowsTheServersMessage() {
		Backend.fail("cash_coupon/available", -120000);
		Activity fill = fillIn("1001");
		((EditText) fill.findViewById(R.id.EditT_phone)).setText("13800000000");
		fill.findViewById(R.id.Btn_next).performClick();
		Activity submit = AppTestSupport.next(fill);
		LinearLayout reload = (LinearLayout) submit.findViewById(R.id.LinearL_reload);
		waitFor(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals("服务器繁忙，请稍后再试", ((TextView) reload.getChildAt(0)).getText().toString());
	}

	@Test
	public void goodsDealNeedsStockAndAddress() {
		Activity fill = fillIn("1005");
		fill.findViewById(R.id.Btn_next).performClick();
		assertEquals(fill.getString(R.string.select_type_first), ShadowToast.getTextOfLatestToast());
		choose(fill, 0, "白色");
		choose(fill, 1, "M");
		fill.findViewById(R.id.Btn_next).performClick();
		assertEquals(fill.getString(R.string.selecte_address), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fill).peekNextStartedActivity());

		// 收货地址：从地址列表选回一个(与 Activity_AddressList 的返回一样)
		JsonObject address = JsonParser.parseString("{addressID:77,province:'北京',city:'北京市',district:'朝阳区',"
				+ "address:'工体北路1号',name:'张三',mobile:'13800000000',zipcode:'100000',isDefault:0}").getAsJsonObject();
		Store.addresses.put(UIN, new ArrayList<JsonObject>(List.of(address)));
		fill.findViewById(R.id.LinearL_address_container).performClick();
		Intent pick = shadowOf(fill).getNextStartedActivity();
		assertEquals(Activity_AddressList.class.getName(), pick.getComponent().getClassName());
		shadowOf(fill).receiveResult(pick, 99, new Intent().putExtra("addressNum", 1)
				.putExtra("addressBean", new Gson().fromJson(address, AddressBean.class)));
		fill.findViewById(R.id.Btn_next).performClick();

		Activity submit = submitScreen(fill);
		submit.findViewById(R.id.Btn_order_submit).performClick();
		waitFor(() -> !Store.orders.isEmpty());
		JsonObject order = Store.orders.get(0);
		assertEquals("颜色:白色 尺码:M", order.get("stock").getAsString());
		assertEquals(5900 + 1000, order.get("totalPrice").getAsInt());
		assertEquals("张三", order.getAsJsonObject("extInfo").get("name").getAsString());
	}

	/** Taps the value of the deal's i-th property. */
	static void choose(Activity fill, int i, String value) {
		GridView grid = (GridView) ((LinearLayout) ((LinearLayout) fill.findViewById(R.id.LinearL_mulProp)).getChildAt(i)).getChildAt(1);
		for (int j = 0; j < grid.getChildCount(); j++) {
			if (((CheckBox) grid.getChildAt(j)).getText().toString().equals(value)) {
				grid.getChildAt(j).performClick();
			}
		}
		AppTestSupport.idle(10);
	}

	@Test
	public void quantityAboveTheLimitIsRefused() {
		Activity fill = fillIn("1001");
		((EditText) fill.findViewById(R.id.EditT_amount)).setText("11");
		assertEquals(fill.getString(R.string.amount_more_than_singleLimit), ShadowToast.getTextOfLatestToast());
		assertEquals("10", text(fill, R.id.EditT_amount));

		// 已买满限购数量：服务器拒绝(-100106)
		JsonObject bought = JsonParser.parseString("{orderId:'1',uin:'" + UIN + "',grouponId:'1001',count:10,stockId:100101,status:1}")
				.getAsJsonObject();
		Store.orders.add(bought);
		assertEquals(fill.getString(R.string.buy_limit), text(fillIn("1001"), R.id.TextV_error));
	}

	/** The submit screen of one of the deal 1001 with the user's voucher (满50减20) picked from the voucher list. */
	private static Activity submitWithVoucher() {
		Store.vouchers.put(UIN, new ArrayList<JsonObject>(List.of(JsonParser.parseString("{cashCouponId:'c1',name:'满50减20',"
				+ "discount:2000,minConsumption:5000,beginTime:'0',endTime:'4102444800',isAvailable:1,isExpired:0,isExpiring:0,"
				+ "isUsed:0}").getAsJsonObject())));
		Activity submit = submit(1);
		submit.findViewById(R.id.RelativeL_voucher).performClick();
		Intent pick = shadowOf(submit).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		VoucherBean voucher = ((ArrayList<VoucherBean>) pick.getSerializableExtra("list")).get(0);
		shadowOf(submit).receiveResult(pick, Activity_Order_Submit.GET_VOUCHER_REQUEST, new Intent().putExtra("selected", voucher));
		return submit;
	}

	@Test
	public void chosenVoucherLowersTheTotal() {
		Activity submit = submitWithVoucher();
		assertEquals("68", text(submit, R.id.TextV_need_more));

		submit.findViewById(R.id.Btn_order_submit).performClick();
		waitFor(() -> !Store.orders.isEmpty());
		assertEquals(6800, Store.orders.get(0).get("totalPrice").getAsInt());
		assertEquals(1, Store.vouchers.get(UIN).get(0).get("isUsed").getAsInt());
	}

	@Test
	public void orderTheServerRefusesShowsItsRefusal() {
		Activity submit = submitWithVoucher();
		Store.vouchers.get(UIN).get(0).addProperty("isUsed", 1); // used meanwhile on another device
		submit.findViewById(R.id.Btn_order_submit).performClick();
		waitFor(() -> submit.getString(R.string.voucher_had_used).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Store.orders.isEmpty());
	}
}
