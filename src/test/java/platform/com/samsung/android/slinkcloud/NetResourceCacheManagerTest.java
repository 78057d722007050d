package platform.com.samsung.android.slinkcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetResourceCacheManagerTest {

    private static ByteArrayOutputStream bytes(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
        return out;
    }

    @Test
    public void savesFindsLoadsAndDeletesPerKey() throws Exception {
        NetResourceCacheManager cache = NetResourceCacheManager.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(cache.saveCache("content://a", "p1", 1, 100L, bytes("first"), "text/plain"));
        assertTrue(cache.saveCache("content://a", "p2", 2, 200L, bytes("second"), "text/plain"));
        assertTrue(cache.checkExist("content://a", "p1", 1));
        assertTrue(cache.checkExist("content://a", "p2", 2));
        assertFalse(cache.checkExist("content://a", "p1", 2));

        ByteArrayOutputStream first = new ByteArrayOutputStream();
        assertEquals(100L, cache.loadCache("content://a", "p1", 1, first));
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), first.toByteArray());
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        assertEquals(200L, cache.loadCache("content://a", "p2", 2, second));
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), second.toByteArray());

        cache.deleteCache("content://a", "p1", 1);
        assertFalse(cache.checkExist("content://a", "p1", 1));
        assertEquals(-1L, cache.loadCache("content://a", "p1", 1, new ByteArrayOutputStream()));
        assertTrue(cache.checkExist("content://a", "p2", 2));

        // Saving again under one key replaces its file instead of leaving the old one behind.
        File dir = RuntimeEnvironment.getApplication().getDir("netres_cache", Context.MODE_PRIVATE);
        int files = dir.list().length;
        assertTrue(cache.saveCache("content://b", null, 3, 1L, bytes("old"), "text/plain"));
        assertTrue(cache.saveCache("content://b", null, 3, 2L, bytes("new"), "text/plain"));
        assertEquals(files + 1, dir.list().length);

        // A save within 12 hours of the last trim keeps that trim's time, so the next trim is due
        // 12 hours after it rather than after the latest save.
        NetResourceCacheManager fresh = new NetResourceCacheManager(RuntimeEnvironment.getApplication());
        Field lastTrim = NetResourceCacheManager.class.getDeclaredField("nLastChangeTime");
        lastTrim.setAccessible(true);
        long elevenHoursAgo = System.currentTimeMillis() - 11 * 60 * 60 * 1000L;
        lastTrim.setLong(fresh, elevenHoursAgo);
        assertTrue(fresh.saveCache("content://c", null, 4, 1L, bytes("c"), "text/plain"));
        assertEquals(elevenHoursAgo, lastTrim.getLong(fresh));
    }
}
