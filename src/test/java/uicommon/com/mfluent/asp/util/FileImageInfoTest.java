/*
 * Checks FileImageInfo in three cases within one test. Built from an ImageInfo, it returns a
 * different, non-null object. Built from a serialized info file, it keeps returning the same
 * stored instance even after that file is deleted. Built from a file that does not exist, it
 * returns null.
 */
package uicommon.com.mfluent.asp.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bridatix.asp.common.media.thumbnails.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileImageInfoTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void copiesGivenInfoReadsStoredInfoOnceAndGivesNullForMissingFile() throws IOException {
        File image = mFolder.newFile("image");
        ImageInfo info = new ImageInfo();
        ImageInfo copy = new FileImageInfo(info, image).getImageInfo();
        assertNotNull(copy);
        assertNotSame(info, copy);

        File infoFile = mFolder.newFile("image.info");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(infoFile))) {
            out.writeObject(info);
        }
        FileImageInfo stored = new FileImageInfo(infoFile, image);
        ImageInfo read = stored.getImageInfo();
        assertNotNull(read);
        // The file is deleted before the second call, so that call cannot read it again.
        // assertSame then requires exactly the instance returned by the first read.
        assertTrue(infoFile.delete());
        assertSame(read, stored.getImageInfo());

        assertNull(new FileImageInfo(new File(mFolder.getRoot(), "missing.info"), image).getImageInfo());
    }
}
