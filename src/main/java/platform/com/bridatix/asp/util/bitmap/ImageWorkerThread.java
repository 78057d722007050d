/*
 * Runs as a daemon worker that repeatedly blocks on the shared ImageWorkerQueue for the next task
 * and runs it on this thread, so several such threads can drain one queue.
 */
package platform.com.bridatix.asp.util.bitmap;

import com.bridatix.log.Log;

import platform.com.bridatix.asp.util.bitmap.ImageWorker.LoadTask;

public class ImageWorkerThread extends Thread {

    private final ImageWorkerQueue mQueue;
    
    /**
     * A 16 KB array allocated per thread and exposed publicly; this class never reads it.
     */
    public final byte[] buffer;

    /**
     * Kept in a field so the error log in run can name the task that failed.
     */
    private LoadTask mTask;

    public ImageWorkerThread(ImageWorkerQueue queue) {
        mQueue = queue;
        setDaemon(true);
        buffer = new byte[16 * 1024];
    }

    @Override
    public void run() {
        while (true) {
            try {
                mTask = mQueue.get();
                mTask.run();
            } catch (InterruptedException ex) {
                // clear the interrupt flag and keep serving tasks
                interrupted();
            } catch (Throwable ex) {
                // a failing task must not stop the worker
                Log.e(this, "Load task " + mTask + " failed: " + ex);
            }
            // Cleared after each task so the finished task is not held while waiting in get.
            mTask = null;
        }
    }
}
