/*
 * Runs layer work on two background workers and refreshes tiles when notified as a listener of
 * mapContext. The refresh worker walks the layer list and calls refresh on layers whose
 * autoRefresh is set. The disperse worker takes at most one queued DisperseTask per run, then
 * calls prepare on every layer. Both workers read the list one element at a time under layerLock,
 * and reschedule themselves if its size changes mid-walk. refreshTiles resets the tile engine, has
 * each layer release tiles and asks the view to redraw, while destroy unregisters the listener and
 * stops both workers.
 */
package com.tencent.mapapi.map;

import com.tencent.mapapi.map.Tiles.TileIndex;

import java.util.ArrayList;

/**
 * 负责刷新Layer的类
 */
final class LayerRefreshController implements TileRefreshListener {
	private MapManager map = null;// 上级

	private ScheduledWorker refreshTask = null;// 图层更新线程
	private ScheduledWorker disperseTask = null;// 任务分解线程

	/**
	 * 构造器
	 * 
	 * @param manager
	 *            上级引用
	 */
	public LayerRefreshController(MapManager manager) {
		this.map = manager;
		// 启动图层更新线程和任务分解线程
		this.refreshTask = new ScheduledWorker(1, this.layerRefreshCallback);
		this.disperseTask = new ScheduledWorker(2, this.disperseCallback);

		this.refreshTask.start();
		this.disperseTask.start();
		manager.mapContext.addListener(this);
	}

	ScheduledWorker.Callback layerRefreshCallback = new ScheduledWorker.Callback() {

		@Override
		public void run() {
			// The worker can run before layers exist or after the map is gone, so any missing
			// piece ends the run quietly.
			if (map == null || map.layerManager == null || map.layerManager.layers == null) {
				return;
			}
			int layerNum;
			synchronized (map.layerManager.layerLock) {
				layerNum = map.layerManager.layers.size();
				if (layerNum <= 0) {
					return;
				}
			}

			int i = 0;
			while (i < layerNum && map != null && map.layerManager != null
					&& map.layerManager.layers != null) {
				BaseLayer layerPro = null;
				synchronized (map.layerManager.layerLock) {
					// A changed size means layers were added or removed since layerNum was read,
					// so index i may now point elsewhere; this run stops and a fresh one is
					// scheduled.
					if (map.layerManager.layers.size() != layerNum) {
						scheduleRefresh();
						return;
					}
					layerPro = map.layerManager.layers.get(i);
				}

				// Only the get happens under the lock; refresh runs outside it, so the lock is not
				// held during a layer's own work.
				if (layerPro != null && layerPro.autoRefresh) {
					layerPro.refresh();
				}
				i++;
			}
		}
	};

	ScheduledWorker.Callback disperseCallback = new ScheduledWorker.Callback() {

		@Override
		public void run() {
			if (map == null || map.layerManager == null || map.layerManager.layers == null) {
				return;
			}

			DisperseTask disperTsk = null;

			// 取出需要加载的任务
			if (map.layerManager.tasks != null) {
				synchronized (map.layerManager.taskLock) {
					if (map.layerManager.tasks.size() > 0) {
						disperTsk = map.layerManager.tasks.remove(0);
					}
				}
			}

			// Queued tasks are executed only while MapState.status is not SUCCESS.
			if (disperTsk != null && MapState.status != MapState.Status.SUCCESS) {
				Boolean boResult = disperTsk.execute();

				// A null result counts as not finished.
				if (boResult == null) {
					boResult = false;
				}

				if (!boResult) {
					// 任务没有完成，回到列表尾部重新执行
					synchronized (map.layerManager.taskLock) {
						// Re-adding at the tail lets other queued tasks run first, and
						// scheduleDisperse(1) wakes the worker again to retry this one.
						map.layerManager.tasks.add(disperTsk);

						// 调度任务分解线程
						scheduleDisperse(1);
					}
				} else {
					// 通知任务完成
					disperTsk.notifyDone();
				}
			}

			// 遍历所有的图层初始化
			int layerNum;
			synchronized (map.layerManager.layerLock) {
				layerNum = map.layerManager.layers.size();
				if (layerNum <= 0) {
					return;
				}
			}

			for (int i = 0; i < layerNum; ++i) {
				BaseLayer layerPro = null;
				synchronized (map.layerManager.layerLock) {
					// Same size check as the refresh worker: a changed list ends this pass and
					// schedules another.
					if (map.layerManager.layers.size() != layerNum) {
						scheduleDisperse(1);
						return;
					}
					layerPro = map.layerManager.layers.get(i);
				}

				if (layerPro == null) {
					continue;
				}
				layerPro.prepare();
			}
		}
	};

	/**
	 * 调度任务分解线程
	 * 
	 * @param delay
	 *            延时
	 */
	public void scheduleDisperse(int delay) {
		// Once mapContext reports stopped, no further runs are scheduled.
		if (!this.map.mapContext.stopped) {
			this.disperseTask.schedule(delay);
		}
	}

	/**
	 * 调度刷新线程
	 */
	public void scheduleRefresh() {
		if (!this.map.mapContext.stopped) {
			this.refreshTask.schedule(1);
		}
	}

	@Override
	public void refreshTiles(boolean isFastMove) {
		if ((this.map == null) || this.map.layerManager == null) {
			return;
		}
		this.map.tileEngine.reset();
		this.map.layerManager.prepareRefresh();

		// One list is shared by every layer in this pass and emptied afterwards.
		ArrayList<TileIndex> freetiles = new ArrayList<TileIndex>(); // 临时的,用完就清空

		// 遍历所有的图层，释放资源
		int layerSize = this.map.layerManager.layers.size();
		for (int i = 0; i < layerSize; ++i) {
			BaseLayer layer = this.map.layerManager.layers.get(i);
			if (layer == null) {
				continue;
			}
			layer.releaseTiles(freetiles, isFastMove);
		}
		freetiles.clear();

		// 通知地图视图重绘之前判断视图是否为空
		if (this.map.mapContext != null && this.map.mapContext.getMapView() != null) {
			this.map.mapContext.getMapView().postInvalidate();
			this.map.overlayManager.refresh();
		}
	}

	public void destroy() {
		// Unregistering first keeps refreshTiles calls from arriving while the workers shut down.
		this.map.mapContext.removeListener(this);
		this.disperseTask.stop();
		this.refreshTask.quit();
		this.disperseCallback = null;
		this.layerRefreshCallback = null;
	}

	/**
	 * 图层刷新接口
	 */
	public void refresh() {
		this.refreshTiles(false);
	}

	/**
	 * 暂停地图工作接口
	 */
	public void pause() {
		this.map.mapContext.setActive(false);
	}

	/**
	 * 清除所有的图层
	 */
	public void clearLayers() {
		int layerSize = map.layerManager.layers.size();
		for (int i = 0; i < layerSize; ++i) {
			BaseLayer layer = this.map.layerManager.layers.get(i);
			if (layer == null) {
				continue;
			}
			layer.clear();
		}
	}
}
