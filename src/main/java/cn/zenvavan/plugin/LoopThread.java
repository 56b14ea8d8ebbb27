package cn.zenvavan.plugin;

/**
 * 循环线程
 * */
public abstract class LoopThread extends Thread {
	private Object lock = new Object();

	/**
	 * 创建循环线程
	 * */
	public LoopThread() {
		this.running = true;
	}

	/**
	 * 运行一个步骤 需要在子类中重写实现
	 */
	public abstract void step();

	/**
	 * 暂停线程
	 */
	public final void pause() {
		this.paused = true;
	}

	/**
	 * 恢复线程
	 */
	public final void resumeLoop() {
		synchronized (lock) {
			this.paused = false;
			lock.notify();
		}
	}

	/**
	 * 终止线程
	 */
	public final void stopLoop() {
		this.running = false;
		this.interrupt();
		this.paused = false;
	}

	@Override
	/**
	 * 执行线程
	 */
	public void run() {
		try {
			while (running) {
				if (paused) {
					synchronized (lock) {
						while (paused) {
							lock.wait();
						}
					}
				}
				step();
			}
		} catch (InterruptedException e) {
			running = false;
		}
	}

	private boolean running = false;

	private boolean paused = true;
}
