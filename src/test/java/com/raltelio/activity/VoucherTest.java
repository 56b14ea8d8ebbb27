package com.raltelio.activity;

import static com.raltelio.AppTestSupport.backend;
import static com.raltelio.AppTestSupport.signIn;
import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.backend.Store;
import com.raltelio.bean.VoucherBean;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Vouchers (job 20): fetching one through a web page's link, my vouchers, picking one at checkout. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	private static final String UIN = "10000088";

	@Before
	public void signedIn() {
		backend();
		signIn(UIN);
	}

	/** A page's raltelio:// link to fetch the voucher batch; waits for the screen's toast. */
	private static String fetch(Activity_Webview page, String batchId) {
		ShadowToast.reset();
		WebView wv = page.findViewById(R.id.webview);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "raltelio://command_getFavorable?id=" + batchId);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aFetchedVoucherIsListedAndFetchingItAgainShowsTheServersError() {
		// a banner's web page, as BannerImageView opens it
		Intent web = new Intent(RuntimeEnvironment.getApplication(), Activity_Webview.class);
		web.putExtra("showBtn", false).putExtra("title", "").putExtra("url", "http://w.deals.example/activity/coupon");
		Activity_Webview page = Robolectric.buildActivity(Activity_Webview.class, web).setup().get();
		assertEquals(page.getString(R.string.fetch_coupon_success), fetch(page, "3002"));

		// my vouchers, as Activity_MyGroup opens it
		Intent mine = new Intent(RuntimeEnvironment.getApplication(), Activity_VoucherList.class);
		mine.putExtra("dataType", R.string.user_voucher_list);
		Activity_VoucherList a = Robolectric.buildActivity(Activity_VoucherList.class, mine).setup().get();
		ListView lv = a.findViewById(R.id.ListV_vouchers);
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		assertEquals(1, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount());
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		assertEquals("5", text(row, R.id.TextV_value));
		assertEquals("5元代金券", text(row, R.id.TextV_name));
		assertEquals("满30元可用，全场通用", text(row, R.id.TextV_usage));

		assertEquals(page.getString(R.string.fetch_coupon_hased), fetch(page, "3002"));
		assertEquals(page.getString(R.string.fetch_coupon_over), fetch(page, "3003"));
		assertEquals(1, Store.vouchers.get(UIN).size());
	}

	@Test
	public void aVoucherPickedAtCheckoutIsHandedBack() {
		ArrayList<VoucherBean> list = new ArrayList<VoucherBean>();
		for (String id : new String[] { "c1", "c2" }) {
			VoucherBean v = new VoucherBean();
			v.cashCouponId = id;
			v.name = "5元代金券";
			v.discount = 500;
			list.add(v);
		}
		// as Activity_Order_Submit opens it, for result
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_VoucherList.class).putExtra("list", list);
		Activity_VoucherList a = Robolectric.buildActivity(Activity_VoucherList.class, i).setup().get();
		ListView lv = a.findViewById(R.id.ListV_vouchers);
		assertEquals(View.VISIBLE, lv.getVisibility());
		shadowOf(lv).performItemClick(2);
		assertEquals(1000, shadowOf(a).getResultCode());
		assertEquals("c2", ((VoucherBean) shadowOf(a).getResultIntent().getSerializableExtra("selected")).cashCouponId);

		Activity_VoucherList b = Robolectric.buildActivity(Activity_VoucherList.class, i).setup().get();
		b.findViewById(R.id.Btn_action).performClick();
		assertNull(shadowOf(b).getResultIntent().getSerializableExtra("selected"));
	}
}
