package com.raltelio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.raltelio.activity.ActivityMain;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the backend replacement, the device in Beijing, the launcher Activity_Launch, then each
 * screen it hands over to until ActivityMain; writes a PNG of each screen to target/start-N-Name.png.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.backend();
		AppTestSupport.position(39.9087, 116.3975, "北京市", "北京市东城区东长安街");
		Activity screen = AppTestSupport.launch();
		png(screen, 1);
		for (int n = 2; !screen.getClass().getSimpleName().equals("ActivityMain"); n++) {
			screen = AppTestSupport.next(screen);
			if (screen instanceof ActivityMain) { // its home shows the deals it asks the server for (rows besides the two fixed)
				Activity home = ((ActivityMain) screen).getLocalActivityManager().getCurrentActivity();
				ListView deals = (ListView) home.findViewById(R.id.deal_view_list);
				AppTestSupport.waitFor(() -> deals.getAdapter() != null && deals.getAdapter().getCount() > 2);
				View banner = screen.findViewById(R.id.lode_banner_view); // the start's 4 s advert over it, until it closes
				AppTestSupport.waitFor(() -> banner.getVisibility() == View.GONE);
			}
			png(screen, n);
		}
	}

	private static void png(Activity a, int n) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		String name = "target/start-" + n + "-" + a.getClass().getSimpleName() + ".png";
		try (OutputStream out = new FileOutputStream(name)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + name);
	}
}
