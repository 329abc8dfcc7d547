package de.dalvorio.mQuest.adaptor;

import de.dalvorio.core.io.FileUtils;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.persist.MediaData;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Media-environment-specific implementations for the platform PocketPC
 * with Java.
 *  
 */
public class MediaEnvAdaptorPjImpl implements MediaEnvAdaptorInterface {

  static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.custom.MediaEnvAdapterPjImpl");

  // Name of Config-File
  private static final String AUDIO_RECORDER_CONFIG_FILE = "\\mQuest\\conf\\audio.cfg";
  // config-file key
  private static final String CODEC_PROP_KEY = "codec";
  private static final String USE_RESCO_PROP_KEY = "useRescoAudioLib";
  private static final String QUALITY_PROP_KEY = "quality";
  private static final String BITRATE_PROP_KEY = "bitrate";
  private static final String SAMPLERATE_PROP_KEY = "samplerate";
  // config-default
  private static final String DEFAULT_CODEC = "mp3";
  private static final String DEFAULT_BITRATE = "16";
  private static final String DEFAULT_QUALITY = "0";
  private static final String DEFAULT_SAMPLERATE = "11025";

  /**
   * Used to indicate media data that are identical to data sampled from an external
   * (possibly slow) data access point (e.g. a server). 
   */
  public static final String MEDIA_DIR_SYNCHRONIZED_APPENDIX = "synchronized";

  /**
   * the name of the Windows Media Player -> used for termination after finish of video playback
   */
  private static final String WINDOWS_MEDIA_TITLE = "Windows Media";
  /**
   * the name of the Image Viewer -> used for termination after finish of picture playback
   */
  private static final String WINDOWS_IMAGE_VIEWER_TITLE = "Bilder & Videos";

  /**
   * stores the AudioParameter of the RESCO-Librariy
   */
  private CompressedAudioParameters params = new CompressedAudioParameters();
 
  /**
   * stores identifiers for propcesses and their representing processID
   */
  private Hashtable processIds = new Hashtable();
   
  /**
   * saves the state of the backgroundRecording (boolean-value to indicate if a
   * background process is running)
   */
  private boolean backgroundRecordingRunning = false;
  
  /**
   * Adapter to the devices specific functions
   */
  private IMediaDeviceSpecificInterface mediaDeviceSpecific = AbstractEnvAdaptorFactory.getMediaDeviceSpecificAdapter(); 

  public void cleanMediaDevice(int mediaType) {
    // Only audio (12) has a device to set up or release.
    if (12 == mediaType) {
      this.mediaDeviceSpecific.cleanAudioRecorder();
    }
  }

  public void initMediaDevice(int mediaType) {
    if (12 == mediaType) {
      this.mediaDeviceSpecific.initAudioRecorder();
    }
  }

  public void initAudioParameters() {
    // Resco settings are read only when useRescoAudioLib is "true". Otherwise params keeps its
    // previous value, which is initially the default-constructed parameters. A non-numeric
    // quality, bitrate or samplerate makes Integer.valueOf throw out of this method.
    if (Boolean.valueOf(this.getStringValue(USE_RESCO_PROP_KEY, "false")).booleanValue()) {
      String codec = this.getStringValue(CODEC_PROP_KEY, DEFAULT_CODEC);
      int quality = Integer.valueOf(this.getStringValue(QUALITY_PROP_KEY, DEFAULT_QUALITY)).intValue();
      int bitrate = Integer.valueOf(this.getStringValue(BITRATE_PROP_KEY, DEFAULT_BITRATE)).intValue();
      int samplerate = Integer.valueOf(this.getStringValue(SAMPLERATE_PROP_KEY, DEFAULT_SAMPLERATE)).intValue();
      params = new CompressedAudioParameters(true, codec, quality, bitrate, samplerate);
    }
  }

  /**
   * returns current AudioParameter (settings for compressed audio recording)
   * from the Resco Audio Library
   * 
   * @return current audio parameters
   */
  public CompressedAudioParameters getAudioParameters() {
    // This is the live instance, which initAudioParameters replaces, not a copy.
    return this.params;
  }

  public void cleanAudioRecorder() {
    this.mediaDeviceSpecific.closeAudioRecorder();
  }
  
  public void initAudioRecorder() {
    // Store Recording in a temp-File in the media storage
    String tempFileName = getMediaStorage() + File.separator + "temp.wav";    
    // The recorder is set up to write into temp.wav inside the media storage.
    this.mediaDeviceSpecific.initializeAudioRecorder(this.params, tempFileName);  // parameter hard coded
  }
  
  
  /**
   * Checks whether the media type is supported in the current environment.
   * Media types: 12 audio, 13 picture, 14 video, 18 notepad.
   */
  public boolean isMediaTypeSupported(int mediaType) {
    // Supported only for the listed types and environments. Type 21 is supported everywhere, and
    // any unlisted type is unsupported.
    boolean supported = false;
    int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
    switch(mediaType) {
    case 12:
      if((environment == 1) || (environment == 7))
        supported = true;
      break;
    case 14:
      if((environment == 1) || (environment == 7))
        supported = true;
      break;
    case 13:
      if((environment == 1) || (environment == 7))
        supported = true;
      break;
    case 18:
      if((environment == 1) || (environment == 7) || (environment == 2)
          || (environment == 9)) {
        supported = true;
      }
      break;
    case 21:
      supported = true;
      break;
    case 29:
      if(environment == 7) {
        supported = true;
      }
      break;
    case 30:
      if(environment == 7) {
        supported = true;
      }
      break;
    case 33:      
      if((environment == 1) || (environment == 7)) {
        supported = true;
      }
      break;
    }
    return supported;
  }
  
