/*
 * Contract for ad views: set a listener, load a slot, release.
 */
package com.fc.lk.sdk.impl;

public interface BaseListener {
	
	public abstract void  setLkListener(LkListener listener);
	
	public abstract void  loadLk(int slotId);
	
	public abstract void  destroy();
}
