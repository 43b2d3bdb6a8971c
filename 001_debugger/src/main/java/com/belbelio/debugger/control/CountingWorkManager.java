/*
 * Tracks outstanding work items, each as a key that records the caller's stack frame, and lets a
 * thread wait until all of them are released. increment adds a key and returns it. decrement must
 * be given that same key. waitForCompletion waits on the monitor of the same set and gives up
 * after about 20 seconds.
 */
package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.HashSet;

public class CountingWorkManager implements IWorkManager {

	/**
	 * Key does not override equals, so two increments from the same call site are still separate
	 * entries; toString names that call site in the timeout log.
	 */
	static class Key {
		private StackTraceElement mElement;
		
		public Key(StackTraceElement element) {
			mElement = element;
		}
		
		@Override
		public String toString() {
			return mElement.toString();
		}
	}
	
	private HashSet<Object> mKeys = new HashSet<Object>();
	
	@Override
	public Object increment() {
		// Element 1 of a new exception's stack trace is the method that called increment.
		Object key = new Key(new Exception().getStackTrace()[1]);
		synchronized(mKeys) {
			mKeys.add(key);
			mKeys.notifyAll();
		}
		return key;
	}

	@Override
	public void decrement(Object key) {
		if (key == null) throw new NullPointerException();
		
		synchronized(mKeys) {
			// An unknown key, or one already released, throws instead of being ignored.
			if (!mKeys.remove(key)) throw new IllegalArgumentException(key.toString());
			mKeys.notifyAll();
		}
	}

	@Override
	public void waitForCompletion() {
		long startTime = System.currentTimeMillis();
		long timeWaited = 0;
		synchronized (mKeys) {
			while (mKeys.size() > 0) {
				try {
					// Elapsed time, raised to at least 20000 ms, so the first wait lasts up to 20
					// seconds; interrupts are swallowed and the loop goes on.
					long nextDelay = System.currentTimeMillis() - startTime;
					if (nextDelay < 20000) nextDelay = 20000;
					
					mKeys.wait(nextDelay);
				} catch (InterruptedException e) { }
					
				timeWaited = (System.currentTimeMillis() - startTime) / 1000;
				// Example: woken after 21 s with keys still held, 21 > 20, so it logs the
				// remaining call sites and returns without waiting further.
				if (mKeys.size() > 0 && timeWaited > 20) {
					DebuggerPlugin.log("Timout exceeded (" + timeWaited + " seconds) while waiting for process completion " + mKeys);
					return;
				}
			}
		}
	}
}
