/*
 * Builds small zip archives in a temporary folder and checks what extractTo writes. The tests
 * cover which entries a prefix selects, how the fourth flag turns the prefix into an exact name,
 * and how the fifth drops the leading assets/. They also check that an entry climbing out of the
 * destination fails with nothing written.
 */
package com.cysavia.bacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry's content is its own name, so reading a file back shows which entry landed there.
     * A name ending in / counts as a directory entry for ZipEntry.isDirectory.
     */
    private String zip(String... names) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        return file.getPath();
    }

    private static String read(File dest, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dest, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void extractsTheSelectedEntries() throws IOException {
        String zip = zip("assets/a.png", "assets/sub/", "assets/sub/b.png", "other/c.png");
        File dest = tmp.newFolder();

        // With the fourth flag true, assets/ matches every entry under it, including the nested
        // one, and other/ is skipped.
        Zip.instance().extractTo(zip, dest.getPath(), "assets/", true, false);

        assertEquals("assets/a.png", read(dest, "assets/a.png"));
        assertEquals("assets/sub/b.png", read(dest, "assets/sub/b.png"));
        assertFalse(new File(dest, "other").exists());
    }

    @Test
    public void anExactPrefixTakesOneEntryAndStripArchivePrefixDropsAssets() throws IOException {
        String zip = zip("assets/a.png", "assets/a.png.bak", "assets/img/b.png");
        File exact = tmp.newFolder();
        File stripped = tmp.newFolder();

        // With the fourth flag false, assets/a.png is matched only as the whole name, so
        // assets/a.png.bak stays out.
        Zip.instance().extractTo(zip, exact.getPath(), "assets/a.png", false, false);
        Zip.instance().extractTo(zip, stripped.getPath(), "assets/img/", true, true);

        assertEquals("assets/a.png", read(exact, "assets/a.png"));
        assertFalse(new File(exact, "assets/a.png.bak").exists());
        // Only assets/ is removed, not the whole given prefix. So assets/img/b.png lands at
        // img/b.png, and img is the only top-level item.
        assertEquals("assets/img/b.png", read(stripped, "img/b.png"));
        assertEquals(1, stripped.list().length);
    }

    @Test
    public void anEntryOutsideTheDestinationIsRefused() throws IOException {
        String zip = zip("assets/../../x");
        // out does not exist yet. Resolved under it, assets/../../x lands at x beside out, outside
        // the destination.
        File dest = new File(tmp.newFolder(), "out");

        try {
            Zip.instance().extractTo(zip, dest.getPath(), "assets/", true, false);
            fail();
        } catch (IOException e) {
            // The exception message names the refused entry.
            assertTrue(e.getMessage().contains("assets/../../x"));
        }
        assertFalse(new File(dest.getParentFile().getParentFile(), "x").exists());
        assertFalse(new File(dest.getParentFile(), "x").exists());
    }
}
