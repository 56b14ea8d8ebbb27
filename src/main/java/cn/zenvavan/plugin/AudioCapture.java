package cn.zenvavan.plugin;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 音频采集处理类
 */
public final class AudioCapture {
	int bufferSize = 0;
	private AudioRecord recorder = null;
	private boolean recording = false;
	private String brandKeyword = "xiaomi";
	private short[] buffer = null;
	private String deviceKey = "x10i#semc";
	private long startTime = 0;
	private int sampleCount = 0;
	private int retries = 5;
	private boolean autoAdjust = true;

	/**
	 * 当前设备信息
	 */
	private String deviceInfo = ""; // "设备型号#厂商#操作系统版本"
	private AudioDataListener listener;
	private int audioSource;// 数据源
	private StatusListener statusListener = null;

	/**
	 * 创建并初始化音频采集器
	 */
	public AudioCapture() {
		// 自动适配采样率
		String cur = android.os.Build.MODEL.toLowerCase();
		String brand = android.os.Build.BRAND.toLowerCase();
		deviceInfo = String.format("%s#%s#%s", android.os.Build.MODEL,
				android.os.Build.BRAND, android.os.Build.VERSION.RELEASE);
		if (deviceKey.contains(cur + "#" + brand)) {
			ZenvaVanPlugin.sampleRate = 8000;
			// disable
			autoAdjust = false;
		}

		// 选择音频源
		audioSource = MediaRecorder.AudioSource.MIC;
		if (cur.contains(brandKeyword) || brand.contains(brandKeyword))
			audioSource = MediaRecorder.AudioSource.CAMCORDER;
		// 计算采样所需的缓冲大小
		allocateBuffer();
		// 初始化录音
		createRecorder();
	}

	// 分配缓冲
	private void allocateBuffer() {
		bufferSize = AudioRecord.getMinBufferSize(ZenvaVanPlugin.sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		this.buffer = new short[bufferSize];
	}

	/**
	 * 创建录音器
	 */
	private void createRecorder() {
		try {
			// 使用当前采样率创建录音器
			recorder = new AudioRecord(audioSource, ZenvaVanPlugin.sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
		} catch (IllegalArgumentException ex) {
			// 如果不支持当前采样率,直接使用固定 8000 采样率
			ZenvaVanPlugin.sampleRate = 8000;
			allocateBuffer();
			recorder = new AudioRecord(audioSource, ZenvaVanPlugin.sampleRate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			// 禁止采样率自适应
			autoAdjust = false;
		}
	}

	/**
	 * 开始采集
	 */
	public final synchronized void start() {
		release();
		createRecorder();
		if (recorder == null)
			return;
		// 初始化
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
			return;
		// 开始录音
		try {
			recorder.startRecording();
			recording = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
			}
		}
	}

	/**
	 * 设置采样侦听器
	 */
	public final void setListener(AudioDataListener listener) {
		this.listener = listener;
	}

	/**
	 * 是否启用自动适配采样率
	 */
	public final void setAutoAdjust(boolean autoAdjust) {
		this.autoAdjust = autoAdjust;
	}

	/**
	 * 停止录音
	 */
	public final synchronized void stop() {
		// 初始化
		if (recorder == null)
			return;
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
			return;
		release();
	}

	/**
	 * 释放采样器
	 */
	public final synchronized void release() {
		recording = false;
		if (recorder != null)
			recorder.release();
		recorder = null;
	}

	/**
	 * 读取音频数据
	 */
	public final synchronized void readAudio() {
		if (!recording || recorder == null)
			return;
		if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
			return;
		try {
			// 采样率自适应
			if (autoAdjust) {
				long elap = System.currentTimeMillis() - startTime;
				if (sampleCount > 0 && elap >= 2000) {
					// 计算实际采样率
					long rate = sampleCount * 1000 / (elap);
					if (retries > 0) {
						if (rate >= 40000 && rate <= 46000) {
							if (ZenvaVanPlugin.sampleRate == 8000) {
								// 改用默认采样率
								ZenvaVanPlugin.sampleRate = 44100;
								allocateBuffer();
								start();
								// 禁止采样率自适应
								autoAdjust = false;
								retries = 0;
								if (statusListener != null) {
								}
							} else if (ZenvaVanPlugin.sampleRate == 44100) {
								// 禁止采样率自适应
								autoAdjust = false;
								retries = 0;
								if (statusListener != null) {
								}
							}
						} else {
							retries--;
						}
					} else {
						// 44100下实际采样率不符时，改用8000
						if (ZenvaVanPlugin.sampleRate == 44100 && (rate < 40000 || rate > 46000)) {
							ZenvaVanPlugin.sampleRate = 8000;
							allocateBuffer();
							start();
							// 继续采样率自适应
							autoAdjust = true;
							if (statusListener != null) {
							}
						} else
							retries = 5;
					}
					sampleCount = 0;
					startTime = 0;
				}
				// 开始统计时间
				if (startTime == 0)
					startTime = System.currentTimeMillis();
			}
			int size = recorder.read(buffer, 0, bufferSize);
			sampleCount += size;
			if (listener != null)
				listener.onAudioData(buffer, size);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
