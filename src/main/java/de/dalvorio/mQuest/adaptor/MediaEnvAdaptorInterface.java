package de.dalvorio.mQuest.adaptor;

import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.mese.persist.MediaData;

import java.util.List;
import java.util.Vector;

/** This interface defines specific methods for using media formats which are different depending
 * on system rather than other methods which are no longer the same for different formats.
 */
public interface MediaEnvAdaptorInterface extends IQuestioningMediaEnvAdaptor
{
  /** File to play is not existing. */
  public static final int MEDIA_TO_PLAY_DOES_NOT_EXIST = 0x01;
  
  /** Device to capture media files does not exists (i.e. no webcam connected) */
  public static final int MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST = 0x02;
  
  /** The corresponding media file(s) could not be deleted. Either all files or a special one. */
  public static final int MEDIA_COULD_NOT_BE_DELETED = 0x03;
  
  /** Media store could not be accessed. */
  public static final int MEDIA_STORAGE_NOT_ACCESSABLE = 0x04;
  
  /** Memory card could not be accessed. J2ME specific !*/
  public static final int MEDIA_STORAGE_MEMORY_CARD_NOT_INSERTED = 0x05;

  /** Memory card could not be accessed. J2ME specific ! */
  public static final int MEDIA_STORAGE_MEMORY_CARD_WRITE_PROTECTED = 0x06;

  /** Internal ID for a video player device. */
  public static final String VIDEO_PLAYER_DEVICE_PROCESS_ID = "video_player_device";
  
  /** Internal ID for a picture viewer device. */
  public static final String PICTURE_PLAYER_DEVICE_PROCESS_ID = "picture_player_device";
  
  /** Closes a media device which has been opened while you are playing a media file.
   * @param deviceProcessId Internal ID of corresponding device.
   * @see #VIDEO_PLAYER_DEVICE_PROCESS_ID
   */
  public void closeMediaDevice(String deviceProcessId);

	/**
	 * IMediaDeviceSpecificInterface declares methods with the same names. It is a separate type,
	 * so changing one pair leaves the other untouched.
	 */
	public void cleanAudioRecorder();

	public void initAudioRecorder();

	/**
	 * Declared without a modifier, yet public like every interface method. Pairs with
	 * getAudioParameters below, which returns the CompressedAudioParameters that
	 * IMediaDeviceSpecificInterface.initializeAudioRecorder takes.
	 */
	void initAudioParameters();

	 /** Play an external media file. It will be copied to a temporary place but does not
	   * have any context to any bound task.
	   * @param name Name of the attachment file to play.
	   * @param qnnaireName Name of the questionnaire the attachment belongs to.
	   * @param mediaType Type of media.
	   * @see #MEDIA_IMAGE
	   * @see #MEDIA_AUDIO
	   * @see #MEDIA_VIDEO
	   * @throws MediaException If no suitable viewer / player is installed / configured.
	   */
	  public void playExternMedia(String name, String qnnaireName, int mediaType) throws MediaException;
	  
	  /** Plays a media file which is linked to a task. If the file does not exist, 
	   * a corresponding dummy file will be created.
	   * On Android, Windows, J2SE videos will be played by an external player depending on
	   * its system settings for AVI and MP4 and audio for MP3.
	   * @param qningName ID of a questionnaire (needed to calculate the destination for a recording or playing file)
	   * @param qnVarName Variable name of the question (needed to calculate the destination for a recording or playing file)
	   * @param recordResultID The client-generated result id of the response.
	   * @param mediaType Type of media.
	   * @param maxDuration The longest recording or playback.
	   * @param index Index of the media file, to be able to handle more than one 
	   * recording per task (0 for none).
	   * @see #MEDIA_VIDEO
	   * @see #MEDIA_AUDIO
	   * @throws MediaException If no suitable viewer / player is installed / configured.
	   */
	  public void playMedia(String qningName, String qnVarName, int recordResultID, int mediaType,  int maxDuration, long index)  throws MediaException;
	  
