package com.raltelio.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务：用法同AsyncTask，但各任务在线程池中并行执行，不排队；
 * cancel()时立即回调onCancelled()，任务可据此放弃结果(不中断正在执行的线程)
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private volatile boolean cancelled;

	protected abstract Result doInBackground(Params... params);

	protected void onCancelled() {
	}

	public final AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				if (!cancelled) {
					doInBackground(params);
				}
			}
		});
		return this;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		if (cancelled) {
			return false;
		}
		cancelled = true;
		onCancelled();
		return true;
	}
}
