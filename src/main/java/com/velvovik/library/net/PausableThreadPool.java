/*
 * Thread pool that can hold back task starts: after pause, each worker blocks in beforeExecute
 * before running its next task, until resume signals resumeCondition. Tasks already running are
 * not stopped, and queued tasks stay in the work queue while paused.
 */
package com.velvovik.library.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableThreadPool extends ThreadPoolExecutor {

	private boolean paused;
	private ReentrantLock pauseLock = new ReentrantLock();
	private Condition resumeCondition = pauseLock.newCondition();

	public PausableThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
							  TimeUnit unit, BlockingQueue<Runnable> workQueue,
							  RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	/**
	 * Only sets the flag; workers notice it the next time beforeExecute runs.
	 */
	public void pause() {
		pauseLock.lock();
		try {
			paused = true;
		} finally {
			pauseLock.unlock();
		}
	}

	public void resume() {
		pauseLock.lock();
		try {
			paused = false;
			resumeCondition.signalAll();
		} finally {
			pauseLock.unlock();
		}
	}

	@Override
	protected void beforeExecute(Thread thread, Runnable runnable) {
		super.beforeExecute(thread, runnable);
		pauseLock.lock();
		try {
			// Loops rather than waiting once, so a spurious wakeup, or a resume quickly followed
			// by another pause, keeps the worker parked.
			while (paused)
				resumeCondition.await();
		} catch (InterruptedException ie) {
			// Restores the interrupt status that await cleared; the task then runs even though the
			// pool may still be paused.
			thread.interrupt();
		} finally {
			pauseLock.unlock();
		}
	}

	public boolean isPaused() {
		return paused;
	}

}
