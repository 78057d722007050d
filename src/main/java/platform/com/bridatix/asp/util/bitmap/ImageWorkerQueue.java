/*
 * Holds image load tasks in one FIFO list per priority level and hands them to worker threads, all
 * under one ReentrantLock. put places or moves a task and wakes one waiting worker; get blocks on
 * the lock's condition until some list is non-empty, then takes the head of the lowest-indexed
 * one; remove drops a task wherever it sits. Tasks are matched by equals through indexOf, so when
 * only put adds them, a task occurs at most once across all lists.
 */
package platform.com.bridatix.asp.util.bitmap;

import android.util.Pair;

import com.bridatix.log.Log;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import platform.com.bridatix.asp.util.bitmap.ImageWorker.LoadTask;

public class ImageWorkerQueue {
    private static class PriorityQueue extends LinkedList<LoadTask> {
    }

	private final PriorityQueue[] mQueues;

	private final ReentrantLock mLock;
	private final Condition mCondition;

	/**
	 * Queues with a lower index are served first by the workers.
	 * 
	 * @param numPriorities number of priority levels
	 */
	public ImageWorkerQueue(int numPriorities) {
		// Priority values passed to put must lie in 0..numPriorities-1, since they index this
		// array directly.
		mQueues = new PriorityQueue[numPriorities];
		for (int i = 0; i < numPriorities; i++) {
			mQueues[i] = new PriorityQueue();
		}

		mLock = new ReentrantLock();
		mCondition = mLock.newCondition();
	}

	public LoadTask get() throws InterruptedException {
		LoadTask result = null;
		mLock.lockInterruptibly();
		try {
			// Loops because await can return while no task is available, as after a spurious
			// wakeup or when another worker took the task first.
			while (result == null) {
				// Find highest priority task
				for (int i = 0; i < mQueues.length; i++) {
					if (mQueues[i].size() > 0) {
						result = mQueues[i].removeFirst();
						break;
					}
				}
				if (result == null) {
					// Releases the lock while waiting; put signals after adding a task.
					mCondition.await();
				}
			}
		} finally {
			mLock.unlock();
		}
		return result;
	}

	public void put(LoadTask task, int priority) {
        mLock.lock();
        try {
            Pair<Integer,Integer> found = find(task);
            // The same task is already queued at this priority, so the new object replaces it in
            // place and keeps its position; there is no signal because the task count is
            // unchanged.
            if (found.first >= 0 && found.second >= 0 && found.first == priority) {
                LoadTask oldTask = mQueues[found.first].set(found.second, task);
                Log.v(this, "Replaced same priority task: " + task + " oldTask: " + oldTask 
                        + " priority:" + priority);      
                task.setPriority(priority);
            } else {
                boolean insertLast = true;
                if (found.first >= 0) {
                    // A task moved to a lower priority (higher index) goes to the front of its new
                    // list, so one found at 0 and put at 2 is first in list 2; a new or promoted
                    // task goes to the end.
                    if (found.first < priority) {
                        insertLast = false;
                    }
                    LoadTask oldTask = mQueues[found.first].get(found.second);
                    // intValue selects remove(int) by position; passing the Integer would call
                    // remove(Object) instead.
                    mQueues[found.first].remove(found.second.intValue());
                    Log.v(this, "Put with different priority. Removed:" + oldTask 
                            + " oldPriority:" + found.first);
                }
                if (insertLast) {
                    mQueues[priority].addLast(task);
                } else {
                    mQueues[priority].addFirst(task);
                }
                task.setPriority(priority);
                Log.v(this, "Put task: " + task + " priority:" + priority
                        + ", queue size: " + mQueues[priority].size());
                // Waking one worker is enough because exactly one task was added.
                mCondition.signal();
            }
        } finally {
            mLock.unlock();
        }
	}
	
	/**
	 * Returns the queue index and position of the first equal task, or (-1, -1) when it is absent.
	 */
	private Pair<Integer, Integer> find(LoadTask task) {
	    int foundQueue = -1;
	    int foundPos = -1;
	    for (int i = 0; i < mQueues.length; i++) {
	        int lookup = mQueues[i].indexOf(task);
            if (lookup >= 0) {
                foundQueue = i;
                foundPos = lookup;
                break;
            }
	    }
	    return new Pair<Integer, Integer>(foundQueue, foundPos);
	}

	/**
	 * Remove task from queue if it exists
	 * 
	 * @param task
	 * @return true if task exists and is removed successfully, false otherwise
	 */
	public boolean remove(LoadTask task) {
		mLock.lock();
		try {
			for (int i = 0; i < mQueues.length; i++) {
				if (mQueues[i].remove(task)) {
					return true;
				}
			}
		} finally {
			mLock.unlock();
		}
		return false;
	}

}
