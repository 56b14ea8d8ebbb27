/*
 * Draws a map layer from square tiles and manages their download queue. loadTiles turns the tile
 * indexes in view into drawTiles, fills each bitmap from bitmapCache and queues the missing ones
 * in pendingTiles, which wakes the tile loader. downloadTiles takes one batch from that queue and
 * records it in downloadedTiles so it is not queued twice. It then runs a TileDownloader on the
 * batch and requeues it if the download reports failure. Requests passed to enqueueRequest wait in
 * requestTiles until drawCachedTiles pulls their bitmaps from the cache. initLists must run before
 * the other methods, and lock guards the pending and downloaded lists, which release sets to null.
 */
package com.tencent.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

class TileLayer extends BaseLayer
{
	
	/**
	 * Two layers are equal when their name fields are equal; any other type, including null, gives
	 * false.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean equaled = false;
		
		if(this == o)
		{
			equaled = true;
		}
		else if (o instanceof TileLayer) 
		{
			TileLayer gridLayer = (TileLayer)o;
			equaled = this.name.equals(gridLayer.name);
		}
		return equaled;
	}
	
	@Override
	public int hashCode()
	{
		return this.hash;
	}
	
	@Override
	public String toString()
	{
		return this.name;
	}
	
	/**
	 * drawTiles is null before initLists and after release, so nothing is drawn then; the overlay
	 * goes first so tiles paint over it.
	 */
	@Override
	protected final void drawLayer(Canvas canv)
	{
		if(this.drawTiles != null)
		{
			drawOverlay(canv);
			drawCachedTiles(canv);
		}
	}

	/**
	 * Sets released first so a later downloadTiles does nothing. Nulling pendingTiles and
	 * downloadedTiles under lock makes setPendingTiles, addTiles and takePendingTiles return early
	 * from then on; drawTiles is nulled so drawLayer stops drawing.
	 */
	@Override
	protected void release()
	{
		this.released = true;
		
		this.bitmapCache.diskCache.clearAll();
		
		synchronized (lock)
		{
			this.requestTiles.clear();

			this.pendingTiles.clear();
			this.pendingTiles = null;
			
			this.downloadedTiles.clear();
			this.downloadedTiles = null;
		}
		
		if(this.drawTiles != null)
		{
			int iSize = this.drawTiles.size();
			for(int i = 0; i < iSize; i++)
			{
				// Removing index 0 size times empties the list, and each tile's bitmap reference
				// is dropped on the way.
				TileModel.DrawTile tileInfo = this.drawTiles.remove(0);
				if(tileInfo != null)
				{
					tileInfo.bitmap = null;
				}
			}
			this.drawTiles = null;
		}
	}

	@Override
	protected void prepare()
	{
	}
	
	@Override
	protected void onPause()
	{
		
	}
	
	@Override
	protected void drawOverlay(Canvas canv)
	{
		
	}

	/**
	 * A tile without a bitmap gets one try through loadTileBitmap; any Exception or Error there
	 * skips only that tile for this pass, and a tile still without a bitmap is left blank.
	 */
	@Override
	protected void drawCachedTiles(Canvas canv)
	{
		final int iSize = this.drawTiles.size();
		if(iSize > 0)
		{
			for(int i = 0; i < iSize; i++)
			{
				TileModel.DrawTile tileDraw = this.drawTiles.get(i);
				if(tileDraw == null)
				{
					continue;
				}
				Bitmap mapDraw = tileDraw.bitmap;
				if(mapDraw == null)
				{
					try
					{
						// pick up the downloaded bitmap for this tile, then draw it
						loadTileBitmap(tileDraw);
					}
					catch(Exception e)
					{
						continue;
					}
					catch(Error e)
					{
						continue;
					}
					mapDraw = tileDraw.bitmap;
				}
				
				if(mapDraw != null)
				{
					canv.drawBitmap(mapDraw, tileDraw.drawX, tileDraw.drawY, null);
				}
			}
		}
	}