	  /** Plays a media file which is linked to a task. If the file does not exist, 
	   * a corresponding dummy file will be created.
	   * On Android, Windows, J2SE videos will be played by an external player depending on
	   * its system settings for AVI and MP4 and audio for MP3.
	   * @param qningName ID of a questionnaire (needed to calculate the destination for a recording or playing file)
	   * @param qnVarName Variable name of the question (needed to calculate the destination for a recording or playing file)
	   * @param recordResultID The client-generated result id of the response.
	   * @param mediaType Type of media.
	   * @param maxDuration The longest recording or playback.
	   * @see #MEDIA_VIDEO
	   * @see #MEDIA_AUDIO
	   * @throws MediaException If no suitable viewer / player is installed / configured.
	   */
	  public void playMedia(String qningName, String qnVarName, int recordResultID, int mediaType,  int maxDuration) throws MediaException;
	  
	  /** Starts a recording for a task. Currently only implemented for J2SE.
	   * On Android, Windows, J2SE a dummy file will be created which will be replaced with real data 
	   * if a recording has been done.
	   * @param qningName ID of a questionnaire (needed to calculate the destination for a recording or playing file)
	   * @param qnVarName Variable name of the question (needed to calculate the destination for a recording or playing file)
	   * @param recordResultID The client-generated result id of the response.
	   * @param mediaType Type of media.
	   * @param maxDuration The longest recording or playback.
	   * @param index Index of the media file, to be able to handle more than one 
	   * recording per task (0 for none).
	   * @see #MEDIA_VIDEO
	   * @see #MEDIA_AUDIO
	   * @see #MEDIA_IMAGE
	   * @throws MediaException If user does not have a suitable recording device.
	   */
	  public void recordMedia(String qningName, String qnVarName, int recordResultID, int mediaType,  int maxDuration, long index) throws MediaException;
	  
	  /** Starts a recording for a task. Currently only implemented for J2SE.
	   * On Android, Windows, J2SE a dummy file will be created which will be replaced with real data 
	   * if a recording has been done.
	   * @param qningName ID of a questionnaire (needed to calculate the destination for a recording or playing file)
	   * @param qnVarName Variable name of the question (needed to calculate the destination for a recording or playing file)
	   * @param recordResultID The client-generated result id of the response.
	   * @param mediaType Type of media.
	   * @param maxDuration The longest recording or playback.
	   * @see #MEDIA_VIDEO
	   * @see #MEDIA_AUDIO
	   * @see #MEDIA_IMAGE
	   * @throws MediaException If user does not have a suitable recording device.
	   */	  
	  public void recordMedia(String qningName, String qnVarName, int recordResultID, int mediaType,  int maxDuration) throws MediaException;
	  
	  
	  
	  /** Figures out the file name for a given media file.
	   * @param qningId The ID of the questionnaire.
	   * @param qnVarName The variable name of the question.
	   * @param resultID The id of the result.
	   * @param clientID Whether the result id is a client-generated one.
	   * @param mediaType The type of the media we are looking for.
	   * @return The name of the media file (without its folder), or null if there is none.
	   */
	  public String getMediaFileName(String qningId, String qnVarName, int resultID, boolean clientID, int mediaType);

	  /** Figures out the file name for a given media file.
	   * @param qningId The ID of the questionnaire.
	   * @param qnVarName The variable name of the question.
	   * @param resultID The id of the result.
	   * @param clientID Whether the result id is a client-generated one.
	   * @param mediaType The type of the media we are looking for.
	   * @param index The index of the media (used to be able to have 
	   * more than one media file for one task.
	   * @return The name of the media file (without its folder), or null if there is none.
	   */
	  public String getMediaFileName(String qningId, String qnVarName, int resultID, boolean clientID, int mediaType, long index);

	  /** Deletes all corresponding media files which have been linked by a task.
	   * @param qningId The ID of the questionnaire.
	   * @param qnVarName The variable name of the question.
	   * @param resultId The id of the result.
	   * @param clientID Whether the result id is a client-generated one (if not, the synchronized files are concerned too).
	   * @param mediaType The type of the media we are looking for.
	   * @param backupFile Whether the file is moved into the backup directory instead of deleted.
	   * @return True if any file could be deleted or false otherwise. 
	   */
	  public boolean deleteMediaDataFile(String qningId, String qnVarName, long resultId, boolean clientID,  int mediaType, boolean backupFile);

