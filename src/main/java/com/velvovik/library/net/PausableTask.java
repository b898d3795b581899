/*
 * Gives a Runnable a cancel flag and a pause flag guarded by pauseLock, with resume waking threads
 * that wait on resumeCondition. Nothing here waits, so pausing only takes effect where a run
 * implementation checks paused under pauseLock and awaits resumeCondition.
 */
package com.velvovik.library.net;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class PausableTask implements Runnable {

	void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	protected void pause() {
		pauseLock.lock();
		try {
			paused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	protected void resume() {
		pauseLock.lock();
		try {
			paused = false;
			resumeCondition.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}

	protected ReentrantLock pauseLock = new ReentrantLock();
	protected Condition resumeCondition = pauseLock.newCondition();
	protected boolean paused;
	public boolean cancelled = false;
}
