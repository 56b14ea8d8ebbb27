/*
 * Runs map zoom and pan animations as a queue of MapTask steps posted to an Android Handler. The
 * public zoom and move methods fill the actions list and call runNext(true). Each step's execute
 * applies one change to the map through mapManager and then calls runNext(false), which removes
 * the next step and posts it 10 ms later; once the queue is empty, the zooming flag is cleared.
 * setMapManager must be called before any zoom or move, because those read mapManager without a
 * null check. cancelAll drops queued and posted steps, and destroy nulls the fields so that later
 * calls return early.
 */
package com.tencent.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/*
 * 地图动画缩放控制器
 * */
final class AnimationController
{
	/**
	 * Number of scale steps queued for each zoom, and the cap on the step count of a move.
	 */
	private final int steps = 16;  //步数
	private final int zoomInterval = 10;   //相邻两张图的缩放像素之差
	private final int pixelsPerStep = 15;  //每次动画移动的最大像素

	/**
	 * Field initializers run before this body, so both checks always see null; the no-argument
	 * Handler binds to the Looper of the constructing thread, which must have one.
	 */
	public AnimationController()
	{
		if(handler == null) 
		{
			handler = new Handler();
		}
		
		if(actions == null)
		{
			this.actions = new ArrayList<MapTask>();
		}
	}
	
    private List<MapTask> actions = null;
    private Handler handler = null;
    private MapManager mapManager = null;
	
    /**
     * Fills then in reverse. Step i (1 to 15) gets newScale from ApiUtil.getStepScale with i*10
     * pixels and stores oldScale/newScale at index 16-i, so i=1 lands in the last slot and i=15 at
     * index 1. Index 0 receives the scale left after all 15 steps. Sixteen ZoomActions are then
     * queued in index order, starting from 2^iLevel (for example 2 when iLevel is 1).
     */
    private void queueZoomIn(int iLevel)
    {
    	ZoomAction zoomMsg = null;
    	final double[] then = new double[this.steps];
    	double oldScale = Math.pow(2, iLevel);
    	double newScale = 1;
    	double scaleFactor;
    	
		for (int i = 1; i < steps; i++)
		{
			int deltaPixel = i * zoomInterval;
			newScale = ApiUtil.getStepScale(oldScale, deltaPixel);
			scaleFactor = oldScale / newScale;
			oldScale = newScale;
			then[steps - i] = scaleFactor;
		}
		then[0] = oldScale;
		
		for (int i = 0; i < steps; i++)
		{
			zoomMsg = new ZoomAction(this);
			zoomMsg.zoomLevel = then[i];
			this.actions.add(zoomMsg);
		}
    }
    /**
     * Same as queueZoomIn, but it starts from 0.5^iLevel, for example 0.25 for two levels.
     */
    private void queueZoomOut(int iLevel)
    {
    	ZoomAction zoomMsg = null;
    	final double[] then = new double[this.steps];
    	double oldScale = Math.pow(0.5, iLevel);
    	double newScale = 1;
    	double scaleFactor;
    	
    	for (int i = 1; i < this.steps; i++)
		{
			int deltaPixel = i * zoomInterval;
			newScale = ApiUtil.getStepScale(oldScale, deltaPixel);
			scaleFactor = oldScale / newScale;
			oldScale = newScale;
			then[steps - i] = scaleFactor;
		}
		
		then[0] = oldScale;
		
		for (int i = 0; i < steps; i++)
		{
			zoomMsg = new ZoomAction(this);
			zoomMsg.zoomLevel = then[i];
			this.actions.add(zoomMsg);
		}
    }
    
