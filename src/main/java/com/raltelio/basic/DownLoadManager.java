package com.raltelio.basic;

import com.raltelio.bean.APKFileBean;
import com.raltelio.util.Utils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadManager {

	private Queue<FilethreadDownLoad> queue = new LinkedList<FilethreadDownLoad>();

	private boolean isStart = false;

	private ExecutorService executorService = Executors
			.newSingleThreadExecutor();

	private DownLoadManager() {
	}

	public static DownLoadManager getInstance() {
		return DownLoadManagerHolder.INSTANCE;
	}

	private static class DownLoadManagerHolder {
		public static final DownLoadManager INSTANCE = new DownLoadManager();
	}

	public void addDownLoadTask(FilethreadDownLoad task) {
		if (task == null)
			return;
		Utils.log("queue.size() = " + queue.size());
		// Skip tasks whose url is already queued
		Iterator<FilethreadDownLoad> iterator = queue.iterator();
		while (iterator.hasNext()) {
			FilethreadDownLoad tmp = iterator.next();
			APKFileBean tmpBean = tmp.getmFileBean();
			APKFileBean fileBean = task.getmFileBean();
			if (tmpBean.mUrl.equals(fileBean.mUrl))
				return;
		}
		queue.offer(task);
		if (!isStart) {
			isStart = true;
			startTask();
		}

	}

	private void startTask() {

		executorService.execute(new Runnable() {

			@Override
			public void run() {
				while ((isStart = (queue.peek() != null))) {
					FilethreadDownLoad poll = queue.poll();
					poll.startDownLoad2();

				}
				if (!isStart)
					stopAllTask();
			}
		});

	}

	private void stopAllTask() {

	}

	public boolean isRun() {
		return isStart;
	}

}
