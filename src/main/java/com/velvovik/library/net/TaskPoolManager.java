/*
 * Runs PausableTask work on two pools: a primary pool for priority 0 and a secondary pool for
 * every other priority. Callers can pause, resume and cancel tasks by id. When a pool rejects a
 * task, its reject handler parks the task in that pool's pending queue, and a scheduled drainer
 * feeds parked tasks back. The task maps are static and so shared by every instance, while each
 * instance has its own pools, queues and scheduler.
 */
package com.velvovik.library.net;

import com.velvovik.library.AppConfig;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskPoolManager {

    /**
     * Tasks by id, used for removal and for pause and resume. Being static, ids are shared across
     * instances, and a repeated id replaces the earlier entry.
     */
    private static final HashMap<Long, PausableTask> primaryTasks = new HashMap<>();

    private static final HashMap<Long, PausableTask> secondaryTasks = new HashMap<>();

    /**
     * Concurrent queues, because reject handlers run on the thread calling execute, while the
     * drainer runs on the scheduler thread.
     */
    private Queue<PausableTask> primaryPending = new ConcurrentLinkedQueue<PausableTask>();
    private Queue<PausableTask> secondaryPending = new ConcurrentLinkedQueue<PausableTask>();

    /**
     * Looks only at the primary queue; the drainer tests the secondary queue itself.
     */
    private boolean hasPendingTasks() {
        return !primaryPending.isEmpty();
    }

    final RejectedExecutionHandler primaryRejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The cast assumes every rejected runnable is a PausableTask; anything else throws
            // ClassCastException here.
            primaryPending.offer((PausableTask) r);
        }
    };

    final RejectedExecutionHandler secondaryRejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            secondaryPending.offer((PausableTask) r);
        }
    };

    /**
     * Every 100 ms, moves at most one waiting task of each pool back into its pool.
     */
    final Runnable queueDrainer = new Runnable() {
        @Override
        public void run() {
            if (hasPendingTasks()) {
                // If the pool is still full, execute rejects again and the handler puts the task
                // back at the tail, so it waits for a later tick.
                primaryPool.execute(primaryPending.poll());
            }
            if (!secondaryPending.isEmpty()) {
                secondaryPool.execute(secondaryPending.poll());
            }
        }
    };

    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Runs from construction, first with no delay and then every 100 ms.
     */
    final ScheduledFuture<?> drainFuture = scheduler.scheduleAtFixedRate(queueDrainer, 0, 100,
            TimeUnit.MILLISECONDS);

    /**
     * The bounded queue of 100 sets where overflow reaches primaryRejectHandler; the secondary
     * pool below passes 1 and 1 instead of 1 and 2.
     */
    final PausableThreadPool primaryPool = new PausableThreadPool(1, 2, 100L,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100), primaryRejectHandler);

    final PausableThreadPool secondaryPool = new PausableThreadPool(1, 1, 100L,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100), secondaryRejectHandler);

    /**
     * Pauses the primary pool and then each tracked primary task, then does the same for the
     * secondary side through stopSecondaryTasks.
     */
    public void stopAll() {
        primaryPool.pause();

        if (primaryTasks.size() > 0) {
            for (PausableTask task : primaryTasks.values()) {
                task.pause();
            }
        }

        stopSecondaryTasks();
    }

    /**
     * Priority 0 goes to the primary pool, and any other value, e.g. 1 or -1, goes to the
     * secondary pool; a null task is ignored. The id is recorded before execute, so removeTask can
     * still find a task that execute parked in a pending queue.
     */
    public void addTask(long id, PausableTask task, int priority) {
        if (task != null) {
            if (priority == 0) {
                primaryTasks.put(id, task);
                primaryPool.execute(task);
            } else {
                secondaryTasks.put(id, task);
                secondaryPool.execute(task);
            }
        }
    }

    /**
     * Priority must match the one given to addTask, or the wrong map is searched. The task is
     * taken out of its map and marked cancelled, and then the pool is asked to drop it; ret only
     * reports what the pool's remove returned.
     */
    public void removeTask(long id, int priority) {
        Logger2.debug("ThreadPoolManager", "removeTask ");
        if (priority == 0) {
            PausableTask task = primaryTasks.remove(id);
            if (task != null) {
                task.setCancelled(true);
                boolean ret = primaryPool.remove(task);
                Logger2.debug("ThreadPoolManager", "removeTask  ret is:" + ret);
            } else {
                Logger2.debug("ThreadPoolManager", "removeTask  NetRunnable == null");
            }
        } else {
            PausableTask task = secondaryTasks.remove(id);
            if (task != null) {
                task.setCancelled(true);
                boolean ret = secondaryPool.remove(task);
                Logger2.debug("ThreadPoolManager", "removeTask  ret is:" + ret);
            } else {
                Logger2.debug("ThreadPoolManager", "removeTask  NetRunnable == null");
            }
        }
    }

    public void stopSecondaryTasks() {
        secondaryPool.pause();
        if (secondaryTasks.size() > 0) {
            for (PausableTask task : secondaryTasks.values()) {
                task.pause();
            }
        }
    }

    /**
     * Reports paused state only, as set by stopAll and stopSecondaryTasks, not whether the pools
     * have work.
     */
    public boolean areBothPoolsIdle() {
        return primaryPool.isPaused() && secondaryPool.isPaused();
    }

    public boolean isSecondaryIdle() {
        return secondaryPool.isPaused();
    }

    /**
     * Resumes the primary pool before its tasks, in the same order stopAll pauses them.
     */
    public void resumeAll() {
        primaryPool.resume();

        if (primaryTasks.size() > 0) {
            for (PausableTask task : primaryTasks.values()) {
                task.resume();
            }
        }

        final CustomApplication customApplication = CustomApplication.getInstance();

        // Off Wi-Fi with Wi-Fi-only sync set, the secondary (sync) tasks stay paused.
        if (!AppUtils.isWifiConnected(customApplication)
                && AppConfig.getSyncFlag(customApplication, "SyncWifi")) {
            stopSecondaryTasks();
        } else {
            resumeSecondaryTasks();
        }
    }

    public void resumeSecondaryTasks() {
        secondaryPool.resume();
        if (secondaryTasks.size() > 0) {
            for (PausableTask task : secondaryTasks.values()) {
                task.resume();
            }
        }
    }
}
