/*
 * Checks how SamsungDriveContext.sanitizeFileName makes names the drive accepts: each reserved
 * character becomes a tilde, spaces at either end and trailing dots are dropped, and a bare
 * reserved device name gets a tilde appended.
 */
package com.bridatix.cloud.samsungdrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SamsungDriveContextTest {

    private final SamsungDriveContext context = new SamsungDriveContext();

    @Test
    public void reservedCharactersBecomeTildesAndTrailingDotsGo() {
        for (char reserved : "/\\<>:\"*?|".toCharArray()) {
            assertEquals("a~b.txt", context.sanitizeFileName("a" + reserved + "b.txt"));
        }
        // The space at each end and the three trailing dots all go, leaving "name".
        assertEquals("name", context.sanitizeFileName(" name... "));
        // A name of only dots would be empty once they go, so it comes back as a single tilde.
        assertEquals("~", context.sanitizeFileName("..."));
        assertEquals("plain.txt", context.sanitizeFileName("plain.txt"));
        assertNull(context.sanitizeFileName(null));
    }

    @Test
    public void reservedDeviceNamesGetATildeOnlyWhenTheyAreTheWholeName() {
        List<String> devices = new ArrayList<>(Arrays.asList("AUX", "CON", "NUL", "PRN"));
        for (int i = 0; i <= 9; i++) {
            devices.add("COM" + i);
            devices.add("LPT" + i);
        }
        for (String device : devices) {
            assertEquals(device + "~", context.sanitizeFileName(device));
        }
        assertEquals("CON.txt", context.sanitizeFileName("CON.txt"));
        // The match is case-sensitive and whole-name only: lowercase "con" and "CON.txt" pass
        // unchanged.
        assertEquals("con", context.sanitizeFileName("con"));
    }
}