  public void recordMedia(String qningName, String varName, int recordResultID, int mediaType, int maxDuration,long index) throws MediaException {

    String mediaStorage = this.getMediaStorage();
    boolean mediumFound = false;

    // Audio, picture and video recording only runs in environments 1 and 7. Storage must be set
    // (else exception 5) and writable (else exception 6).
    if((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 1) || (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7)) {
      
      if(mediaStorage == null)
        throw new MediaException(MEDIA_STORAGE_MEMORY_CARD_NOT_INSERTED);
      if(!FileUtils.canWrite(new File(mediaStorage)))
        throw new MediaException(MEDIA_STORAGE_MEMORY_CARD_WRITE_PROTECTED);
      // From here on, any media type counts as found in these environments. A type outside 12, 13,
      // 14 and 18 returns without error.
      mediumFound = true;

      switch(mediaType) {
        case 12: {
          // Do audio stuff (resco or MS-Audio library)
          String mediaFile = mediaStorage + File.separator + getPossibleMediaFileName(qningName, varName, recordResultID, true, mediaType, 0, index);
          int ret;
          // cut off the old file-extension without the dot if media-type requires to support more different file-extensions
          mediaFile = mediaFile.substring(0,mediaFile.lastIndexOf(".")+1);

          if(this.params.isUseResco()) {
            // Allow only one audio-file with different extensions per questionnaire-Varname-resultID
            boolean deleted = this.deleteMediaDataFile(qningName, varName, recordResultID, true, mediaType, false, index);
            if (!deleted) {
              throw new MediaException(MEDIA_COULD_NOT_BE_DELETED);
            }              
            mediaFile = mediaFile + this.params.getCodec();
            // Store Recording in a temp-File in the media storage
            String tempFileName = getMediaStorage() + File.separator + "temp.wav";
            ret = this.mediaDeviceSpecific.recordCompressedAudio(mediaFile, tempFileName, maxDuration);
          } else {
            if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7) {
              mediaFile = mediaFile +"3gp";
            }
            else {
              mediaFile = mediaFile +"wav";
            }
            ret = this.mediaDeviceSpecific.recordAudio(mediaFile, maxDuration);
          }
          // A non-zero device return code is passed on unchanged as the exception code.
          if(ret != 0)
            throw new MediaException(ret);
        } break;
        case 14: {
          
          // Picture and video recording need a WM5 device unless the environment is 7.
          if (!AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().isWM5Device() &&
              AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 7) {
            throw new MediaException(MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST);
          }
          
          String mediaFile = getPossibleMediaFileName(qningName, varName, recordResultID, true, mediaType, 0, index);
          int recordVideoRet = this.mediaDeviceSpecific.recordVideo(mediaStorage, mediaFile, maxDuration);
          // Only negative return values count as failure. Zero and positive values are accepted.
          if(recordVideoRet < 0){
            cat.error("record video returned with error code " + recordVideoRet );
            throw new MediaException(MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST);
          }          
        } break;
        case 13: {
          
          if (!AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().isWM5Device() &&
              AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 7) {
            throw new MediaException(MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST);
          }
          
          String mediaFile = getPossibleMediaFileName(qningName, varName, recordResultID, true, mediaType, 0, index);
          int recordPictureRet =this.mediaDeviceSpecific.recordPicture(mediaStorage, mediaFile);
          if(recordPictureRet < 0){
            cat.error("record picture returned with error code " + recordPictureRet);
            throw new MediaException(MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST);
          }         
        } break;
      }
    }
    // Open a Notepad application (Window-Text-Editor)
    if ((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 1) || (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 2)
        || (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 9)) {
      if(18 == mediaType) {
        String mediaFile = mediaStorage + File.separator + getPossibleMediaFileName(qningName, varName, recordResultID, true, mediaType, 0, index);
        this.mediaDeviceSpecific.initNotePad(mediaFile);
        mediumFound = true;
      }
    }
    if(!mediumFound)
      throw new MediaException(MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST);
  }

  public String getPossibleMediaFileName(String qningName, String varName, long recordResultID, boolean clientID, int mediaType, int extNr, long index)  {
	    return MediaControl.getMediaResponseFilename(qningName,varName,recordResultID,clientID,mediaType, extNr, index);
	  }
  /**
   * Get the path where media data are stored.
   * 
   * @return the directory where media data are stored
   */
  public String getMediaStorage() {
    return this.mediaDeviceSpecific.getMediaStorage();
  }
  

  public boolean deleteMediaDataFile(String qningName, String qnVarName, long resultID, boolean clientID, int mediaType, boolean backupFile, long index) {
    // 1. get media file
    String mediaDirName = getMediaStorage();
    if(mediaDirName != null) {
      File mediaDataFile = MediaControl.getMultiFormatMediaFile(mediaDirName, qningName, qnVarName, resultID, clientID, mediaType, index);    
      // 1.1 try to find a server side media-file in the synchronized directory
      if(!clientID && mediaDataFile == null) {
        mediaDataFile = MediaControl.getMultiFormatMediaFile(mediaDirName + File.separator + MEDIA_DIR_SYNCHRONIZED_APPENDIX, qningName, qnVarName, resultID, clientID, mediaType, index);    
      }
      
      // 2. delete or backup media file
      if(mediaDataFile != null) {
        // The mapping is removed before the file is touched, so it is gone even when delete or
        // rename then returns false.
        this.deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(mediaDataFile.getName()));
        //close a running video player before the video is deleted
        if(mediaType == 14) {
        	closeMediaDevice(VIDEO_PLAYER_DEVICE_PROCESS_ID);
        }
        //do the same thing for a picture viewer
        if(mediaType == 13) 
        	closeMediaDevice(PICTURE_PLAYER_DEVICE_PROCESS_ID);
          
        return (backupFile ? this.deleteAndBackupMediaFile(mediaDataFile) : mediaDataFile.delete());
      }
    }
    // media data was already deleted
    return true;
  }  
  
  /**
   * {@inheritDoc}
   */
  public void linkMediaToTask(String mediaFile, String taskId) {
    AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeMediaTaskMapping(mediaFile, taskId);
  }
  
  /**
   * {@inheritDoc}
   */
  public void deleteMediaToTaskMapping(String mediaFile){
    AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(mediaFile);
  }

  /**
   * This method backups a media-file by renaming the media file.
   * 
   * @param mediaDataFile represent the media file to backup
   * @return true if the file could be saved
   */
  private boolean deleteAndBackupMediaFile(File mediaDataFile) {
    String backupdir = getMediaStorage()+File.separator+"backup";
    File f = new File(backupdir);
    if (!f.exists()) {
      f.mkdir();
    }
    
    //the backup file gets renamed to .BAK...
    String backupFileName = FileUtils.getUniqueFilename(mediaDataFile.getName(), ".BAK", f.getAbsolutePath(), false);
    
    //the mapping of the file to a possible task is deleted
    this.deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(mediaDataFile.getName()));
    
    // This returns false if the rename into the backup directory fails. The task mapping has
    // already been removed at that point.
    return (mediaDataFile.renameTo(new File(backupFileName)));
  }  
  
  /**
   * Returns the File object to a media file.
   * The <strong>fileExtension</strong> has to be passed, so only one file with
   * exact this file-extension will be looked for.
   * 
   * @param mediaDir the base directory where the media files are located
   * @param qningName the questionnaire where the action is defined in
   * @param qnVarName the variable-name the action is defined at
   * @param resultID the action's result ID
   * @param clientID indicated whether the result ID is client side generated (true) or server side generated (false)
   * @param fileExtension the file extension
   * @param index the index of the media file (0 for none)
   * @return if the file object exists the corresponding file object, otherwise null
   */
  private File getSingleFormatMediaFile(String mediaDir, String qningName, String qnVarName, long resultID, boolean clientID, String fileExtension, long index) {
    String indicator = "";
    if (clientID) {
      indicator = "!";
    }
    
    // Name format is qning-var-resultID, then "!" for client IDs, then "+index" unless the index
    // is 0, then ".ext". For example, "Qn-v1-42!+2.txt".
    File mediaDataFile = new File(mediaDir, qningName + "-" + qnVarName + "-" + resultID + indicator + (index!=0 ? "+"+index : "") + "." + fileExtension);
    
    // A directory with a matching name yields null, like a missing file.
    if (mediaDataFile.exists() && mediaDataFile.isFile()) {
      return mediaDataFile;
    } else {
      return null;
    }
  }
  
  /**
   * Deletes all media data associated with the specified questionnaire.
   *  
   * @param qningName used for media datas identification
   * @return true if all associated media datas are successfully deleted, otherwise false
   */
  public boolean deleteAllMediaDataOfQning(String qningName) {
    boolean deletedAllSuccessful = true;
    //delete media-files in base directory
    int delcount = 0;
    try {
    
    String mediaDirName = this.getMediaStorage();
    if(mediaDirName != null) {
      File mediaDir = new File(mediaDirName);
      if((mediaDir.exists()) && (mediaDir.isDirectory())) {
        String[] mediaFiles = mediaDir.list();
        for(int i=0; i<mediaFiles.length; i++) {
          if(MediaControl.isMediaFileMemberOfQning(mediaFiles[i], qningName)) {
            File mediaDataFile = new File(mediaDir, mediaFiles[i]);
            if(mediaDataFile.exists() && mediaDataFile.isFile()) {
              if (!mediaDataFile.delete()) {
                deletedAllSuccessful = false;
              }
              else{
                this.deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(mediaDataFile.getName()));
                delcount++;
              }
            }
          }
        }
      }

      //delete media-files in directory 'synchronized'
      File mediaSyncedDir = new File(mediaDir, MEDIA_DIR_SYNCHRONIZED_APPENDIX);
      if((mediaSyncedDir.exists()) && (mediaSyncedDir.isDirectory())) {
        String[] mediaFiles = mediaSyncedDir.list();
        for(int i=0; i<mediaFiles.length; i++) {
          if(MediaControl.isMediaFileMemberOfQning(mediaFiles[i], qningName)) {
            File mediaDataFile = new File(mediaSyncedDir, mediaFiles[i]);
            if(mediaDataFile.exists() && mediaDataFile.isFile()) {
              if (!mediaDataFile.delete()) {
                deletedAllSuccessful = false;
              }
              else{
                this.deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(mediaDataFile.getName()));
                delcount++;
              }
            }
          }
        }
      }
    }
    }finally{
      // This sits in finally, so files deleted before an exception are still logged.
      if(delcount > 0){
        EventLog.log("Deleted "+delcount+" media-respones of questionnaire: "+qningName);
      }
    }
    return deletedAllSuccessful;
  }

  /**
   * Returns number of all media-files that exist for a corresponding questionnaire
   * and the list of the questionnaire results.
   * 
   * @param qningId the questionnaire ID which media files should be loaded
   * @param resultIDs list of questionnaire result-IDs which media files should be loaded
   * @param clientID indicates whether the result ID is a client side generated
   * result ID (true), or a server side generated result ID (false)
   * @return number of media-files that exist for a corresponding questionnaire
   * and the list of the questionnaire results
   */
  public int getMediaFileCount(String qningId, int[] resultIDs, boolean clientID) {
    int mediaCount = 0;
    // Null arguments give a count of 0.
    if((resultIDs == null) || (qningId == null)) {
      return mediaCount;
    }

    String mediaDirName = this.getMediaStorage();
    if(mediaDirName != null) {
      File mediaDir = new File(mediaDirName);
      if((mediaDir.exists()) && (mediaDir.isDirectory())) {
        String[] mediaFileNames = mediaDir.list();
        for(int i=0; i<mediaFileNames.length; i++) {
          if(!MediaControl.isMediaFileMemberOfQning(mediaFileNames[i], qningId)) {
            continue;
          }
          // A file counts only if its "!" marker matches the requested ID kind.
          if((clientID && !MediaControl.hasMediaFileNameClientID(mediaFileNames[i])) ||
             (!clientID && MediaControl.hasMediaFileNameClientID(mediaFileNames[i]))) {
            continue;
          }
          if(resultIDs != null) {
            // The result ID is taken from between the dash after the variable name and the "!"
            // (client IDs) or the first "." (server IDs). The search starts at qningId.length() +
            // 1 to skip the dash right after the questionnaire name. For example, with qningId
            // "Qn" and file "Qn-v1-42!.wav", the search from 3 finds "-" at 5, so fromIdx is 6 and
            // toIdx is 8, giving "42". A variable name containing "-" or a non-numeric ID makes
            // parseInt throw out of this method.
            int fromIdx = mediaFileNames[i].indexOf("-", qningId.length() + 1) + 1;
            int toIdx;
            if(clientID) {
              toIdx = mediaFileNames[i].indexOf("!", fromIdx);
            } else {
              toIdx = mediaFileNames[i].indexOf(".", fromIdx);
            }
            String id = mediaFileNames[i].substring(fromIdx, toIdx);
            int fileResultID = Integer.parseInt(id);
            for(int j=0; j<resultIDs.length; j++) {
              if(fileResultID == resultIDs[j]) {
                mediaCount++;
                break;
              }
            }
          } else {
            mediaCount++;
          }
        }
      }
    }
    return mediaCount;
  }
  
  /**
   * Deletes all media datas without client side generated ID in the
   * synchronized directory.
   *  
   * @return true if all associated media datas are successfully deleted, otherwise false
   */
  public boolean  deleteRenamedSynchronizedMediaDatas() {
    String mediaDirName = this.getMediaStorage();
    boolean deletedAllSuccessful = true;
    if(mediaDirName != null) {
      File mediaDir = new File(mediaDirName, MEDIA_DIR_SYNCHRONIZED_APPENDIX);
      if((mediaDir.exists()) && (mediaDir.isDirectory())) {
        String[] mediaFileNames = mediaDir.list();
        for(int i=0; i<mediaFileNames.length; i++) {
          // Every file without "!" is deleted, whatever questionnaire it belongs to.
          if(MediaControl.hasMediaFileNameClientID(mediaFileNames[i])) {
            continue;
          }
          File mediaDataFile = new File(mediaDir, mediaFileNames[i]);
          if(mediaDataFile.exists() && mediaDataFile.isFile()) {
            if (!mediaDataFile.delete()) {
              deletedAllSuccessful = false;
            } else {
              this.deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(mediaDataFile.getName()));
            }
          }
        } 
        // delete directory if it's empty
        String[] list = mediaDir.list();
        if (list == null || list.length == 0) {
          mediaDir.delete();
        }
      }
    }
    return deletedAllSuccessful;
  }  
  
  /**
   * Deletes all corresponding media datas to the specified questionnaire 
   * results.
   * 
   * @param questionnaire the ID of the questionnaire to delete the media datas from
   * @param resultIDs array of result IDs of corresponding media to delete
   * @param clientIDs true indicates that provided result IDs are client generated, otherwise false
   * @param backupFiles true indicates to backup deleted media files, otherwise false
   * @return true if all media data of corresponding results could be successfully deleted
   */
  public boolean deleteMediaDataOfCorespondingResult(final String questionnaire, final long[] resultIDs, final boolean clientIDs, boolean backupFiles) {
    boolean deleteSucceeded = true;

    String mediaDirName = this.getMediaStorage();
    if(mediaDirName != null) {
      
      int numberOfDeletedMediaData = 0;
      File mediaDir = new File(mediaDirName);
      FilenameFilter filter = new FilenameFilter() 
      {
        public boolean accept(File dir, String name)
        {
          return isMediaFileMemberOfQningResult(name, questionnaire, resultIDs, clientIDs);
        }
      };      
      // The filter already restricts the list to this questionnaire and these result IDs. A null
      // list, for example when there is no directory, deletes nothing and counts as success.
      String[] fileList = mediaDir.list(filter);
      
      if(fileList != null) {
        for(int i=0; i < fileList.length; i++) {
          File mediaDataFile = new File(mediaDirName, fileList[i]);
          // deleteAndBackupMediaFile removes the task mapping itself. Only the plain delete path
          // removes it here.
          if(backupFiles) {
            if (!deleteAndBackupMediaFile(mediaDataFile)) {
              deleteSucceeded = false;
            }
            else{
              numberOfDeletedMediaData++;
            }
          } 
          else if (!mediaDataFile.delete()) {
            deleteSucceeded = false;
          }
          else{  
            numberOfDeletedMediaData++;
            this.deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(mediaDataFile.getName()));
          }
        }  
      }
      if(numberOfDeletedMediaData>0){
        EventLog.log("Deleted "+numberOfDeletedMediaData+" media-respones of questionnaire: "+questionnaire);
      }
    }
    return deleteSucceeded;
  }
  
  /**
   * Checks if the specified file belongs to the questionnaire and one of the result ids.
   * 
   * @param fileName the filename to be get checked for belonging to the corresponding questionnaire and result ids
   * @param questionnaireId
   * @param resultIds the result ids the file may belong to
   * @param clientId true indicates to check for filenames that have been marked
   * with a "!" (meaning that this result-id is a client-generated id)
   * @return true if the file matches the questionnaire and one of the result ids
   */
  protected boolean isMediaFileMemberOfQningResult(String fileName, String questionnaireId, long[] resultIds, boolean clientId) {
    boolean result = false;

    if(MediaControl.isMediaFileMemberOfQning(fileName, questionnaireId)) {
      // For client IDs the ID runs from the last "-" to the last "!". For example,
      // "Qn-v1-42!+2.jpg" gives "42". For server IDs it ends at the first "+" after that dash, or
      // else at the last ".". For example, "Qn-v1-42+2.jpg" and "Qn-v1-42.jpg" both give "42".
      int fromIdx = fileName.lastIndexOf("-");
      int toIdx = fileName.lastIndexOf("!");
      if(!clientId) {
        toIdx = fileName.indexOf("+", fromIdx);
        if(toIdx<0) {
          toIdx = fileName.lastIndexOf(".");
        }
      }
      // A client lookup on a name without "!" leaves toIdx at -1, so the file does not match.
      if(toIdx>-1) {
        String resultIdString = fileName.substring(fromIdx+1, toIdx);
        try {
          long currentResultId = Long.parseLong(resultIdString);
          for(int i=0; i<resultIds.length; i++) {
            if(currentResultId == resultIds[i]) {
              result = true;
              break;
            }
          }
        } catch(NumberFormatException e) {
          cat.error("Found invalid filename while checking if mediafile (" + fileName + ") belongs to result-IDs!");
        }
      }
    }
    return result;
  }
  
  /**
   * Generates correct names for client-generated (marked with "!") media data file names.
   * This methods renames locally stored media data files to prevent ambiguity in file names.
   * Returns the array of new names of media data files
   * 
   * @param questionnaire the questionnaire ID that identifies files belonging to
   * @param recordResultIDs the client-generated result IDs whoose media data are 
   * client generated (only media data which have one of these IDs in file names
   * will be renamed/replaced)
   * @param serverSideGenResultIDs the server-generated result IDs these should be inserted in file names replacing the client-generated IDs
   * @return media-data of the successfully renamed media files
   */
  public MediaData[] getRenamedMediaDataIDs(final IQuestionnaire questionnaire, final int[] recordResultIDs, final long[] serverSideGenResultIDs)
  {
    MediaData[] mediaDatas = null;
    if(recordResultIDs == null || serverSideGenResultIDs == null|| questionnaire == null)
    {
      return mediaDatas;
    }

    Vector mediaDatasVec = new Vector();
    String mediaDirName = this.getMediaStorage();
    Map multipleMediaFilesCounter = new HashMap();
    
    if(mediaDirName != null) 
    {
      final String questionnaireName = questionnaire.getQuestionnaireId();
     
      File mediaDir = new File(mediaDirName);
      FilenameFilter filter = new FilenameFilter()
      {
        public boolean accept(File dir, String name)
        {
          return MediaControl.isMediaFileMemberOfQning(name, questionnaireName);
        }
      };
      String[] fileList = mediaDir.list(filter);
      
      if(fileList != null)
      {
        // sort list of strings...
        Arrays.sort(fileList);
        for(int i=0; i < fileList.length; i++)
        {
          for(int j=0; j < recordResultIDs.length; j++)
          {
            try {
              String filename = fileList[i];
              int resultIdIdx = filename.lastIndexOf("-") + 1;
              int clientFileIndicationIdx = filename.lastIndexOf("!");
            
              // Without "!" the file already has a server ID. The break leaves the result-ID loop,
              // so this file is skipped for every ID.
              if (clientFileIndicationIdx == -1) {
                // file has no client side generated ID (prepended by exclamation mark - "!") ... so skip it!
                break;
              }
              
              int recordId = Integer.parseInt( filename.substring(resultIdIdx, clientFileIndicationIdx));
              if((clientFileIndicationIdx > 1) && resultIdIdx > 1 && recordResultIDs[j] == recordId)
              {
                //rename file with correspondig resultId
                String filenameSuffix = getFilenameSuffixAndCachMultipleMediaFileCount(multipleMediaFilesCounter, questionnaireName, filename, clientFileIndicationIdx);
                // The new name keeps everything up to the last "-", puts the server ID there and
                // appends the suffix from the helper. The helper's suffix never contains the "!".
                // For example, "Qn-v1-42!.wav" with server ID 900 becomes "Qn-v1-900.wav", which
                // getNotSyncedMediaDatas will then pick up.
                String uploadedFileName = filename.substring(0, resultIdIdx)+ serverSideGenResultIDs[j] + filenameSuffix;
                
                File mediaFile = new File(mediaDirName, filename);
                File uploadedMediaFile = new File(mediaDirName, uploadedFileName);
                //if filename has been changed so create a new MediaData-Object
                String oldFileName = mediaFile.getName();
                String newFileName = uploadedMediaFile.getName();
                
                if (! mediaFile.renameTo(uploadedMediaFile))
                {
                  cat.error("renaming of media file was not successful: " + mediaFile.getAbsolutePath() + " --> " + uploadedMediaFile.getAbsolutePath());
                }
                else {
                  // The task mapping is keyed by the name without extension. It is moved to the
                  // new name only once the rename has succeeded.
                  AbstractQuestioningBaseFactory.getInstance().getTaskDAO().updateMediaFileName(MediaType.getFileNameWithoutExtension(oldFileName), MediaType.getFileNameWithoutExtension(newFileName));
                  // add the renamed file to the list
                  MediaData md = new MediaData();
                  md.fileName = uploadedMediaFile.getAbsolutePath();
                  mediaDatasVec.addElement(md);
                }
                
                // Each file is renamed for at most one result ID. An exception affects only the
                // current file and ID pair: it is logged and the loops go on.
                break;
              }
            }
            catch(Exception ex)
            {
              cat.error("Error during getting the renamed media datas", ex);
            }
          }
        }
      }
    }
    // The result holds only files that were actually renamed. It is null only when an argument was
    // null.
    mediaDatas = new MediaData[mediaDatasVec.size()];
    mediaDatasVec.copyInto(mediaDatas);
    return mediaDatas;
  }
  
  
  // counts files according to their varnames, so not too much iteration must be done
  private String getFilenameSuffixAndCachMultipleMediaFileCount(Map multipleMediaFilesCounter, String questionnaireName, String filename, int clientFileIndicationIdx) {
    //extract first the part of the filename after the client indicator
    String filenameSuffix = filename.substring(clientFileIndicationIdx + 1);
    
    //check if file is part of a multi-file varname
    Long currentIndex = MediaControl.extractIndex(filename);

    if (currentIndex.equals(new Long(0))) {
      //direct extract the last extension, as for multi files it is already replaced below by the more extensive method
      filenameSuffix = filenameSuffix.substring(filenameSuffix.lastIndexOf("."));
    } else {
      //now remove the index from the suffix
      String currentVarname = MediaControl.extractVarname(questionnaireName, filename);
      // The counter is keyed by variable name only. Within one call of getRenamedMediaDataIDs it
      // keeps counting across all result IDs of the same variable, starting at 1.
      Integer counter = (Integer) multipleMediaFilesCounter.get(currentVarname);
      if (counter == null) {
        counter = new Integer(0);
      }
      counter = counter.intValue() + 1;
      multipleMediaFilesCounter.put(currentVarname, counter);

      filenameSuffix = filenameSuffix.replace("+" + currentIndex, "+" + counter);
    }

    return filenameSuffix;
  }
  
  /**
   * Renames the media-data file IDs (from clientResultID to serverResultID) for the corresponding media file.   
   * 
   * @param qningName is used in the filename
   * @param oldResultID the old (client-generated) result ID included in media-data filenames
   * @param newResultID the new (server-generated) result ID included in media-data filenames
   */
  public void renameMediaDataFilesResultId(final String qningName, final long oldResultID, final long newResultID) {
    String mediaDirName = this.getMediaStorage();
    if(mediaDirName != null) {
      File mediaDir = new File(mediaDirName);
      if((mediaDir.exists()) && (mediaDir.isDirectory())) {
        FilenameFilter filter = new FilenameFilter()
        {
          public boolean accept(File file, String name)
          {
            return isMediaFileMemberOfQningResult(name, qningName, new long[]{oldResultID}, true);
          }
        };
        String[] mediaFiles = mediaDir.list(filter);
        if(mediaFiles != null) {
          for(int i=0; i<mediaFiles.length; i++) {
            File mediaDataFile = new File(mediaDir, mediaFiles[i]);
            if(mediaDataFile.exists() && mediaDataFile.isFile()) {
              // we can now safely use the NEW resultID, since the indexOf and lastIndexOf search include an 
              // additional "-" and "!" delimiter, so there shouldn't be a problem with questionnaire`s that
              // have the same questionnaire name plus appendixes as the base questionnaire without appendixes.
              // For example: TestQn, TestQn-001 and TestQn-002
              String fileName = mediaDataFile.getName();
              // The prefix ends with the last "-" and the suffix starts at the last "!". For an
              // index of 0 the suffix is cut to ".ext". For example, "Qn-v1-42!.wav" with new ID
              // 900 becomes "Qn-v1-900.wav". Indexed files keep the whole suffix from "!" onward.
              String prefix = fileName.substring(0, fileName.lastIndexOf("-") + 1);
              String suffix = fileName.substring(fileName.lastIndexOf("!"), fileName.length());
              // check if file is part of a multi-file varname
              Long currentIndex =  MediaControl.extractIndex(fileName);
              if(currentIndex.equals(new Long(0))){
                suffix = suffix.substring(suffix.lastIndexOf("."));
              }
              String newFileName = prefix + newResultID + suffix;
              File newFile = new File(mediaDir, newFileName);
              if (mediaDataFile.renameTo(newFile)) {
                AbstractQuestioningBaseFactory.getInstance().getTaskDAO().updateMediaFileName(MediaType.getFileNameWithoutExtension(fileName), MediaType.getFileNameWithoutExtension(newFileName));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Gets the array of not synchronized media datas objects for the specified questionnaire.
   * 
   * @return not synchronized media datas
   */
  public MediaData[] getNotSyncedMediaDatas(String qningName) {
    String mediaDirName = this.getMediaStorage();
    MediaData[] mediaDatas = null;

    if(mediaDirName != null) {
      
      File mediaDir = new File(mediaDirName);
      
      if((mediaDir.exists()) && (mediaDir.isDirectory())) {
        Vector mediaDatasVec = new Vector();
        String[] mediaFileNames = mediaDir.list();
        if(mediaFileNames == null){
          mediaDatas = new MediaData[0];
        }
        else{
          for(int i=0; i<mediaFileNames.length; i++) {
            // "Not synced" means the file belongs to the questionnaire and has no "!" marker. This
            // method returns null when storage is null or the directory is missing. It returns an
            // empty array when listing fails.
            if(MediaControl.isMediaFileMemberOfQning(mediaFileNames[i], qningName) && !MediaControl.hasMediaFileNameClientID(mediaFileNames[i])) {
              File mediaFile = new File(mediaDir, mediaFileNames[i]);
              if(mediaFile.exists() && mediaFile.isFile()) {
                MediaData md = new MediaData();
                md.fileName = mediaFile.getAbsolutePath();
                mediaDatasVec.addElement(md);
              }
            }
          }
          mediaDatas = new MediaData[mediaDatasVec.size()];
          mediaDatasVec.copyInto(mediaDatas);
        }
      }
    }
    
    return mediaDatas;
  }

  /**
   * {@inheritDoc}
   */
  public String[] getNotSyncedMediaDataForTask(String taskId) {
    return AbstractQuestioningBaseFactory.getInstance().getTaskDAO().loadMediaDataForTask(taskId);
  }

  /**
   * Does this mQuest installation stores a media file with a filename containing 
   * the specified questionnaire, qXXXid and resultRecordID?
   * @param qningName the questionnaireID which' media file data should exist
   * @param qnVarName the qXXXid that media file data should exist
   * @param resultRecordID the result id mediafiles should have
   * @return if true the file exists
   */
  public boolean existMediaFile(String qningName, String qnVarName, int resultRecordID, int mediaType, long index) {
    String mediaDirName = this.getMediaStorage();
    if(mediaDirName != null) {
      File mediaDir = new File(mediaDirName);
      if((mediaDir.exists()) && (mediaDir.isDirectory())) { 
        File mediaDataFile = null;
        mediaDataFile = MediaControl.getMultiFormatMediaFile(mediaDirName, qningName, qnVarName, resultRecordID, true, mediaType, index);
        
        if(mediaDataFile != null) {
          return true;
        }
      }      
    }
    return false;    
  }
  
  /**
   * Does this mQuest installation stores a media file with a filename containing 
   * the specified questionnaire, qXXXid and resultRecordID?
   * @param qningName the questionnaireID which' media file data should exist
   * @param qnVarName the qXXXid that media file data should exist
   * @param resultRecordID the result id mediafiles should have
   * @param responseText current text located in response cell for this qn-var-result-id
   * @return if true the file exists
   */
  public boolean existsMediaFile(String qningName, String qnVarName, int resultRecordID, int mediaType, String responseText, long index) {
    String mediaDirName = this.getMediaStorage();
    if(mediaDirName != null) {
      File mediaDir = new File(mediaDirName);
      if((mediaDir.exists()) && (mediaDir.isDirectory())) { 
        File mediaDataFile = null;
        // Type 29 is looked up with exactly the extension of the response text. An empty response
        // text means no file is found.
        if (mediaType == 29) {
          if(responseText.length() > 0) {
            String fileExtension = MediaType.getExtensionOfFileName(responseText);
            mediaDataFile = getSingleFormatMediaFile(mediaDirName, qningName, qnVarName, resultRecordID, true, fileExtension, index);
          }
        } else {
          mediaDataFile = MediaControl.getMultiFormatMediaFile(mediaDirName, qningName, qnVarName, resultRecordID, true, mediaType, index);
        }
        if(mediaDataFile != null) {
          return true;
        }
      }      
    }
    return false;    
  }
  
  /**
   * {@inheritDoc}
   */
  public String[] getNotSyncedMediaFilesQnings() {
    Vector vec = new Vector();
    String[] tempList = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaireList();
    if(tempList != null){
      for(int i = 0; i < tempList.length; i++){
        MediaData[] mds = this.getNotSyncedMediaDatas(tempList[i]);
        // A questionnaire is listed only if at least one such file exists.
        if(mds != null && mds.length > 0){
          vec.addElement(tempList[i]);
        }
      }      
    }
    String[] list = new String[vec.size()];
    vec.copyInto(list);
    return list;
  }

  /**
   * Removes all media data files of all questionnaires in the questionnaire list.
   * 
   * @return true if all media data files could be successfully deleted, otherwise false
   */
  public boolean deleteAllMediaData() {
    
    String[] qnings = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaireList();
    boolean deletedAllSuccessful = true;
    if(qnings != null) {
      for(int i=0; i<qnings.length; i++) {
        // The remaining questionnaires are still processed after a failure.
        if(!this.deleteAllMediaDataOfQning(qnings[i])) {
          deletedAllSuccessful = false;
        }
      }
    }
    
    return deletedAllSuccessful;
  }

  /**
   * {@inheritDoc}
   */
  public void moveSynchronizedMediaFiles(Vector syncedFiles) {
  
    if(syncedFiles != null){
      for(int i = 0; i < syncedFiles.size(); i++){
        // Every element must be a File, otherwise the cast throws. The mapping is removed even if
        // the file no longer exists.
        File mediaFile = (File)syncedFiles.elementAt(i);
        
        //remove the mapping from the corresponding upload-task
        this.deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(mediaFile.getName()));
        
        //move them into ../synchronized
        File newParentDir = new File(mediaFile.getParent(), MediaEnvAdaptorPjImpl.MEDIA_DIR_SYNCHRONIZED_APPENDIX);
        if(!newParentDir.exists()){
          newParentDir.mkdir();
        }
        if(mediaFile.exists() && mediaFile.isFile()) {
          mediaFile.renameTo(new File(newParentDir,mediaFile.getName()));
        }
      }    
    }
  }
  
  /**
   * maxDuration is not used here. A null file or an environment other than 1 or 7 gives exception
   * 1.
   */
  private void playMedia(File mediaFile, int mediaType, int maxDuration) throws MediaException {
    if(mediaFile == null) {
      throw new MediaException(MEDIA_TO_PLAY_DOES_NOT_EXIST);
    }
    if((AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 1) && (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != 7)) {
      throw new MediaException(MEDIA_TO_PLAY_DOES_NOT_EXIST);
    }
    int ret;
    switch(mediaType) {
      case 12:
        if(this.params.isUseResco()) {
          ret = this.mediaDeviceSpecific.playCompressedAudio(mediaFile.getAbsolutePath());
        } else {
          ret = this.mediaDeviceSpecific.playAudio(mediaFile.getAbsolutePath());
        }
        // A non-zero device return code is passed on unchanged as the exception code.
        if(ret != 0) {
          throw new MediaException(ret);
        }
      break;
      // the picture viewer is started; its process id is stored to close it later
      case 13:
        long processID = this.mediaDeviceSpecific.playPicture(mediaFile.getAbsolutePath());
        // A later playback overwrites the stored ID, so only the most recent viewer can be closed
        // through closeMediaDevice.
        this.processIds.put(PICTURE_PLAYER_DEVICE_PROCESS_ID, Long.valueOf(processID));
        
      break;
      // the video player is started; its process id is stored to close it later
      case 14:
        String mediaFilePath ="";
        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7) {
          mediaFilePath = mediaFile.getAbsolutePath();
        }
        else {
          mediaFilePath = "\"" + mediaFile.getAbsolutePath() + "\"";
        }
        long videoProcessId = this.mediaDeviceSpecific.playVideo(mediaFilePath);
        // A later playback overwrites the stored ID, so only the most recent player can be closed
        // through closeMediaDevice.
        this.processIds.put(VIDEO_PLAYER_DEVICE_PROCESS_ID, Long.valueOf(videoProcessId));
      break;
    }
  }
  /**
   * {@inheritDoc}
   */
  public void playMedia(String qningName, String qnVarName, int recordResultID, int mediaType, int maxDuration,long index) throws MediaException {

    String mediaStorage = this.getMediaStorage();
    boolean mediumFound = false;

    if((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 1) || (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7)) {

      if(mediaStorage == null) {
        throw new MediaException(MEDIA_STORAGE_MEMORY_CARD_NOT_INSERTED);
      }
      mediumFound = true;
      // We are dealing with audio/image/video
      switch(mediaType) {
        case 12:
        case 13:
        case 14:
          // If no file exists for any allowed extension, this is null and playMedia throws
          // exception 1.
          File mediaFile = MediaControl.getMultiFormatMediaFile(mediaStorage, qningName, qnVarName, recordResultID, true, mediaType, index);
          playMedia(mediaFile, mediaType, maxDuration);
        break;
        default:
      }
    }
    if ((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 1) || (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 2)
        || (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 9)) {
      if(18 == mediaType) {
        // Open a Notepad application (Window-Text-Editor)
        File mediaFile = MediaControl.getMultiFormatMediaFile(mediaStorage, qningName, qnVarName, recordResultID, true, mediaType, index);
        if(mediaFile == null)
          throw new MediaException(MEDIA_TO_PLAY_DOES_NOT_EXIST);
        this.mediaDeviceSpecific.initNotePad(mediaFile.getAbsolutePath());
        mediumFound = true;
      }
    }
    if(!mediumFound)
      throw new MediaException(MEDIA_TO_PLAY_DOES_NOT_EXIST);
  }

  public void playExternMedia(String name, String qnnaireName, int mediaType) throws MediaException {
    String attachmentFileBase = AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().getAttachmentFileBase();
    if(attachmentFileBase == null) {
      throw new MediaException(MEDIA_STORAGE_MEMORY_CARD_NOT_INSERTED);
    }
    attachmentFileBase += System.getProperty("file.separator") + AbstractAttachmentFileAdaptor.MQ_ATTACH_SUB_DIR + System.getProperty("file.separator") + qnnaireName; 
    File mediaFile = new File(attachmentFileBase, name);
    // This value has no effect, since the private playMedia ignores maxDuration.
    int maxDuration = -1;
    playMedia(mediaFile, mediaType, maxDuration);
  }

  public int stopRecording(int mediaType) {
    // Any type other than audio (12) returns -1.
    int errorcode = -1;
    // Do audio stuff (resco or MS-Audio library)
    if(mediaType == 12) {
      if(this.params.isUseResco()) {
        errorcode =  this.mediaDeviceSpecific.stopRecordCompressedAudio();
      } else {
        errorcode = this.mediaDeviceSpecific.stopRecordAudio();
      }
    }

    return errorcode;
  }

  public int stopPlaying(int mediaType) {
    // Any type other than audio (12) returns -1.
    int errorcode = -1;
    // Do audio stuff (resco or MS-Audio library)
    if(mediaType == 12) {
      if(this.params.isUseResco()) {
        errorcode = this.mediaDeviceSpecific.stopPlayCompressedAudio();
      } else {
        errorcode = this.mediaDeviceSpecific.stopPlayAudio();
      }
    }

    return errorcode;
  }

  public String getMediaFileName(String qningName, String qnVarName, int resultID, boolean clientID, int mediaType, long index) {
    String mediaStorage = this.getMediaStorage();
    if(mediaStorage != null) {
      File file = MediaControl.getMultiFormatMediaFile(mediaStorage, qningName, qnVarName, resultID, clientID, mediaType, index);
      if (file != null){
        return file.getName();
      }
    }
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  public List getAllMediaFileIndexes(String qningName, String qnVarName, int resultID){
    String mediaDirName = this.getMediaStorage();
    return MediaControl.getAllMediaFileIndexes(mediaDirName, qningName, qnVarName, resultID);
  }

  public void closeMediaDevice(String ident) {
    try {
      if (this.processIds.containsKey(ident)) {
        // The ident picks the window title handed to terminate. An unknown ident gets an empty
        // title.
        long pID = ((Long)this.processIds.get(ident)).longValue();
        String title = "";
        if (ident.equals(VIDEO_PLAYER_DEVICE_PROCESS_ID)) {
          title = MediaEnvAdaptorPjImpl.WINDOWS_MEDIA_TITLE;
        }
        else if (ident.equals(PICTURE_PLAYER_DEVICE_PROCESS_ID)) {
          title = MediaEnvAdaptorPjImpl.WINDOWS_IMAGE_VIEWER_TITLE;
        }
        this.mediaDeviceSpecific.systemTerminateProcess(pID, title);
        // The entry is removed only after termination returned normally. Any exception is logged
        // and not rethrown.
        this.processIds.remove(ident);
      }
    } catch (Exception e) {
    	cat.error(e);
    }
  }
  
  /**
   * The config file is reread on every call. A missing file, a read error or a missing key all
   * yield the default.
   */
  private String getStringValue(String prop, String def) {
    String property = null;
    try (FileInputStream in = new FileInputStream(AUDIO_RECORDER_CONFIG_FILE)) {
      Properties properties = new Properties();
      properties.load(in);
      property = properties.getProperty(prop, def);
    } catch (Exception e) {
      property = def;
    }
    return property;
  }
  
  /**
   * {@inheritDoc} 
   */
  public IMediaDeviceSpecificInterface getMediaDeviceSpecific() {
    return this.mediaDeviceSpecific;
  }

  /**
   *  {@inheritDoc}
   */
  public String[] getAllMediaForQuestionnaire(final String questionnaire) { 

    String mediaDirName = this.getMediaStorage();
    Vector files = new Vector();
    if(mediaDirName != null) {
      File mediaDir = new File(mediaDirName);
      if((mediaDir.exists()) && (mediaDir.isDirectory())) {
        String[] mediaFiles = mediaDir.list();
        for(int i=0; i<mediaFiles.length; i++) {
          if(MediaControl.isMediaFileMemberOfQning(mediaFiles[i], questionnaire)){
            // Only bare file names are collected, not paths.
            files.add(mediaFiles[i]);
          }
        }
      }
    }
    String[] filesArray = new String[files.size()];
    files.toArray(filesArray);
    return filesArray;
  }

  /**
   * {@inheritDoc}
   */
  public void recordMedia(String qningName, String qnVarName,
      int recordResultID, int mediaType, int maxDuration) throws MediaException {
    recordMedia(qningName, qnVarName, recordResultID, mediaType, maxDuration,0);
  }

  /**
   * {@inheritDoc}
   */
  public void playMedia(String qningName, String qnVarName,
      int recordResultID, int mediaType, int maxDuration) throws MediaException {
    playMedia(qningName, qnVarName, recordResultID, mediaType, maxDuration,0);
  }

  /**
   * {@inheritDoc}
   */
  public boolean deleteMediaDataFile(String qningName, String qnVarName,
      long resultRecordID, boolean clientID, int mediaType, boolean backupFile) {
    // All stored indexes of this variable and result are deleted. After the first failure the &&
    // skips the remaining deletions. An empty index list returns true.
    List indexe = this.getAllMediaFileIndexes(qningName, qnVarName, (int)resultRecordID);
    boolean deleted = true;
    for(int i=0; i< indexe.size();i++){
      if (deleted && this.deleteMediaDataFile(qningName, qnVarName, resultRecordID, clientID, mediaType, backupFile, ((Long) indexe.get(i)).longValue())) {
        deleted = true;
      }else{
        deleted = false;
      }
    }
    return deleted;
  }

  /**
   * {@inheritDoc}
   */
  public boolean existMediaFile(String qningName, String qnVarName, int resultRecordID, int mediaType) {
    return existMediaFile(qningName, qnVarName, resultRecordID, mediaType,0);
  }

  /**
   * {@inheritDoc}
   */
  public String getPossibleMediaFileName(String qningName, String qnVarName, long resultID, boolean clientID, int mediaType, int extNr) {
      return MediaControl.getMediaResponseFilename(qningName, qnVarName,resultID,clientID, mediaType, extNr);
  }
  
  /**
   * {@inheritDoc}
   */
  public String getMediaFileName(String qningName, String qnVarName, int resultID, boolean clientID, int mediaType) {
    return getMediaFileName(qningName, qnVarName, resultID, clientID, mediaType, 0);
  }
  

  /**
   * {@inheritDoc}
   */
  public boolean existsMediaFile(String qningName, String qnVarName, int resultRecordID, int mediaType, String responseText) {
   return existsMediaFile(qningName, qnVarName, resultRecordID, mediaType,responseText, 0);
  }

}