	  /** Deletes all corresponding media files which have been linked by a task.
	   * @param qningId The ID of the questionnaire.
	   * @param qnVarName The variable name of the question.
	   * @param resultId The id of the result.
	   * @param clientID Whether the result id is a client-generated one (if not, the synchronized files are concerned too).
	   * @param mediaType The type of the media we are looking for.
	   * @param backupFile Whether the file is moved into the backup directory instead of deleted.
	   * @param index The index of the media file (0 for none).
	   * @return True if any file could be deleted or false otherwise. 
	   */
	  public boolean deleteMediaDataFile(String qningId, String qnVarName, long resultId, boolean clientID,  int mediaType, boolean backupFile, long index);
	  
	  /** Figures out if a file linked by a task exist and will create dummy otherwise but only under some certain condition,
	   *
	   * @param qningId The ID of the questionnaire.
	   * @param qnVarName The variable name of the question.
	   * @param resultId The id of the result.
	   * @param clientID Whether the result id is a client-generated one.
	   * @param mediaType The type of the media we are looking for.
	   * @param extNr Which of the file extensions that the media type allows (0 = default).
	   * @return Name of the file which has been created.
	   */
	  public String getPossibleMediaFileName(String qningId, String qnVarName, long resultId, boolean clientID,  int mediaType, int extNr);

	  /** Figures out if a file linked by a task exist and will create dummy otherwise but only under some certain condition,
	   *
	   * @param qningId The ID of the questionnaire.
	   * @param qnVarName The variable name of the question.
	   * @param resultId The id of the result.
	   * @param clientID Whether the result id is a client-generated one.
	   * @param mediaType The type of the media we are looking for.
	   * @param extNr Which of the file extensions that the media type allows (0 = default).
	   * @param index The index of the media file (0 for none).
	   * @return Name of the file which has been created.
	   */
	  public String getPossibleMediaFileName(String qningId, String qnVarName, long resultId, boolean clientID,  int mediaType, int extNr, long index);

	  /** Deletes all media file(s) of a given questionnaire. Make sure that this questionnaire cannot have any other data left any more!
	   * @param qningId ID of questionneire to clean the media files for.
	   * @return true if all files could be deleted, false otherwise.
	   */
	  public boolean deleteAllMediaDataOfQning(String qningId);
	  
	  /** Deletes all media datas.
	   * @return true if all files could be deleted, false otherwise. */
	  public boolean deleteAllMediaData();

	  /** Checks if there are media files with the given indexes stored of a certain questionnaire and task.
	   * @param qningId ID of corresponding questionnaire.
	   * @param qnVarName Variable name of the question.
	   * @param resultRecordID ID of the result.
	   * @param mediaType Media type such as MEDIA_AUDIO.
	   * @return true if file exists or not, false otherwise.
	   */
	  public boolean existMediaFile(String qningId, String qnVarName, int resultRecordID, int mediaType);
	  
	  /** Checks if there are media files with the given indexes stored of a certain questionnaire and task.
 	   * @param qningId ID of corresponding questionnaire.
	   * @param qnVarName Variable name of the question.
	   * @param resultRecordID ID of the result.
	   * @param mediaType Media type such as MEDIA_AUDIO.
	   * @param index The index of the media (used to be able to have 
	   * more than one media file for one task.)
	   * @return true if file exists or not, false otherwise.
	   */
	  public boolean existMediaFile(String qningId, String qnVarName, int resultRecordID, int mediaType, long index);
	  
	  /**
	   * @param qningId ID of the questionnaire.
	   * @param qnVarName Variable name of the question.
	   * @param resultID ID of the result.
	   * @return All indexes which have files stored for a given questionnaire / variable / result combination.
	   */
	  public List getAllMediaFileIndexes(String qningId, String qnVarName, int resultID);

