package com.raltelio.activity;

import static com.raltelio.AppTestSupport.backend;
import static com.raltelio.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.R;
import com.raltelio.backend.Backend;
import com.raltelio.bean.RecentViewBean;
import com.raltelio.data.Config;
import com.raltelio.db.RecentViewOpt;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Deal detail (jobs 9, 10, 25): the detail, its shops, a deal that is over, share to WeChat, the comments page. */
@RunWith(RobolectricTestRunner.class)
public class DealDetailTest {

	@Before
	public void setUp() {
		backend();
		Config.setCurrentCityId(RuntimeEnvironment.getApplication(), 1);
	}

	/** Opens the deal as the home list does (grouponId as a string) and waits for the server's answer. */
	private Activity_DealDetail open(String grouponId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_DealDetail.class);
		intent.putExtra("grouponId", grouponId);
		Activity_DealDetail a = Robolectric.buildActivity(Activity_DealDetail.class, intent).setup().get();
		waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheServersDealRecordsItAndAsksForLoginToBuy() {
		Activity_DealDetail a = open("1001");
		assertEquals("仅售88元，价值158元双人火锅套餐，节假日通用", text(a, R.id.detail_title));
		assertEquals("88", text(a, R.id.deal_price));
		assertEquals("小肥羊（三里屯店）", text(a, R.id.merc_name));
		assertEquals("2家分店", text(a, R.id.business_info_num));
		boolean recorded = false;
		for (RecentViewBean b : new RecentViewOpt(a).getAll()) {
			recorded |= b.getId().equals("1001") && b.getJsonStr().contains("小肥羊火锅");
		}
		assertTrue("recently viewed", recorded);

		a.findViewById(R.id.buy_btn).performClick();
		assertEquals(Activity_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopsScreenListsTheShopsNearestFirst() {
		Config.setRequestLotAndLat(RuntimeEnvironment.getApplication(), "116.4600|39.9100");
		Activity_DealDetail detail = open("1001");
		detail.findViewById(R.id.business_info).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		Activity_MercInfo a = Robolectric.buildActivity(Activity_MercInfo.class, intent).setup().get();
		ListView list = a.findViewById(R.id.merc_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("小肥羊（国贸店）", ((TextView) first.findViewById(R.id.item_merc_name)).getText().toString());
		assertEquals("010-65051234", ((TextView) first.findViewById(R.id.item_phone_name)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_nearly_tag_view).getVisibility());
	}

	@Test
	public void aDealThatIsOverShowsThatState() {
		Activity_DealDetail a = open("1013");
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_groups_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.content_scr_view).getVisibility());
	}

	@Test
	public void aServerErrorOffersRetry() {
		Backend.fail("groupon/detail", -1);
		Activity_DealDetail a = open("1001");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ex_layout).getVisibility());
		Backend.reset();
		a.findViewById(R.id.ex_layout).performClick();
		waitFor(() -> a.findViewById(R.id.content_scr_view).getVisibility() == View.VISIBLE);
		assertEquals("88", text(a, R.id.deal_price));
	}

	@Test
	public void shareHandsTheDealsTitleAndLinkToWeChat() {
		Activity_DealDetail a = open("1001");
		a.findViewById(R.id.btn_share).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnToWeixinFriends)
				.performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("仅售88元，价值158元双人火锅套餐，节假日通用", req.message.title);
		assertTrue(req.message.mediaObject.webpageUrl.startsWith("http://w.dealsite.example/deal/share/1001?"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
	}

	@Test
	public void commentsPageLinkOpensTheScreenItNames() throws Exception {
		Activity_DealDetail detail = open("1001");
		detail.findViewById(R.id.detail_comment).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		Activity_Webview a = Robolectric.buildActivity(Activity_Webview.class, intent).setup().get();
		WebView web = a.findViewById(R.id.webview);
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		String page;
		try (InputStream in = new URL(intent.getStringExtra("url")).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("href=\"(raltelio://[^\"]+)\"").matcher(page);
		assertTrue(m.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_MercInfo.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("grouponId"));
	}
}
