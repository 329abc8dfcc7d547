package de.dalvorio.mQuest.mese.types;

/**
 * Helpers for the names of media files.
 */
public class MediaType {

    /**
     * @return the name up to its last '.', or the whole name if it has no extension
     */
    public static String getFileNameWithoutExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * @return the part of the name after its last '.', or "" if it has no extension
     */
    public static String getExtensionOfFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