	/**
	 * Returns false without queuing anything when the map is already at the maximum level;
	 * otherwise it queues the zoom-in steps, starts the first one at once and returns true.
	 */
	public final boolean zoomToLevel(int iLevelCount)
	{
		boolean boAction = false;
		if(this.actions == null)
		{
			return boAction;
		}
		
		final int iCurLevel = mapManager.mapState.getZoomLevel();
		final int iMaxLevel = mapManager.mapState.getMaxLevel();
		if(iMaxLevel == iCurLevel)
		{
			return boAction;
		}
		
		queueZoomIn(iLevelCount);
		this.runNext(true);
		boAction = true;
		
		return boAction;
	}
	
    /**
     * Places the zoom steps between two FixPointActions. The first moves the hot spot to the
     * tapped point (x, y); the last moves it back to the screen centre, for example (240, 400) on
     * a 480x800 map.
     */
    public final boolean zoomAt(int x, int y)
    {
    	boolean boAction = false;
    	int originalX = 0;
		int originalY = 0;
		
		if(this.actions == null)
		{
			return boAction;
		}
		
		final int iCurLevel = mapManager.mapState.getZoomLevel();
		final int iMaxLevel = mapManager.mapState.getMaxLevel();
		if(iMaxLevel == iCurLevel)
		{
			return boAction;
		}
		
		FixPointAction zoomFixingMsgStart = new FixPointAction(this);
		zoomFixingMsgStart.setScreenPoint(x, y);
		// Steps are appended to any that are already queued; unlike animateTo, this clears nothing
		// first.
		this.actions.add(zoomFixingMsgStart);
		
		queueZoomIn(1);
		
		originalX = mapManager.mapState.getWidth() / 2;
		originalY = mapManager.mapState.getHeight() / 2;
		
		FixPointAction zoomFixingMsgEnd = new FixPointAction(this);
		zoomFixingMsgEnd.setScreenPoint(originalX, originalY);
		this.actions.add(zoomFixingMsgEnd);
		
		this.runNext(true);
		boAction = true;
		
		return boAction;
    }
    
    /**
     * Mirror of zoomAt that refuses at the minimum level and queues zoom-out steps.
     */
    public final boolean zoomOutAt(int x, int y)
    {
    	int originalX = 0;
		int originalY = 0;
		boolean boAction = false;
		if(this.actions == null)
		{
			return boAction;
		}
		
		final int iCurLevel = mapManager.mapState.getZoomLevel();
		final int iMinLevel = mapManager.mapState.getMinLevel();
		if(iMinLevel == iCurLevel)
		{
			return boAction;
		}
		
		FixPointAction zoomFixingMsgStart = new FixPointAction(this);
		zoomFixingMsgStart.setScreenPoint(x, y);
		this.actions.add(zoomFixingMsgStart);
		
		queueZoomOut(1);
		
		originalX = mapManager.mapState.getWidth() / 2;
		originalY = mapManager.mapState.getHeight() / 2;
		
		FixPointAction zoomFixingMsgEnd = new FixPointAction(this);
		zoomFixingMsgEnd.setScreenPoint(originalX, originalY);
		this.actions.add(zoomFixingMsgEnd);
        
		this.runNext(true);
		boAction = true;
		
		return boAction;
    }
    
	/**
	 * Mirror of zoomToLevel for zooming out; it is refused at the minimum level.
	 */
	public final boolean zoomOutToLevel(int iLevelCount)
    {
		boolean boAction = false;
		if(this.actions == null)
		{
			return boAction;
		}
		
		final int iCurLevel = mapManager.mapState.getZoomLevel();
		final int iMinLevel = mapManager.mapState.getMinLevel();
		if(iMinLevel == iCurLevel)
		{
			return boAction;
		}
		
		queueZoomOut(iLevelCount);
		this.runNext(true);
		boAction = true;
		
		return boAction;
    }
	