	  /** @param type ID of media type to check availability for.
	   *  @return true if that viewer is available or not. */
	  public boolean isMediaTypeSupported(int type);
	  
	  /** @return List of not yet synchronized media data filenames. */
	  public String[] getNotSyncedMediaFilesQnings();

	  /** @return Reference to specific implementation of a device specific adaptor. */
	  public IMediaDeviceSpecificInterface getMediaDeviceSpecific();

	  /**
	   * Counts the media files of the questionnaire whose result id is one of the given ones, client-generated
	   * (clientID true) or not.
	   */
	  public int getMediaFileCount(String qningId, int[] resultIDs, boolean clientID);

	  public CompressedAudioParameters getAudioParameters();

	  /** @return The media storage location. */
	  public String getMediaStorage();

	  /** @param qningId ID of the questionnaire Id.
	   *  @return Names of all media files which are associated for a given questionnaire.
	   */
	  public String[] getAllMediaForQuestionnaire(String qningId);

	  /** Gets all not yet synchronized media data Ids linked to a given task.
	   * @param taskId ID of the task.
	   * @return Filenames (without extension) of all not yet synchronized media data linked to the task. 
	   */
	  public String[] getNotSyncedMediaDataForTask(String taskId);
	  
	  /**
	   * Returns MediaData objects for a questionnaire. getNotSyncedMediaDataForTask above takes a
	   * task id and returns only file names.
	   */
	  public MediaData[] getNotSyncedMediaDatas(String qningId);

	// STO oriented methods
	  
	  /** Remaps synchronized media files containing parts of its filenames.
	   * @param syncedFiles Vector with the File of each synchronized media file.
	   * @see de.dalvorio.mQuest.mese.persist.MediaData
	   */
	  public void moveSynchronizedMediaFiles(Vector syncedFiles);
	  

	  /** Links a media file to a task.
	   * @param mediaFileName Name of the media file.
	   * @param taskId Id of the task.
	   */
	  public void linkMediaToTask(String mediaFileName, String taskId);
	
	  /** This helps us to create directories for MediaData if we have another synchronization 
	   * which has a result id already but rename it for a new sync.*/
	  public void renameMediaDataFilesResultId(String qningId, long oldResultId, long newResultId);

	  /** Deletes the full list with renamed mediaData elements.
	   * @return Returns true if it could be deleted.
	   */
	  public boolean deleteRenamedSynchronizedMediaDatas();

	  /** Deletes the reference which links a media file to its task.
	   * @param mediaFile Name of the media file (without extension).
	   */
	  public void deleteMediaToTaskMapping(String mediaFile);
	  
	  /** Deletes all media file references which have been linked for the given results, if they are not needed any more.
	   * @param qningId Id of corresponding questionnaire.
	   * @param resultIds IDs of the concerned results.
	   * @param clientIDs Whether the result ids are client-generated ones.
	   * @param backupFiles Whether the media files are moved into the backup directory instead of deleted.
	   * @return true if the deletion succeeded, false otherwise.
	   */
	  public boolean deleteMediaDataOfCorespondingResult(String qningId, long[] resultIds, boolean clientIDs, boolean backupFiles);
	  
	  /**
	   * The two id arrays differ in element type, int for the old ids and long for the server's result
	   * ids. Values must not be moved between them without regard to range.
	   */
	  public MediaData[] getRenamedMediaDataIDs(IQuestionnaire qning, int[]oldIDs, long[]serverResultIDs);
	  /**
	   * Keyed only by media type, so it acts on the device for that type, not on a single file.
	   */
	  public void cleanMediaDevice(int mediaType);

	  
	  void initMediaDevice(int mediaType);
	  
	  /**
	   * Reports its result as an int and declares no MediaException, unlike playMedia.
	   */
	  int stopPlaying(int mediaType);
	  
	  /**
	   * Reports its result as an int and declares no MediaException, unlike recordMedia.
	   */
	  public int stopRecording(int mediaType);
  
  }
