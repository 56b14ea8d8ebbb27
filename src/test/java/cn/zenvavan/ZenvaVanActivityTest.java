package cn.zenvavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import cn.zenvavan.plugin.ZenvaVanEngine;
import cn.zenvavan.plugin.ZenvaVanPlugin;
import cn.zenvavan.serial.Bundle2;
import cn.zenvavan.serial.ByteWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sound-wave screen plays the voucher's pass through the engine, and stops the engine when left. */
@RunWith(RobolectricTestRunner.class)
public class ZenvaVanActivityTest {

	@Test
	public void playsThePassAndStopsWhenLeft() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ZenvaVanActivity.class);
		it.putExtra("key_pass_id", "V123456789012");
		it.putExtra("key_user_code", "YOUR_USER_CODE");
		it.putExtra("key_debug", false);
		ActivityController<ZenvaVanActivity> screen = Robolectric.buildActivity(ZenvaVanActivity.class, it).setup();
		ZenvaVanEngine engine = ZenvaVanEngine.getInstance();
		assertNotNull(engine.getCapture());

		screen.pause();
		short[] played = new short[4096];
		ZenvaVanPlugin.wnfcFillSendBuffer(played);
		Bundle2 pass = new Bundle2();
		pass.put("passId", "V123456789012");
		pass.put("userCode", "YOUR_USER_CODE");
		ByteWriter expected = new ByteWriter();
		expected.writeObject(pass);
		assertArrayEquals(expected.toByteArray(), ZenvaVanPlugin.wnfcDecode(played, played.length));

		screen.stop().destroy();
		assertNull(engine.getCapture());
	}
}
