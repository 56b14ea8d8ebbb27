/*
 * Animation step posted to a Handler: execute applies it, and release drops its references.
 */
package com.tencent.mapapi.map;

abstract class MapTask implements Runnable
{
	abstract void execute();
	abstract void release();
}
