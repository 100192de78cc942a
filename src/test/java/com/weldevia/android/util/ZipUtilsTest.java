package com.weldevia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldevia.android.BackendTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The archive the log upload sends: a folder goes in with its subfolders and comes out whole.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest extends BackendTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aFolderKeepsItsSubfoldersAndAFailedArchiveIsNotReturned() throws Exception {
        File logs = temp.newFolder("keylog");
        Files.write(new File(logs, "weldevia.log").toPath(), "new".getBytes(StandardCharsets.UTF_8));
        File old = new File(logs, "old");
        assertTrue(old.mkdir());
        Files.write(new File(old, "weldevia.log").toPath(), "old".getBytes(StandardCharsets.UTF_8));

        File zip = ZipUtils.compressFile(logs.getPath(), new File(temp.getRoot(), "keyLog.zip").getPath());
        File out = temp.newFolder("out");
        assertTrue(ZipUtils.unzipFile(zip, out));
        assertEquals("new", new String(Files.readAllBytes(new File(out, "keylog/weldevia.log").toPath()), StandardCharsets.UTF_8));
        assertEquals("old", new String(Files.readAllBytes(new File(out, "keylog/old/weldevia.log").toPath()), StandardCharsets.UTF_8));

        assertFalse(ZipUtils.compressFile(new File(temp.getRoot(), "missing").getPath(), zip.getPath()).exists());
    }
}
