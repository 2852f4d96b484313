/*
 * Hands out preallocated BufferSets of one size from a list and takes them back, locking each list
 * access so several threads can share the pool.
 */
package com.dravania.ultraburstcamera.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds a pool of free buffersets, guarded by a lock.
 */
public class BufferManager {

	public BufferManager(int numberOfBufferSets, int w, int h) {		
		for (int i=0; i<numberOfBufferSets;i++){
			freeBufferSets.add(new BufferSet(w, h));
		}
	}
	
	Lock bufferLock = new ReentrantLock();
	
	private List<BufferSet> freeBufferSets = new ArrayList<BufferSet>();

	public BufferSet getFreeBufferSet() {
		bufferLock.lock();
		try{
			// An empty pool returns null at once instead of waiting, so callers must handle null.
			if (freeBufferSets.size() == 0 ){
				return null;
			}
			// Taking from the front while returns go to the back makes the sets cycle first in,
			// first out.
			return freeBufferSets.remove(0);
		}finally {
			bufferLock.unlock();
		}
	}
	
	public void returnBufferSet(BufferSet b){
		bufferLock.lock();
		try{
			freeBufferSets.add(b);			
		}finally {
			bufferLock.unlock();
		}
	}

}
