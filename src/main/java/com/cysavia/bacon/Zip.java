/*
 * Extracts selected entries of a zip archive into a destination folder, streaming each entry
 * through one buffer. extractTo picks entries by exact name or, when recursive, by leading prefix.
 * It can cut a leading part off each name. It then checks with isWithin that the resolved target
 * stays inside the destination before it creates directories and writes the file.
 */
package com.cysavia.bacon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {

    /**
     * Returns a fresh instance on each call; the class holds no fields, so any instance behaves
     * the same.
     */
    public static Zip instance() {
        return new Zip();
    }

    public void extractTo(String zipFilepath, String destinationFolder, String prefix, boolean recursive, boolean stripArchivePrefix)
            throws IOException {

        File destFile = new File(destinationFolder);
        ZipInputStream zipIs = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilepath)));

        OutputStream os;
        try {
            ZipEntry zentry;
            byte[] buffer = new byte[8192];
            while ((zentry = zipIs.getNextEntry()) != null) {
                String entryName = zentry.getName();

                // Example with prefix "assets/": the entry "assets/" itself is taken;
                // "assets/a/b.txt" is taken only when recursive is true; "lib/x.so" is skipped.
                boolean isRoot = entryName.equals(prefix);
                boolean isChildOfRoot = recursive && entryName.startsWith(prefix);
                boolean shouldExtract = isRoot || isChildOfRoot;

                if (!shouldExtract) {
                    continue;
                }

                if (stripArchivePrefix) {
                    // Drops as many leading characters as "assets/" has, whatever prefix was
                    // passed, so "assets/img/a.png" is written as "img/a.png".
                    entryName = entryName.substring("assets/".length());
                }

                File outFile = new File(destFile, entryName);
                if (!isWithin(destFile, outFile)) {
                    throw new IOException("Zip entry is outside of the destination folder: " + zentry.getName());
                }
                // Directory entries, and names that already exist as directories, are created as
                // they are; for a file only its parent folder is made.
                File outDir = zentry.isDirectory() || outFile.isDirectory() ? outFile : outFile.getParentFile();

                if (!outDir.isDirectory() && !outDir.mkdirs()) {
                    throw new FileNotFoundException("Failed to create directory: " + outDir);
                }
                // After the mkdirs above, directory entries exist as folders, so nothing is
                // written for them.
                if (!outFile.isDirectory()) {
                    os = new FileOutputStream(outFile);
                    try {
                        int read;
                        // read returns only bytes of the current entry and -1 at its end, so this
                        // loop stops at the entry boundary.
                        while ((read = zipIs.read(buffer)) > 0) {
                            os.write(buffer, 0, read);
                        }
                    } finally {
                        os.close();
                    }
                }
            }

        } finally {
            // we must always close the zip file.
            zipIs.close();
        }
    }

    private static boolean isWithin(File base, File file) throws IOException {
        // Canonical paths resolve ".." segments and links before comparing.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /data/out2 from passing as inside
        // /data/out.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(basePrefix);
    }

}
