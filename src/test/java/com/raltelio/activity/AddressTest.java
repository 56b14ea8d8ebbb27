package com.raltelio.activity;

import static com.raltelio.AppTestSupport.backend;
import static com.raltelio.AppTestSupport.signIn;
import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltelio.AppTestSupport;
import com.raltelio.R;
import com.raltelio.backend.Store;
import com.raltelio.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Addresses (job 21): the list, adding with the region pickers, the default, deleting, the checks of the form. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	private static final String UIN = "10000077";

	@Before
	public void signedIn() {
		backend();
		signIn(UIN);
	}

	/** The address list as Activity_Setting opens it, once the server's list is shown. */
	private static Activity_AddressList list(Intent intent) {
		Activity_AddressList a = Robolectric.buildActivity(Activity_AddressList.class, intent).setup().get();
		ListView lv = a.findViewById(R.id.listViewAddress);
		waitFor(() -> lv.getAdapter() != null);
		return a;
	}

	/** Picks the i-th entry of the region picker that a tap on the field opens. */
	private static void pick(Activity a, int field, int i) {
		View v = a.findViewById(field);
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.addressList);
		shadowOf(lv).performItemClick(i);
	}

	/** The add screen the list's title bar opens, filled in: the regions picked, then the fields typed. */
	private static Activity form(Activity_AddressList list, int province, String name, String mobile) {
		list.findViewById(R.id.titleBar_action).performClick();
		Intent i = shadowOf(list).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(Activity_AddressManager.class, i).setup().get();
		pick(a, R.id.editProvince, province);
		pick(a, R.id.editCity, 0);
		pick(a, R.id.editDistrict, 1);
		((EditText) a.findViewById(R.id.editAddress)).setText("建国路88号");
		((EditText) a.findViewById(R.id.editName)).setText(name);
		((EditText) a.findViewById(R.id.editMobile)).setText(mobile);
		return a;
	}

	private static String row(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textAddressContent)).getText().toString();
	}

	@Test
	public void addTwoMakeTheSecondDefaultAndDeleteTheFirst() {
		Activity_AddressList list = list(new Intent(RuntimeEnvironment.getApplication(), Activity_AddressList.class));
		ListView lv = list.findViewById(R.id.listViewAddress);
		for (String[] p : new String[][] { { "0", "张三", "13800000001" }, { "3", "李四", "13800000002" } }) {
			Activity form = form(list, Integer.parseInt(p[0]), p[1], p[2]);
			form.findViewById(R.id.linSubmit).performClick();
			waitFor(form::isFinishing);
			shadowOf(list).receiveResult(form.getIntent(), 99, null);
		}
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("张三 13800000001\n北京市北京市西城区建国路88号", row(lv, 0));
		assertEquals("李四 13800000002\n广东省广州市天河区建国路88号", row(lv, 1));

		shadowOf(lv).performItemClick(1);
		waitFor(() -> Store.addresses.get(UIN).get(1).get("isDefault").getAsInt() == 1);
		assertEquals(0, Store.addresses.get(UIN).get(0).get("isDefault").getAsInt());

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.txtDelAddress).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		List<JsonObject> held = Store.addresses.get(UIN);
		assertEquals(1, held.size());
		assertEquals("李四", held.get(0).get("name").getAsString());
		assertEquals("李四 13800000002\n广东省广州市天河区建国路88号", row(lv, 0));
		assertEquals(1, ((AddressBean) lv.getAdapter().getItem(0)).getIsDefault());
	}

	@Test
	public void anEmptyNameOrAMalformedMobileIsRefused() {
		Activity_AddressList list = list(new Intent(RuntimeEnvironment.getApplication(), Activity_AddressList.class));
		Activity form = form(list, 0, "", "13800000001");
		form.findViewById(R.id.linSubmit).performClick();
		assertEquals("收货人信息为空或有误，请重新输入", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.editName)).setText("张三");
		((EditText) form.findViewById(R.id.editMobile)).setText("1380000000");
		form.findViewById(R.id.linSubmit).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.editMobile).hasFocus());
		AppTestSupport.idle(200);
		assertTrue(Store.addresses.getOrDefault(UIN, List.of()).isEmpty());
	}

	@Test
	public void theOrderPicksAnAddressAndGetsItBack() {
		for (String name : new String[] { "张三", "李四" }) {
			JsonObject a = new JsonObject();
			a.addProperty("addressID", Store.nextId());
			a.addProperty("name", name);
			a.addProperty("isDefault", name.equals("张三") ? 1 : 0);
			Store.addresses.computeIfAbsent(UIN, k -> new ArrayList<JsonObject>()).add(a);
		}
		// as Activity_Order_Fill_In opens it, for result, with the order's address (李四)
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_AddressList.class);
		i.putExtra("toAddress", 1).putExtra("addressId", Store.addresses.get(UIN).get(1).get("addressID").getAsInt());
		Activity_AddressList list = list(i);
		ListView lv = list.findViewById(R.id.listViewAddress);
		assertEquals(1, ((AddressBean) lv.getAdapter().getItem(1)).getIsDefault());
		shadowOf(lv).performItemClick(0);
		assertTrue(list.isFinishing());
		assertEquals(99, shadowOf(list).getResultCode());
		assertEquals("张三", ((AddressBean) shadowOf(list).getResultIntent().getSerializableExtra("addressBean")).getName());
		assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("addressNum", 0));
	}
}
