package de.dalvorio.core.io;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File system helpers.
 */
public class FileUtils {

    /**
     * Builds a file name that does not exist yet: prefix, the current time "yyyyMMdd_HHmmss" if
     * withTimestamp, suffix. If directory is not empty the result is the path in that directory;
     * while such a file exists, "_1", "_2", … is put before the suffix.
     */
    public static String getUniqueFilename(String prefix, String suffix, String directory, boolean withTimestamp) {
        String name = (prefix == null ? "" : prefix);
        if (withTimestamp) {
            name = name + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        }
        String ending = (suffix == null ? "" : suffix);
        boolean inDirectory = directory != null && directory.length() > 0;
        String candidate = name + ending;
        for (int i = 1; inDirectory && new File(directory, candidate).exists(); i++) {
            candidate = name + "_" + i + ending;
        }
        return inDirectory ? new File(directory, candidate).getPath() : candidate;
    }

    /** Deletes the directory with everything in it. */
    public static void deleteDirectory(File directory) throws IOException {
        File[] children = directory.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteDirectory(children[i]);
                } else if (!children[i].delete()) {
                    throw new IOException("Could not delete " + children[i]);
                }
            }
        }
        if (directory.exists() && !directory.delete()) {
            throw new IOException("Could not delete " + directory);
        }
    }

    /** @return true if the file or directory exists and can be written */
    public static boolean canWrite(File file) {
        return file.exists() && file.canWrite();
    }
}
