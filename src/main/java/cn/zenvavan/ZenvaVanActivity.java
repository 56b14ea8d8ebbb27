package cn.zenvavan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenvavan.plugin.AudioDataListener;
import cn.zenvavan.plugin.ZenvaVanEngine;
import cn.zenvavan.plugin.ZenvaVanPlugin;
import cn.zenvavan.serial.Bundle2;
import cn.zenvavan.serial.ByteWriter;

/**
 * 声波验证页：把券的vPass通过扬声器发给商户的验证端，并监听验证端的声波回应
 * 参数：key_pass_id 券的vPass，key_user_code 接入方编号，key_debug 是否输出调试信息
 */
public class ZenvaVanActivity extends Activity {
	private static final String TAG = "ZenvaVanActivity";
	private static final int REPLY = 1;

	private ZenvaVanEngine engine;
	private Thread sender;
	private volatile boolean sending;
	private boolean debug;
	private TextView mTextV_state;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REPLY) {
				mTextV_state.setText("验证端已回应");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String passId = getIntent().getStringExtra("key_pass_id");
		String userCode = getIntent().getStringExtra("key_user_code");
		debug = getIntent().getBooleanExtra("key_debug", false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(this);
		title.setText("声波验证");
		title.setTextSize(20);
		mTextV_state = new TextView(this);
		mTextV_state.setText("请将手机靠近商户的验证设备");
		Button close = new Button(this);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(title);
		root.addView(mTextV_state);
		root.addView(close);
		setContentView(root);

		// 待发送的数据：vPass和接入方编号
		Bundle2 data = new Bundle2();
		data.put("passId", passId);
		data.put("userCode", userCode);
		ByteWriter writer = new ByteWriter();
		writer.writeObject(data);
		byte[] source = writer.toByteArray();
		if (debug) {
			Log.d(TAG, "pass " + passId + ", " + source.length + " bytes, hash "
					+ ZenvaVanPlugin.wnfcHash(source, source.length));
		}

		engine = ZenvaVanEngine.getInstance();
		engine.setSource(source);
		// 监听验证端的回应
		engine.setListener(new AudioDataListener() {
			public void onAudioData(short[] data, int len) {
				byte[] reply = len > 0 ? ZenvaVanPlugin.wnfcDecode(data, len) : null;
				if (reply != null && reply.length > 0) {
					if (debug) {
						Log.d(TAG, "reply " + reply.length + " bytes");
					}
					handler.sendEmptyMessage(REPLY);
				}
			}
		});
		engine.startWorker();
	}

	@Override
	protected void onResume() {
		super.onResume();
		engine.resume();
		sending = true;
		sender = new Thread("zenvavan-send") {
			public void run() {
				while (sending) {
					engine.readOutput();
				}
			}
		};
		sender.start();
	}

	@Override
	protected void onPause() {
		stopSending();
		engine.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		engine.shutdown();
		super.onDestroy();
	}

	private void stopSending() {
		sending = false;
		if (sender != null) {
			try {
				sender.join();
			} catch (InterruptedException e) {
			}
			sender = null;
		}
	}
}
