package cn.zenvavan.plugin;

/**
 * WeiPass引擎，用于发送NFC和接收NFC
 */
public final class ZenvaVanEngine {
	/**
	 * 获取当前引擎的实例
	 */
	public final static ZenvaVanEngine getInstance() {
		if (instance == null)
			instance = new ZenvaVanEngine();
		return instance;
	}

	private static ZenvaVanEngine instance = null;

	// 初始化和释放
	private ZenvaVanEngine() {
		// 1. 初始化NFC
		ZenvaVanPlugin.wnfcInit();
		// 2. 初始化采集器
		capture = new AudioCapture();
		// 3. 初始化播放器
		player = new AudioPlayer();
		player.play();
	}

	private CaptureWorker worker;
	AudioCapture capture;
	private AudioPlayer player;
	private short[] sendBuffer;

	/**
	 * 开始采样
	 */
	public final void startWorker() {
		if (worker == null) {
			worker = new CaptureWorker(this);
			worker.start();
		}
	}

	/**
	 * 设置音频采样侦听器
	 */
	public final void setListener(AudioDataListener listener) {
		capture.setListener(listener);
	}
	/**
	 * 设置需要通过发送发送的数据
	 * */
	public final void setSource(byte[] data){
		if (player != null) {
			ZenvaVanPlugin.wnfcSetSrcData(data);
			sendBuffer=null;
			sendBuffer = new short[player.getBufferSize()];
		}
	}

	/**
	 * 暂停采样
	 */
	public final void pause() {
		// 暂停采样
		if (worker != null)
			worker.pause();
		if (capture != null)
			capture.stop();
	}

	/**
	 * 继续采样
	 */
	public final void resume() {
		// 恢复采样
		if (worker != null)
			worker.resumeLoop();
		if (capture != null)
			capture.start();
	}

	/**
	 * 发送一个音频片段
	 * */
	public final int readOutput(){
		if (player != null) {
			ZenvaVanPlugin.wnfcFillSendBuffer(sendBuffer);
			if (player != null) {
				player.setData(sendBuffer);
				return player.write();
			}
		}
		return 0;
	}
	/**
	 * 关闭采样器并释放所有资源
	 */
	public final void shutdown() {
		// 停止采样线程
		if (worker != null)
			worker.stopLoop();
		worker = null;
		// 关闭播放器
		player.release();
		// 关闭采样器
		capture.release();

		capture = null;
		player = null;
		instance = null;
	}

	/**
	 * 获取采集器
	 */
	public final AudioCapture getCapture() {
		return capture;
	}
}
