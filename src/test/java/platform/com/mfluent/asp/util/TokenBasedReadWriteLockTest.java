package platform.com.mfluent.asp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenBasedReadWriteLockTest {

    @Test
    public void theWriterReentersAndKeepsOtherThreadsOutUntilItsLastToken() throws Exception {
        TokenBasedReadWriteLock<Long> lock = new TokenBasedReadWriteLock<Long>() {
            private long mLast;

            @Override
            protected Long generateNextToken() {
                return ++mLast;
            }
        };
        Long write = lock.writeLock();
        Long again = lock.writeLock();
        Long read = lock.readLock();
        Thread reader = new Thread(() -> lock.readUnlock(lock.readLock()));
        reader.start();

        assertTrue(lock.readUnlock(read));
        assertTrue(lock.writeUnlock(again));
        reader.join(200);
        assertTrue(reader.isAlive());
        assertFalse(lock.writeUnlock(again));
        assertTrue(lock.writeUnlock(write));
        reader.join(5000);
        assertFalse(reader.isAlive());
    }
}
