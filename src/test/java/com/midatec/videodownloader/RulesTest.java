/*
 * Checks DownloadDialog.fileNameFromUrl on three URL shapes, and FileManager's moveFile and
 * deletePath on real files under the app's files directory. write creates any missing parent
 * folders and stores the text as UTF-8.
 */
package com.midatec.videodownloader;

import static com.midatec.videodownloader.TestSupport.app;
import static org.junit.Assert.*;

import app.ads.FileManager;
import app.downloads.DownloadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fileNameComesFromTheLastPathSegment() {
        // The query is cut off and "%20" comes out as "20". A path ending in a slash yields a
        // generated name of digits followed by "_vid.mp4".
        assertEquals("a20b.mp4", DownloadDialog.fileNameFromUrl("http://h/clips/a%20b.mp4?t=5"));
        assertEquals("v.mp4", DownloadDialog.fileNameFromUrl("http://h/v.mp4"));
        assertTrue(DownloadDialog.fileNameFromUrl("http://h/clips/?x=1").matches("\\d+_vid\\.mp4"));
    }

    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void fileManagerMovesAndDeletesTrees() throws IOException {
        File base = app().getFilesDir();
        File source = write(new File(base, "in/clip.mp4"), "video");
        File target = new File(base, "out/clip.mp4");
        // The destination's parent folder has to exist before the move.
        target.getParentFile().mkdirs();
        FileManager manager = new FileManager();
        assertTrue(manager.moveFile(source, target));
        assertFalse(source.exists());
        assertEquals("video", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        // when the rename fails, the copy goes to dest itself, never to the source's name beside it
        File other = write(new File(base, "in/other.mp4"), "other");
        File taken = new File(base, "out/taken.mp4");
        // A directory already sitting at the destination makes the move fail and leaves the source
        // in place.
        taken.mkdirs();
        assertFalse(manager.moveFile(other, taken));
        assertTrue(other.exists());
        assertFalse(new File(base, "out/other.mp4").exists());

        write(new File(base, "tree/a/b/c.mp4"), "c");
        write(new File(base, "tree/d.mp4"), "d");
        // deletePath returns 0 after removing a nested tree, and -1 once the path no longer
        // exists.
        assertEquals(0, manager.deletePath(new File(base, "tree").getPath()));
        assertFalse(new File(base, "tree").exists());
        assertEquals(-1, manager.deletePath(new File(base, "tree").getPath()));
    }
}
