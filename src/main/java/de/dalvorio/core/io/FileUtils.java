package de.dalvorio.core.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * File helpers of mQuest.
 */
public class FileUtils {

    /**
     * @return true if the directory (or file) exists and may be written
     */
    public static boolean canWrite(File file) {
        return file != null && file.exists() && file.canWrite();
    }

    /**
     * Builds a file name that no file in the directory has yet: prefix, a time stamp, a counter if
     * that name is taken already, and the suffix.
     *
     * @param prefix    start of the name
     * @param suffix    end of the name (e.g. ".BAK"), may be empty
     * @param directory the directory of the file; "" for none
     * @param relative  true returns the name with a leading file separator, to be appended to the
     *                  directory's path; false returns the path of the file in the directory
     */
    public static String getUniqueFilename(String prefix, String suffix, String directory, boolean relative) {
        String base = prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String name = base + suffix;
        if (directory != null && directory.length() > 0) {
            for (int i = 1; new File(directory, name).exists(); i++) {
                name = base + "_" + i + suffix;
            }
        }
        if (relative || directory == null || directory.length() == 0) {
            return File.separator + name;
        }
        return new File(directory, name).getPath();
    }

    /**
     * @return the CRC32 of the file's content, the hash of an attachment on the device and on the
     *         server
     */
    public static long crc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(file.toPath()));
        return crc.getValue();
    }

    /**
     * Deletes the directory with everything in it.
     *
     * @throws IOException if a file or directory could not be deleted
     */
    public static void deleteDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else if (!files[i].delete()) {
                    throw new IOException("Could not delete " + files[i]);
                }
            }
        }
        if (directory.exists() && !directory.delete()) {
            throw new IOException("Could not delete " + directory);
        }
    }
}
