package platform.com.bridatix.asp.util.bitmap;

/**
 * Loads images off the caller's thread: callers subclass {@link LoadTask} and hand the tasks to an
 * {@link ImageWorkerQueue} served by {@link ImageWorkerThread}s.
 */
public class ImageWorker {

    /**
     * One image load. Two tasks of the same class for an equal key are the same task, so putting a
     * new one for a queued key moves or replaces the queued one, and remove finds it.
     */
    public abstract static class LoadTask implements Runnable {
        private final Object mKey;
        private int mPriority;

        protected LoadTask(Object key) {
            mKey = key;
        }

        public void setPriority(int priority) {
            mPriority = priority;
        }

        @Override
        public boolean equals(Object o) {
            return o != null && o.getClass() == getClass() && mKey.equals(((LoadTask) o).mKey);
        }

        @Override
        public int hashCode() {
            return mKey.hashCode();
        }
    }
}