  //从地图在当前位置移动到某点
    public final void animateTo(GeoPoint geoDesti, Message msgSend, Runnable runSend)
    {
    	int iStep;
    	if(this.actions == null)
    	{
    		return;
    	}
    	
    	if(geoDesti == null)
    	{
    		return;
    	}
    	// A move replaces any running animation: both queued steps and posted steps that have not
    	// yet run are discarded.
    	if (this.actions.size() > 0)
    	{
    		this.actions.clear();
		}
    	this.handler.removeCallbacksAndMessages(null);
    	
    	GeoPoint geoCenter = this.mapManager.mapState.getCenter();
    	
    	Point ptDesti = this.mapManager.mapState.getMapView().getProjection().toPixels(geoDesti, null);
    	Point ptHot = this.mapManager.tileModel.getCenterPoint();
    	int iPixelDistX = ptDesti.x - ptHot.x;
    	int iPixelDistY = ptDesti.y - ptHot.y;
    	iPixelDistX = Math.abs(iPixelDistX);
    	iPixelDistY = Math.abs(iPixelDistY);
    	// The step count comes from the larger pixel offset between the destination and the hot
    	// spot, at 15 px per step, capped at 16. For example, an offset of (100, 40) gives
    	// ceil(100/15) = 7 steps.
    	float fMax = Math.max(iPixelDistX, iPixelDistY);
    	
    	fMax /= this.pixelsPerStep;
    	iStep = (int)Math.ceil(fMax);
    	if(iStep > steps)
    	{
    		iStep = steps;
    	}
    	
    	float fLatSpan = geoDesti.getLatitudeE6() - geoCenter.getLatitudeE6();
    	float fLngSpan = geoDesti.getLongitudeE6() - geoCenter.getLongitudeE6();
    	// Each intermediate step moves the centre by an equal, rounded E6 share. With 7 steps the
    	// loop adds positions 1 to 6, and the final exact move absorbs any rounding error.
    	int iLatStep = Math.round(fLatSpan / iStep);
    	int iLngStep = Math.round(fLngSpan / iStep);
    	for(int i = 1; i < iStep; i++)
    	{
    		int iNewLat = geoCenter.getLatitudeE6() + iLatStep * i;
    		int iNewLng = geoCenter.getLongitudeE6() + iLngStep * i;
    		
    		CenterMove transAnimateMsg = new CenterMove(this);
    		transAnimateMsg.setTarget(iNewLat, iNewLng);
    		
    		this.actions.add(transAnimateMsg);
    	}
    	
    	// The last step targets geoDesti exactly and is the only one that carries the optional
    	// message and callback, so they fire only when the move completes.
    	CenterMove transAnimateMsg = new CenterMove(this);
		transAnimateMsg.setTarget(geoDesti.getLatitudeE6(), geoDesti.getLongitudeE6());
		
		if(msgSend != null)
		{
			transAnimateMsg.setMessage(msgSend);
		}
		if(runSend != null)
		{
			transAnimateMsg.setCallback(runSend);
		}
		
		this.actions.add(transAnimateMsg);
		
		this.runNext(true);
    }
    
    public final void setMapManager(MapManager mapMana)
	{
		this.mapManager = mapMana;
	}
    
	/**
	 * When boFirstTime is true, the head step is posted at once; chained steps wait 10 ms. An
	 * empty queue ends the animation by clearing the zooming flag.
	 */
	public final void runNext(boolean boFirstTime)
    {
    	MapTask msg;
    	
    	if(this.actions == null)
    	{
    		return;
    	}
    	
    	if (this.actions.size() <= 0)
        {
    		mapManager.mapState.setZooming(false);
    		return;
        }
        
        msg = this.actions.remove(0);
        if(msg != null)
        {
	        if(boFirstTime)
	        {
	        	this.handler.post(msg);
	        }
	        else
	        {
	        	this.handler.postDelayed(msg, 10);
	        }
        }
    }
	public final void cancelAll()
    {
    	MapTask aniMsg;
    	
    	if(this.actions == null)
    	{
    		return;
    	}
    	
    	this.handler.removeCallbacksAndMessages(null);
    	
    	// The size is read once because each remove(0) shrinks the list; every removed step is
    	// released.
    	final int iSize = this.actions.size();
    	for(int i = 0; i < iSize; i++)
    	{
    		aniMsg = this.actions.remove(0);
    		if(aniMsg != null)
    		{
    			aniMsg.release();
    		}
    	}
    }
    
