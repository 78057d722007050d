package platform.com.mfluent.asp.util;

import java.util.HashSet;
import java.util.Set;

/**
 * A read/write lock whose holds are released by the token that taking them returned, so a hold may be released on
 * another thread. Readers share the lock; a writer holds it alone. The thread that holds the write lock may take the
 * write lock and read locks again (a batch of writes re-enters the single operations).
 */
public abstract class TokenBasedReadWriteLock<T> {

    private final Set<T> mReadTokens = new HashSet<T>();

    private final Set<T> mWriteTokens = new HashSet<T>();

    private Thread mWriter;

    protected abstract T generateNextToken();

    public synchronized T readLock() {
        while (mWriter != null && mWriter != Thread.currentThread()) {
            waitUninterruptibly();
        }
        final T token = generateNextToken();
        mReadTokens.add(token);
        return token;
    }

    public synchronized boolean readUnlock(final T token) {
        final boolean released = mReadTokens.remove(token);
        if (released) {
            notifyAll();
        }
        return released;
    }

    public synchronized T writeLock() {
        final Thread current = Thread.currentThread();
        if (mWriter != current) {
            while (mWriter != null || !mReadTokens.isEmpty()) {
                waitUninterruptibly();
            }
            mWriter = current;
        }
        final T token = generateNextToken();
        mWriteTokens.add(token);
        return token;
    }

    public synchronized boolean writeUnlock(final T token) {
        final boolean released = mWriteTokens.remove(token);
        if (released && mWriteTokens.isEmpty()) {
            mWriter = null;
            notifyAll();
        }
        return released;
    }

    private void waitUninterruptibly() {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
