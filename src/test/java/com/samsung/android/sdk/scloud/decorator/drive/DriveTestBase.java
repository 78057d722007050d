/*
 * Shared setup for the drive tests. Before each test it builds a SamsungCloudDrive for app "app1"
 * with token1/user1 and fetches the DriveStub area of the same cloud rule, so subclasses can both
 * call drive and tune stub. Helpers write local files into the temporary folder, upload them into
 * a drive folder, read files back as UTF-8 and turn a listing into a list of names.
 */
package com.samsung.android.sdk.scloud.decorator.drive;

import android.content.Context;

import com.samsung.android.sdk.scloud.client.ApiClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudStubRule;
import cloudstub.DriveStub;

/**
 * A drive built against the stand-in for user1, a local folder for files, and small helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DriveTestBase {

    @Rule
    public final CloudStubRule cloud = new CloudStubRule();
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Files here is the drive package's class, not java.nio.file.Files, which is why the helpers
     * below spell that one out in full.
     */
    protected final DriveFile root = Files.getRootFolder();
    protected SamsungCloudDrive drive;
    protected DriveStub stub;

    @Before
    public void buildDrive() throws Exception {
        drive = new SamsungCloudDrive(context, "app1", "App", "US", apiClient("token1", "user1"));
        // Taken from the same rule the drive talks to, so settings such as pageSize apply to the
        // drive's requests.
        stub = cloud.area(DriveStub.class);
    }

    protected static ApiClient apiClient(String accessToken, String uid) {
        ApiClient apiClient = new ApiClient();
        apiClient.accessToken = accessToken;
        apiClient.uid = uid;
        return apiClient;
    }

    /** A local file of that name holding text. */
    protected File local(String name, String text) throws IOException {
        // Written into the temporary folder's root, so a second call with the same name overwrites
        // the first file.
        File file = new File(temp.getRoot(), name);
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected DriveFile upload(DriveFile folder, String name, String text) throws Exception {
        // Uploads from the local path and returns the DriveFile the drive answers for it.
        return drive.files.upload(folder, local(name, text).getPath());
    }

    protected static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    protected static List<String> names(DriveFileList list) {
        List<String> names = new ArrayList<>();
        for (DriveFile file : list.getItems()) {
            // Names are kept in the order of getItems, and the tests compare them against exact
            // lists.
            names.add(file.name);
        }
        return names;
    }
}