    /**
     * After this, actions is null, so the zoom, move, queue and cancel methods return without
     * doing anything.
     */
    public final void destroy()
    {
    	cancelAll();
    	this.actions = null;
    	this.handler = null;
    	this.mapManager = null;

    }

	/**
	 * One step of animateTo: recentres the map view on target, then chains to the next step.
	 */
	static final class CenterMove extends MapTask
    {
    	private GeoPoint target = null;
    	protected AnimationController controller = null;
    	private Message message = null;
    	private Runnable callback = null;
    	
    	public CenterMove(AnimationController contr)
    	{
    		this.controller = contr;
    	}
    
    	public final void setMessage(Message msg)
    	{
    		this.message = msg;
    	}
    	
    	public final void setCallback(Runnable run)
    	{
    		this.callback = run;
    	}
    	
    	/**
    	 * Reuses the existing GeoPoint when one is set; otherwise it creates one.
    	 */
    	public final void setTarget(int ilat, int ilng)
    	{
    		if(this.target == null)
    		{
    			target = new GeoPoint(ilat, ilng);
    		}
    		else
    		{
    			this.target.setLatitudeE6(ilat);
    			this.target.setLongitudeE6(ilng);
    		}
    	}

    	@Override
    	public final void run()
        {
    		this.execute();
    	}
    	
    	@Override
    	final void execute()
        {	
    		if(this.controller.mapManager != null)
    		{
    			this.controller.mapManager.mapState.getMapView().getController().setCenter(this.target);
        		// The next step is posted before the callback and message are handled.
        		this.controller.runNext(false);
        		
        		if(this.callback != null)
        		{
        			this.callback.run();
        			this.callback = null;
        		}
        		
        		if(this.message != null)
        		{
        			// The message must already have a target Handler, because it is sent through
        			// getTarget().
        			this.message.getTarget().sendMessage(this.message);
        			this.message = null;
        		}
        		
        		this.release();
    		}
    	}

		@Override
		final void release()
		{
			this.target = null;
			this.controller = null;
		}
    }
	
	/**
	 * Recentres on a fixed screen point. It converts (screenX, screenY) to a geographic position
	 * through the projection, then sets the tile hot spot to that point and the map centre to that
	 * position.
	 */
	static final class FixPointAction extends ZoomAction 
	{
		private int screenX = 0;
		private int screenY = 0;
		public FixPointAction(AnimationController contr)
		{
			super(contr);
		}
		
		@Override
		final void execute()
		{
			Point ptHot = new Point(screenX, screenY);
	    	GeoPoint geoCenter = this.controller.mapManager.mapState.getMapView().getProjection().fromPixels(screenX, screenY);
	    	
	    	this.controller.mapManager.tileModel.setCenterPoint(ptHot);
	    	this.controller.mapManager.mapState.setCenter(geoCenter);
			
			this.controller.runNext(false);
			
			this.release();
		}
		
		public final void setScreenPoint(int x, int y)
		{
			this.screenX = x;
			this.screenY = y;
		}
	}
    
	/**
	 * Applies one precomputed scale value to the map state, then chains to the next step.
	 */
	static class ZoomAction extends MapTask
	{
		private double zoomLevel = 0;
		protected AnimationController controller = null;
		
		public ZoomAction(AnimationController contr)
		{
			this.controller  = contr;
		}
		
		@Override
		public void run()
        {
			this.execute();
		}
		
		@Override
		void execute()
        {
			if(this.controller.mapManager != null)
			{
				this.controller.mapManager.mapState.setZoomScale(this.zoomLevel);
				this.controller.runNext(false);
				
				this.controller = null;
			}
			
		}

		@Override
		final void release()
		{
			this.controller = null;
			
		}
	}
}