    @Override
    protected final void downloadTiles()
    { 
        if (!this.released)
        { 
        	ArrayList<TileModel.TileRequest> tileDownload = this.takePendingTiles();
            if(tileDownload != null)
    		{
            	final int iTaskSize = tileDownload.size();
        		if(iTaskSize > 0)
        		{
        			// takePendingTiles stamped every request in the batch with the same useGoogle,
        			// so the first one sets the mode for the whole batch.
        			final boolean boGoogle = tileDownload.get(0).isGoogle;
        			// Stays null when downloader is null, so nothing runs and the batch is not
        			// requeued; a null result from execute becomes false, which does requeue.
        			Boolean boDownloadSuccess = null;
        			if(this.downloader != null)
        			{
        				final TileDownloader tileServer = new TileDownloader(tileDownload, 
                    			this.mapManager.tileLoader.getHttpClient());
        				tileServer.useGoogle = boGoogle;
            			tileServer.setLayer(this);
            			boDownloadSuccess = (Boolean)tileServer.execute();
            			if(boDownloadSuccess == null)
            			{
            				boDownloadSuccess = false;
            			}
            			tileServer.setLayer(null);
        			}
        			// Every request leaves downloadedTiles whatever the outcome, so
        			// setPendingTiles and addTiles accept it again.
        			for(int i = 0; i < iTaskSize; i++)
        			{
        				TileModel.TileRequest tileTask = tileDownload.get(i);
        				if(tileTask == null)
        				{
        					continue;
        				}
        				removeDownloaded(tileTask);
        			}
        			
        			// Only an explicit false requeues: addTiles appends the batch to pendingTiles
        			// and wakes the loader for a retry.
        			if(Boolean.FALSE.equals(boDownloadSuccess))
        			{
        				addTiles(null, tileDownload);
        			}
        			
        		}
    		}
        }
    }
	
	/**
	 * Adds the request without taking lock and asks the map view to refresh, so a later draw can
	 * find it through loadTileBitmap; null requests are ignored.
	 */
	final void enqueueRequest(TileModel.TileRequest tileTask)
	{
		if(tileTask == null || this.requestTiles == null)
		{
			return;
		}
		this.requestTiles.add(tileTask);
		
		if(this.mapManager != null && this.mapManager.mapView != null)
		{
			this.mapManager.mapView.refresh();
		}
		Thread.yield();
	}

	/**
	 * Linear scan with TileRequest.equals that skips null entries; a null or empty input gives
	 * false.
	 */
	protected static boolean containsTile(List<TileModel.TileRequest> listTiles, TileModel.TileRequest tileTarget)
	{
		boolean boContains = false;
		if(listTiles == null || tileTarget == null)
		{
			return boContains;
		}
		final int iSize = listTiles.size();
		if(iSize <= 0)
		{
			return boContains;
		}
		for(int i = 0; i < iSize; i++)
		{
			TileModel.TileRequest tileOriginal = listTiles.get(i);
			if(tileOriginal == null)
			{
				continue;
			}
			if(tileOriginal.equals(tileTarget))
			{
				boContains = true;
				break;
			}
			
		}
		return boContains;
	}

	/**
	 * On a match the bitmap is fetched from bitmapCache under tileTask.toString() and the matched
	 * request is removed; a null entry in requestTiles ends the scan.
	 */
	protected final void loadTileBitmap(TileModel.DrawTile tileTask)
	{
		if(tileTask == null || requestTiles == null)
		{
			return;
		}
		
		int iUpdateSize = requestTiles.size();
		if(iUpdateSize <= 0)
		{
			return;
		}
		
		for(int i = 0; i < iUpdateSize; i++)
		{
			TileModel.TileRequest tileGet = requestTiles.get(i);
			if(tileGet == null)
			{
				break;
			}
			if(tileGet.equals(tileTask))
			{
				tileTask.bitmap = this.bitmapCache.get(tileTask.toString()).bitmap;
				
				if(this.requestTiles.remove(tileGet))
				{
					// After a removal the next entry shifts down to i, so i and the bound both
					// drop: with A, B, C where A matches, i goes to -1 then 0, and B is checked
					// next with a bound of 2.
					i--;
					iUpdateSize--;
				}
			}
		}
	}
	
	/**
	 * Replaces the whole queue instead of appending, so requests from an earlier view are dropped.
	 * When listT or pendingTiles is null the method returns inside the lock and the loader is not
	 * notified.
	 */
	protected final void setPendingTiles(List<TileModel.TileRequest> listT)
	{
		synchronized (this.lock)
		{
			if(this.pendingTiles == null)
			{
				return;
			}
	    	this.pendingTiles.clear();
	    	if(listT == null)
	    	{
	    		return;
	    	}
	    	
	    	final int iSize = listT.size();
	    	for(int i = 0; i < iSize; i++)
	    	{
	    		TileModel.TileRequest tileAddItem = listT.get(i);
	    		if(tileAddItem == null)
	    		{
	    			continue;
	    		}
	    		//if the cell of (tileAddItem.col , tileAddItem.row )has been in the downLoaded list.dont add it in.
	    		if(!containsTile(this.downloadedTiles, tileAddItem))
	    		{
	    			this.pendingTiles.add(tileAddItem);
	    		}
	    	}
    	}
    	notifyTileLoader();
	}
	
