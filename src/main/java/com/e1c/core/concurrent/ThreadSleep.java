/*
 * Puts the current thread to sleep in three styles: cancelable sleeps in wake-up slices and checks
 * for cancellation after each full slice, solid sleeps the whole time despite interrupts, and
 * silent reports an interrupt as false. Slice length comes from adjustWakeGapTime, which calls
 * calcWakeGapTime when the requested gap gives fewer than three slices.
 */
package com.e1c.core.concurrent;

import com.e1c.base.concurrent.ICancellationHandle;
import com.e1c.core.exception.ErrorTools;

import java.util.concurrent.CancellationException;

public class ThreadSleep {
	
	public static void cancelable(int millis) throws CancellationException {
		try {
			Thread.sleep(millis);
		}		
		catch(InterruptedException e) {
			Thread thread = Thread.currentThread();
			String name = ThreadTools.getTaskName(thread);
			// Thread.sleep has already cleared the interrupt flag here, and it is not restored, so
			// the interruption is reported only by the thrown exception.
			throw ErrorTools.smartWrap(e, "Thread '" + name + "' was interrupted.");
		}
	}
	
	public static void cancelable(int millis, int wakeGapTime) throws CancellationException {
		// Uses the handle that ThreadTask.run stores for this thread; outside a ThreadTask it is
		// null and only the interrupt flag is checked.
		cancelable(millis, wakeGapTime, ThreadTools.getCancellationHandle());
	}
	
	public static void cancelable(int millis, int wakeGapTime, ICancellationHandle cancelationHandle) throws CancellationException {
		if (millis <= 0) {
			Thread.yield();
			return;
		}
		
		// For positive millis the adjusted gap is positive, so the divisions below never divide by
		// zero; e.g. 1000 ms with gap 100 gives ten 100 ms slices and no remainder.
		wakeGapTime = ThreadSleep.adjustWakeGapTime(millis, wakeGapTime);
		
		int gaps = millis / wakeGapTime;
		int rem = millis % wakeGapTime;
		
		for (int i = 0; i < gaps; i++) 	{
			cancelable(wakeGapTime);
			ThreadTools.checkCancelRequested(cancelationHandle);
		}
		
		if (rem > 0) {
			cancelable(rem);
		}
	}
	
	public static int adjustWakeGapTime(int millis, int wakeGapTime) {
		return adjustWakeGapTime(millis, wakeGapTime, 10, 3000);
	}
	
	public static int adjustWakeGapTime(int millis, int wakeGapTime, int minGapTime, int maxGapTime) 
	{
		if (millis < maxGapTime) maxGapTime = millis;
		if (millis < minGapTime) return millis;						
		
		if (wakeGapTime < minGapTime) wakeGapTime = minGapTime;
		if (wakeGapTime > maxGapTime) wakeGapTime = maxGapTime;
		
		if (millis > wakeGapTime) {
			if (wakeGapTime <= 0) return calcWakeGapTime(millis, 30, minGapTime, maxGapTime);
			long c = millis / wakeGapTime;
			// Example: 1000 ms with gap 500 fits only two slices, so calcWakeGapTime aims for ten
			// and returns 100.
			if (c >= 3) return wakeGapTime;				
			return calcWakeGapTime(millis, 10, minGapTime, maxGapTime);
		}
		
		// Reached when the clamped gap equals millis; e.g. 50 ms gives calcWakeGapTime(50, 30, 10,
		// 50), which returns 16.
		return calcWakeGapTime(millis, 30, minGapTime, maxGapTime);
	}
	
	public static int calcWakeGapTime(int millis) {
		return calcWakeGapTime(millis, 30, 10, 3000);
	}
	
	public static int calcWakeGapTime(int millis, int goodGapsCount, int minGapTime, int maxGapTime) {
		int i = goodGapsCount;
		// Halves the slice count while slices are below minGapTime and doubles it while above
		// maxGapTime; e.g. 100000 ms tries 30 slices of 3333, then 60 of 1666. A count halved to 0
		// returns millis as one slice.
		while (i > 0) {
			int g = millis / i;
			if (g < minGapTime) {
				i = i / 2;
				continue;
			}
			if (g > maxGapTime) i = i * 2;
			else return g;
		}
		return millis;
	}
	
	/**
	 * WARNING: This sleep cannot be interrupted externally. The allowed range is 0..60000 milliseconds.
	 * <br>
	 * If an interrupted exception occurs, the sleep continues for the remaining time,
	 * and the interrupted status of the current thread is restored afterwards.
	 */
	public static void solid(int millis) {
		if (millis < 0 || millis > 60000) throw new IllegalArgumentException("Allowed range for millis is [0..60000]. Current value is "+ millis);
		
		long start = System.currentTimeMillis();
		boolean restoreInterruptedStatus = false;
		while (millis > 0) {
			try {
				Thread.sleep(millis);
				break;
			}
			catch(InterruptedException e) {
				restoreInterruptedStatus = true;
				long finish = System.currentTimeMillis();
				// Subtracts the wall-clock time already slept; e.g. 1000 ms interrupted after 300
				// ms sleeps 700 ms more.
				millis = (int)((long)millis - (finish - start));
				start = finish;
			}
		}

		if (restoreInterruptedStatus) {
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * The method silently sleeps time.<br>
	 * On interruption the interrupt flag is restored.
	 * 
	 * @return True if sleep time sleeps without interruption.
	 */
	public static boolean silent(int millis)
	{
		try {
			Thread.sleep(millis);
			return true;
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
