package de.dalvorio.mQuest.media;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names of media-response files: {@code <qning>-<var>-<resultId>[!][+<index>].<ext>}. The "!"
 * marks a result id that the client generated; the server's id replaces it after the upload.
 * The index is left out when it is 0.
 */
public class MediaControl {

  /** the part of a file name after "<qning>-": var, result id, client marker, index, extension */
  private static final Pattern RESPONSE_NAME = Pattern.compile("([^-]+)-(\\d+)(!?)(?:\\+(\\d+))?(?:\\.[^.]*)?");

  /**
   * @return the file extensions that the media type allows, the first one being the default;
   *         null for a type without a fixed extension
   */
  private static String[] getExtensions(int mediaType) {
    switch (mediaType) {
      case 12:
        return new String[] {"wav", "3gp", "mp3"};
      case 13:
        return new String[] {"jpg", "png"};
      case 14:
        return new String[] {"mp4", "3gp"};
      case 18:
        return new String[] {"txt"};
      default:
        return null;
    }
  }

  private static String getBaseName(String qning, String var, long resultId, boolean clientId, long index) {
    return qning + "-" + var + "-" + resultId + (clientId ? "!" : "") + (index != 0 ? "+" + index : "");
  }

  /**
   * @param extNr which of the allowed extensions of the media type the name gets (0 = default)
   * @return the file name of the media response (no path)
   */
  public static String getMediaResponseFilename(String qning, String var, long resultId, boolean clientId, int mediaType, int extNr, long index) {
    String name = getBaseName(qning, var, resultId, clientId, index);
    String[] extensions = getExtensions(mediaType);
    if (extensions == null) {
      return name;
    }
    return name + "." + extensions[(extNr >= 0 && extNr < extensions.length) ? extNr : 0];
  }

  public static String getMediaResponseFilename(String qning, String var, long resultId, boolean clientId, int mediaType, int extNr) {
    return getMediaResponseFilename(qning, var, resultId, clientId, mediaType, extNr, 0);
  }

  /**
   * @return the media response file in the directory with any extension that the media type
   *         allows (a type without fixed extensions: any extension), or null if there is none
   */
  public static File getMultiFormatMediaFile(String dir, String qning, String var, long resultId, boolean clientId, int mediaType, long index) {
    if (dir == null) {
      return null;
    }
    String name = getBaseName(qning, var, resultId, clientId, index);
    String[] extensions = getExtensions(mediaType);
    if (extensions != null) {
      for (int i = 0; i < extensions.length; i++) {
        File file = new File(dir, name + "." + extensions[i]);
        if (file.isFile()) {
          return file;
        }
      }
      return null;
    }
    String[] fileNames = new File(dir).list();
    if (fileNames != null) {
      for (int i = 0; i < fileNames.length; i++) {
        if (fileNames[i].startsWith(name + ".") && fileNames[i].indexOf('.', name.length() + 1) < 0
            && new File(dir, fileNames[i]).isFile()) {
          return new File(dir, fileNames[i]);
        }
      }
    }
    return null;
  }

  /**
   * @return true if the file is a media response of exactly this questionnaire (not of a
   *         questionnaire whose name starts with it, like "TestQn-001" for "TestQn")
   */
  public static boolean isMediaFileMemberOfQning(String fileName, String qning) {
    return parse(fileName, qning) != null;
  }

  /**
   * @return true if the file name carries a client-generated result id ("!")
   */
  public static boolean hasMediaFileNameClientID(String fileName) {
    return fileName.indexOf('!') >= 0;
  }

  /**
   * @return the index of the media file ("+<index>" before the extension), 0 if it has none
   */
  public static Long extractIndex(String fileName) {
    Matcher m = Pattern.compile("\\+(\\d+)(?:\\.[^.+]*)?$").matcher(fileName);
    return Long.valueOf(m.find() ? Long.parseLong(m.group(1)) : 0);
  }

  /**
   * @return the variable name of a media file of the questionnaire
   */
  public static String extractVarname(String qning, String fileName) {
    int start = qning.length() + 1;
    return fileName.substring(start, fileName.indexOf('-', start));
  }

  /**
   * @return the indexes (Long, ascending) of the media files of the variable and result id in the
   *         directory, client-generated or not
   */
  public static List getAllMediaFileIndexes(String dir, String qning, String var, int resultId) {
    List indexes = new ArrayList();
    String[] fileNames = dir == null ? null : new File(dir).list();
    if (fileNames != null) {
      for (int i = 0; i < fileNames.length; i++) {
        Matcher m = parse(fileNames[i], qning);
        if (m != null && m.group(1).equals(var) && Long.parseLong(m.group(2)) == resultId) {
          Long index = Long.valueOf(m.group(4) == null ? 0 : Long.parseLong(m.group(4)));
          if (!indexes.contains(index)) {
            indexes.add(index);
          }
        }
      }
    }
    Collections.sort(indexes);
    return indexes;
  }

  private static Matcher parse(String fileName, String qning) {
    if (fileName == null || qning == null || !fileName.startsWith(qning + "-")) {
      return null;
    }
    Matcher m = RESPONSE_NAME.matcher(fileName.substring(qning.length() + 1));
    return m.matches() ? m : null;
  }
}