	/**
	 * Appends instead of replacing and takes a list, a single request or both; only tiles already
	 * in downloadedTiles are filtered, not duplicates within pendingTiles.
	 */
	protected final void addTiles(TileModel.TileRequest tileCel, ArrayList<TileModel.TileRequest> tileCells)
	{
		synchronized (lock)
		{
			if(pendingTiles == null)
	        {
	            return;
	        }
			
			if(tileCells != null)
			{
				final int iSize = tileCells.size();
	        	for(int i = 0; i < iSize; i++)
	        	{
	        		TileModel.TileRequest tileAddItem = tileCells.get(i);
	        		if(tileAddItem == null)
	        		{
	        			continue;
	        		}
	        		//if the cell of (tileAddItem.col , tileAddItem.row )has been in the downLoaded list.dont add it in.
	        		if(!containsTile(this.downloadedTiles, tileAddItem))
	        		{
	        			pendingTiles.add(tileAddItem);
	        		}
	        	}
			}
	    	if(tileCel != null && !containsTile(this.downloadedTiles, tileCel))
    		{
    			pendingTiles.add(tileCel);
    		}
    	}
    	notifyTileLoader();
	}
	
	/**
	 * Removes at most downloadBatch requests from the head of pendingTiles under lock. With 25
	 * pending and a batch of 10, 10 are returned and 15 remain, so the loader is notified again
	 * for the rest. Returns null when nothing is pending or after release.
	 */
	private ArrayList<TileModel.TileRequest> takePendingTiles()
    {
		ArrayList<TileModel.TileRequest> listCells = null;
    	synchronized(lock)
		{
			if(this.pendingTiles == null)
			{
				return listCells;
			}
			final int iSize = this.pendingTiles.size();
        	if (iSize > 0)
            {
        		listCells = new ArrayList<TileModel.TileRequest>();
        		final int iDownloadSize = downloadBatch;
        		final int iRemoveSize = iSize > iDownloadSize ? iDownloadSize : iSize;
        		for(int i = 0; i < iRemoveSize; i++)
        		{
        			TileModel.TileRequest tileJob = this.pendingTiles.remove(0);
        			if(tileJob == null)
        			{
        				continue;
        			}
        			tileJob.isGoogle = this.useGoogle;
        			listCells.add(tileJob);
        			if(this.downloadedTiles != null 
        					&& !this.downloadedTiles.contains(tileJob))
        			{
        				this.downloadedTiles.add(tileJob);
        			}
        		}
        		
        		if(this.pendingTiles.size() > 0)
				{
        			notifyTileLoader();
				}
            }
		}
		return listCells;
    }
	/**
	 * Does nothing unless the manager, its tileLoader and that loader's loader are all set.
	 */
	private void notifyTileLoader()
	{
		if(mapManager != null 
				&& mapManager.tileLoader != null
				&& mapManager.tileLoader.loader != null)
		{
			mapManager.tileLoader.loader.load(1);
		}
	}
	/**
	 * Takes lock because takePendingTiles adds to the same list; returns true only if t was
	 * present and removed.
	 */
	private boolean removeDownloaded(TileModel.TileRequest t)
    {
		boolean boRemove = false;
    	synchronized (this.lock)
    	{
    		if(this.downloadedTiles != null 
    				&& this.downloadedTiles.contains(t))
    		{
    			boRemove = this.downloadedTiles.remove(t);
    		}
		}
    	return boRemove;
    }

