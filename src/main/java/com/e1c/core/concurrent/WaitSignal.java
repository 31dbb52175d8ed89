/*
 * Counting signal guarded by this object's monitor: signal adds one and wakes one waiter, which
 * consumes it on leaving await. After signalAll the count is consumed only by the last waiter to
 * leave, so one signalAll lets every waiting thread through.
 */
package com.e1c.core.concurrent;

import com.e1c.base.funcs.Act;
import com.e1c.core.exception.ErrorTools;

public class WaitSignal {
	
	protected int signaled = 0;
	protected boolean toAll = false;
	/**
	 * Threads currently inside wait; zero marks the last waiter after signalAll.
	 */
	protected int pending = 0;
	
	synchronized public boolean signaled() {
		return this.signaled > 0;
	}
	
	synchronized public int signalsCount() {
		return this.signaled;
	}
	
	synchronized public void await() throws InterruptedException {
		// The loop waits again after spurious wake-ups.
		while (this.signaled == 0) {
			this.pending++;
			this.wait();
			this.pending--;
		}
		
		if (this.toAll) {
			if (this.pending == 0 && this.signaled > 0) this.signaled--;
		} else {
			if (this.signaled > 0) this.signaled--;
		}
	}
	
	synchronized public boolean await(long timeout, Act signaled) throws InterruptedException
	{
		boolean timedOut = false;
		long before = System.currentTimeMillis();
		
		while (this.signaled == 0) {
			this.pending++;
			this.wait(timeout);
			this.pending--;
			
			long after = System.currentTimeMillis();
			if (this.signaled > 0) break; // Даже если время уже вышло
			
			long passed = after - before;
			before = after;
			
			if (timeout <= passed) {
				timedOut = true;
				break; // не было сигнала и все вышло
			}
			else {
				// Only the remaining time is waited next; e.g. 1000 ms with a wake-up at 400 ms
				// waits 600 ms more.
				timeout -= passed;
			}
			
		}
		
		if (timedOut) return false;
		
		if (this.toAll) {
			if (this.pending == 0 && this.signaled > 0) this.signaled--;
		} else {
			if (this.signaled > 0) this.signaled--;
		}
		
		
		// Runs with the monitor still held and only after a signal was consumed; a timeout returns
		// false without running it.
		if (signaled != null) {
			try {
				signaled.apply();
			} catch (Exception e) {
				throw ErrorTools.smartWrap(e);
			}
		}
		
		return true;
	}
	
	public boolean await(long timeout) throws InterruptedException{
		return this.await(timeout, null);
	}
	
	synchronized public void signal() {
		this.signaled++;
		this.toAll = false;
		this.notify();
	}
	
	synchronized public void signalAll() {
		this.signaled++;
		this.toAll = true;
		this.notifyAll();
	}
}
