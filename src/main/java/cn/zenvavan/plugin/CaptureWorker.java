package cn.zenvavan.plugin;

// 采样线程
final class CaptureWorker extends LoopThread {
	/**
	 * 创建采样器线程
	 */
	CaptureWorker(ZenvaVanEngine core) {
		this.engine = core;
	}

	final ZenvaVanEngine engine;

	@Override
	public final void step() {
		if (engine.capture != null)
			engine.capture.readAudio();
	}
}