	/**
	 * drawTiles and requestTiles are cleared first, so outside minZoom to maxZoom the layer draws
	 * nothing. An empty index list makes tileModel supply the visible tiles for the current zoom,
	 * size and offset.
	 */
	@Override
	protected void loadTiles(ArrayList<TileModel.TileIndex> listTileInDomain, boolean boFastMove)
    { 
    	if(listTileInDomain == null)
    	{
    		return;
    	}
    	clearDrawTiles(this.drawTiles);
    	this.requestTiles.clear();
    	
    	final int iCurrentZoomLevel = this.mapManager.mapState.getZoomLevel();
    	if((iCurrentZoomLevel > maxZoom) || (iCurrentZoomLevel < minZoom))
    	{
    		return;
    	}
    	
		if(listTileInDomain.size() == 0)
		{
			listTileInDomain = this.mapManager.tileModel.
					getTilesInView(iCurrentZoomLevel, this.mapManager.mapState.getWidth(),
							this.mapManager.mapState.getHeight(), this.mapManager.mapState.getOffset());
		}
		
    	final int zoomLevel = this.mapManager.mapState.getZoomLevel();
        ArrayList<TileModel.TileRequest> listNeedDownLoad = null; 
        
        if(listTileInDomain == null)
        {
    		return;
    	}
        
        // Returning here comes before the loop, so with downloads disabled drawTiles stays empty
        // and even cached tiles are not drawn.
        if(!this.downloadEnabled)
        {
    		return;
    	}
        
        if ((zoomLevel > maxZoom) || (zoomLevel < minZoom))
        {
    		return;
    	}
        
        final int size = listTileInDomain.size();
        if(size <= 0)
        {
        	return;
        }
        
        listNeedDownLoad = new ArrayList<TileModel.TileRequest>();
        
        for (int i = 0; i < size; i++)
        {
        	TileModel.TileIndex tileIndex = listTileInDomain.get(i);
        	
        	if(tileIndex == null)
        	{
        		continue;
        	}
    		
    		final int x = tileIndex.x;
    		final int y = tileIndex.y;
    		final int zoom = tileIndex.zoom;
    		// Tile 3,5 at zoom 12 is looked up under the key "3-5-12".
    		final CacheEntry entry = this.bitmapCache.get(x +"-" + y + "-" + zoom);
    		TileModel.DrawTile tile = new TileModel.DrawTile(tileIndex.x, 
    				tileIndex.y, tileIndex.zoom);
    		
			tile.drawX = tileIndex.drawX;
			tile.drawY = tileIndex.drawY;
    		if (entry != null) 
    		{
    			tile.bitmap = entry.bitmap;
			}
    		
    		this.drawTiles.add(tile);

    		// During a fast move only cached bitmaps are shown and nothing is requested.
    		if (!boFastMove && tile.bitmap == null)
    		{
    			listNeedDownLoad.add(new TileModel.TileRequest(tileIndex.x, tileIndex.y, tileIndex.zoom));
			}
        }
        
        //if skipping pending tiles on update, do so
        if (listNeedDownLoad != null && listNeedDownLoad.size() > 0)
        {
        	// skipPending empties the queue instead of filling it, so this view starts no
        	// downloads.
        	if(this.skipPending)
        	{
        		this.setPendingTiles((List<TileModel.TileRequest>)null);
        	}
        	else
        	{
        		this.setPendingTiles(listNeedDownLoad);
        	}
        	  
        }
        
        if(listNeedDownLoad != null)
        {
        	// Clearing leaves the queue intact, since setPendingTiles added each request to
        	// pendingTiles one by one.
        	listNeedDownLoad.clear();
        }
	}
	
	/**
	 * Empties the list in place and nulls each tile's bitmap; a null list is ignored.
	 */
	protected static void clearDrawTiles(List<TileModel.DrawTile> listWantToClear)
	{
		if(listWantToClear == null)
		{
			return;
		}
		int iSize = listWantToClear.size();
		for(int i = 0; i < iSize; i++)
		{
			TileModel.DrawTile drawInfo = listWantToClear.remove(0);
			if(drawInfo != null)
			{
				drawInfo.bitmap = null;
			}
		}
	}
	
	/**
	 * Bitmap source for drawing; release and clearAll empty its diskCache.
	 */
	protected TileCache bitmapCache = null;
	
	protected DiskTileCache tileSource = null;
	/**
	 * Tiles of the current view, rebuilt by each loadTiles call and drawn in list order.
	 */
	protected List<TileModel.DrawTile> drawTiles = null;
	
	/**
	 * Requests taken by takePendingTiles and not yet finished by downloadTiles; queueing skips
	 * anything listed here.
	 */
	protected List<TileModel.TileRequest> downloadedTiles = null;
	protected List<TileModel.TileRequest> pendingTiles = null;
	
	/**
	 * downloaded tiles whose bitmaps are waiting to be picked up from the cache when drawn
	 */
	protected List<TileModel.TileRequest> requestTiles = null;
	/**
	 * Zero-length array used only as a monitor for pendingTiles and downloadedTiles.
	 */
	byte[] lock = new byte[0];

	
    /**
     * All four lists start null, so this must run before loadTiles, which clears requestTiles
     * without a null check.
     */
    @Override
    protected void initLists()
    {
	    this.drawTiles = new ArrayList<TileModel.DrawTile>();
		this.downloadedTiles = new ArrayList<TileModel.TileRequest>();
		this.pendingTiles = new ArrayList<TileModel.TileRequest>();
	    this.requestTiles = new ArrayList<TileModel.TileRequest>();
    }


	@Override
	protected int getTileLimit()
	{
		 return 10;
	}
	
	/**
	 * Resets the same state as release but keeps every list allocated and leaves released
	 * unchanged, so the layer can load and download tiles again.
	 */
	@Override
	protected void clearAll()
	{
		this.bitmapCache.diskCache.clearAll();
		synchronized (lock)
		{
			this.requestTiles.clear();

			this.pendingTiles.clear();
			this.downloadedTiles.clear();
		}
		
		if(this.drawTiles != null)
		{
			int iSize = this.drawTiles.size();
			for(int i = 0; i < iSize; i++)
			{
				TileModel.DrawTile tileInfo = this.drawTiles.remove(0);
				if(tileInfo != null)
				{
					tileInfo.bitmap = null;
				}
			}
		}
	}

	
	
}
