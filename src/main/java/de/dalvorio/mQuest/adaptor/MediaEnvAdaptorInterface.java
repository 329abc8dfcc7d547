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
	   * @param filePath Path of the media file to play.
	   * @param suffix Suffix of the media file.
	   * @param mediaType Type of media.
	   * @see #MEDIA_IMAGE
	   * @see #MEDIA_AUDIO
	   * @see #MEDIA_VIDEO
	   * @throws MediaException If no suitable viewer / player is installed / configured.
	   */
	  public void playExternMedia(String filePath, String suffix, int mediaType) throws MediaException;
	  
	  /** Plays a media file which is linked to a task. If the file does not exist, 
	   * a corresponding dummy file will be created.
	   * On Android, Windows, J2SE videos will be played by an external player depending on
	   * its system settings for AVI and MP4 and audio for MP3.
	   * @param qningId ID of a questionnaire (needed to calculate the destination for a recording or playing file)
	   * @param taskId ID of a task (needed to calculate the destination for a recording or playing file)
	   * @param mediaType Type of media.
	   * @param repeatIndex Index if the task is in a repeat (0 if not).
	   * @param fileIndex Index of the media file, to be able to handle more than one 
	   * recording per task.
	   * @param renamedResultId This is the result id of the task if this media is not linked
	   * to task but only by name. This is needed for synchronization and that it can first wait
	   * for next result to be fix. (Synchronize results and files). 
	   * @see #MEDIA_VIDEO
	   * @see #MEDIA_AUDIO
	   * @throws MediaException If no suitable viewer / player is installed / configured.
	   */
	  public void playMedia(String qningId, String taskId, int mediaType, int repeatIndex,  int fileIndex, long renamedResultId)  throws MediaException;
	  
	  /** Plays a media file which is linked to a task. If the file does not exist, 
	   * a corresponding dummy file will be created.
	   * On Android, Windows, J2SE videos will be played by an external player depending on
	   * its system settings for AVI and MP4 and audio for MP3.
	   * @param qningId ID of a questionnaire (needed to calculate the destination for a recording or playing file)
	   * @param taskId ID of a task (needed to calculate the destination for a recording or playing file)
	   * @param mediaType Type of media.
	   * @param repeatIndex Index if the task is in a repeat (0 if not).
	   * @param fileIndex Index of the media file, to be able to handle more than one 
	   * recording per task.
	   * @see #MEDIA_VIDEO
	   * @see #MEDIA_AUDIO
	   * @throws MediaException If no suitable viewer / player is installed / configured.
	   */
	  public void playMedia(String qningId, String taskId, int mediaType, int repeatIndex,  int fileIndex) throws MediaException;
	  
	  /** Starts a recording for a task. Currently only implemented for J2SE.
	   * On Android, Windows, J2SE a dummy file will be created which will be replaced with real data 
	   * if a recording has been done.
	   * @param qningId ID of a questionnaire (needed to calculate the destination for a recording or playing file)
	   * @param taskId ID of a task (needed to calculate the destination for a recording or playing file)
	   * @param mediaType Type of media.
	   * @param repeatIndex Index if the task is in a repeat (0 if not).
	   * @param fileIndex Index of the media file, to be able to handle more than one 
	   * recording per task.
	   * @param renamedResultId This is the result id of the task if this media is not linked
	   * to task but only by name. This is needed for synchronization and that it can first wait
	   * for next result to be fix. (Synchronize results and files). 
	   * @see #MEDIA_VIDEO
	   * @see #MEDIA_AUDIO
	   * @see #MEDIA_IMAGE
	   * @throws MediaException If user does not have a suitable recording device.
	   */
	  public void recordMedia(String qningId, String taskId, int mediaType, int repeatIndex,  int fileIndex, long renamedResultId) throws MediaException;
	  
	  /** Starts a recording for a task. Currently only implemented for J2SE.
	   * On Android, Windows, J2SE a dummy file will be created which will be replaced with real data 
	   * if a recording has been done.
	   * @param qningId ID of a questionnaire (needed to calculate the destination for a recording or playing file)
	   * @param taskId ID of a task (needed to calculate the destination for a recording or playing file)
	   * @param mediaType Type of media.
	   * @param repeatIndex Index if the task is in a repeat (0 if not).
	   * @param fileIndex Index of the media file, to be able to handle more than one 
	   * recording per task.
	   * @see #MEDIA_VIDEO
	   * @see #MEDIA_AUDIO
	   * @see #MEDIA_IMAGE
	   * @throws MediaException If user does not have a suitable recording device.
	   */	  
	  public void recordMedia(String qningId, String taskId, int mediaType, int repeatIndex,  int fileIndex) throws MediaException;
	  
	  
	  
	  /** Figures out the file name for a given media file.
	   * @param qningId The ID of the questionnaire.
	   * @param taskId The id of the task.
	   * @param mediaType The type of the media we are looking for.
	   * @param restore Whether the synchronized file name is wanted.
	   * @param fileIndex The index of the media (used to be able to have 
	   * more than one media file for one task.
	   * @return The absolute path of the media file.
	   */
	  public String getMediaFileName(String qningId, String taskId, int mediaType, boolean restore, int fileIndex);

	  /** Figures out the file name for a given media file.
	   * @param qningId The ID of the questionnaire.
	   * @param taskId The id of the task.
	   * @param mediaType The type of the media we are looking for.
	   * @param restore Whether the synchronized file name is wanted.
	   * @param fileIndex The index of the media (used to be able to have 
	   * more than one media file for one task.
	   * @param renamedResultId The result id of the task if this media is only linked by name.
	   * @return The absolute path of the media file.
	   */
	  public String getMediaFileName(String qningId, String taskId, int mediaType, boolean restore, int fileIndex, long renamedResultId);

	  /** Deletes all corresponding media files which have been linked by a task.
	   * @param qningId The ID of the questionnaire.
	   * @param taskId The id of the task.
	   * @param resultId The id of the result.
	   * @param restore Whether the synchronized file name is concerned.
	   * @param mediaType The type of the media we are looking for.
	   * @param deleteFile Whether the file itself is deleted.
	   * @return True if any file could be deleted or false otherwise. 
	   */
	  public boolean deleteMediaDataFile(String qningId, String taskId, long resultId, boolean restore,  int mediaType, boolean deleteFile);

	  /** Deletes all corresponding media files which have been linked by a task.
	   * @param qningId The ID of the questionnaire.
	   * @param taskId The id of the task.
	   * @param resultId The id of the result.
	   * @param restore Whether the synchronized file name is concerned.
	   * @param mediaType The type of the media we are looking for.
	   * @param deleteFile Whether the file itself is deleted.
	   * @param renamedResultId The result id of the task if this media is only linked by name.
	   * @return True if any file could be deleted or false otherwise. 
	   */
	  public boolean deleteMediaDataFile(String qningId, String taskId, long resultId, boolean restore,  int mediaType, boolean deleteFile, long renamedResultId);
	  
	  /** Figures out if a file linked by a task exist and will create dummy otherwise but only under some certain condition,
	   *
	   * @param qningId The ID of the questionnaire.
	   * @param taskId The id of the task.
	   * @param resultId The id of the result.
	   * @param restore This might be true to indicate if we want the file Name with a synchronized file name or not.
	   * We need this to be able to sync and have results not fixed (i.e. Inca).
	   * @param mediaType The type of the media we are looking for.
	   * @param fileIndex The index of the media.
	   * @return Name of the file which has been created.
	   */
	  public String getPossibleMediaFileName(String qningId, String taskId, long resultId, boolean restore,  int mediaType, int fileIndex);

	  /** Figures out if a file linked by a task exist and will create dummy otherwise but only under some certain condition,
	   *
	   * @param qningId The ID of the questionnaire.
	   * @param taskId The id of the task.
	   * @param resultId The id of the result.
	   * @param restore This might be true to indicate if we want the file Name with a synchronized file name or not.
	   * @param mediaType The type of the media we are looking for.
	   * @param fileIndex The index of the media.
	   * @param renamedResultId The result id of the task if this media is only linked by name.
	   * @return Name of the file which has been created.
	   */
	  public String getPossibleMediaFileName(String qningId, String taskId, long resultId, boolean restore,  int mediaType, int fileIndex, long renamedResultId);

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
	   * @param taskId ID of task.
	   * @param mediaType Media type such as MEDIA_AUDIO.
	   * @param fileIndex The index of the media (used to be able to have 
	   * more than one media file for one task.)
	   * @return true if file exists or not, false otherwise.
	   */
	  public boolean existMediaFile(String qningId, String taskId, int mediaType, int fileIndex);
	  
	  /** Checks if there are media files with the given indexes stored of a certain questionnaire and task.
 	   * @param qningId ID of corresponding questionnaire.
	   * @param taskId ID of task.
	   * @param mediaType Media type such as MEDIA_AUDIO.
	   * @param fileIndex The index of the media (used to be able to have 
	   * more than one media file for one task.)
	   * @param renamedResultId The result id of the task if this media is only linked by name.
	   * @return true if file exists or not, false otherwise.
	   */
	  public boolean existMediaFile(String qningId, String taskId, int mediaType, int fileIndex, long renamedResultId);
	  
	  /**
	   * @param qningId ID of the questionnaire.
	   * @param taskId ID of the task.
	   * @param mediaType One entry of possible media types.
	   * @return All indexes which have files stored for a given questionnaire / task combination.
	   */
	  public List getAllMediaFileIndexes(String qningId, String taskId, int mediaType);

	  /** @param type ID of media type to check availability for.
	   *  @return true if that viewer is available or not. */
	  public boolean isMediaTypeSupported(int type);
	  
	  /** @return List of not yet synchronized media data filenames. */
	  public String[] getNotSyncedMediaFilesQnings();

	  /** @return Reference to specific implementation of a device specific adaptor. */
	  public IMediaDeviceSpecificInterface getMediaDeviceSpecific();

	  /**
	   * Counts by task across several media types at once. Unlike most methods here, it takes no
	   * questionnaire id.
	   */
	  public int getMediaFileCount(String taskId, int[] mediaTypes, boolean qningsOnly);

	  public CompressedAudioParameters getAudioParameters();

	  /** @return The media storage location. */
	  public String getMediaStorage();

	  /** @param qningId ID of the questionnaire Id.
	   *  @return Names of all media files which are associated for a given questionnaire.
	   */
	  public String[] getAllMediaForQuestionnaire(String qningId);

	  /** Gets all not yet synchronized media data Ids for a given questionnaire.
	   * @param qningId ID of questionnaire.
	   * @return Filenames of all not yet synchronized media data Ids for a given questionnaire. 
	   * This will be the physical filenames of each synchronized data.
	   */
	  public String[] getNotSyncedMediaDataForTask(String qningId);
	  
	  /**
	   * Returns MediaData objects for a questionnaire. getNotSyncedMediaDataForTask above takes a
	   * questionnaire id too, but returns only file names.
	   */
	  public MediaData[] getNotSyncedMediaDatas(String qningId);

	// STO oriented methods
	  
	  /** Remaps synchronized media files containing parts of its filenames.
	   * @param data Vector with objects of type MediaUpdate.
	   * @see de.dalvorio.mQuest.mese.persist.MediaData
	   */
	  public void moveSynchronizedMediaFiles(Vector data);
	  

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

	  /** Deletes all media file references which have been linked for a given task.
	   * Make sure that task has no data left now.
	   * @param taskId ID of task.
	   */
	  public void deleteMediaToTaskMapping(String taskId);
	  
	  /** Deletes all media file references which have been linked for the given results, if they are not needed any more.
	   * @param qningId Id of corresponding questionnaire.
	   * @param resultIds IDs of the concerned results.
	   * @param delete Whether the media data is deleted.
	   * @param copyAndDeleteElemOnly Whether only the elements are copied and deleted.
	   * @return true if the deletion succeeded, false otherwise.
	   */
	  public boolean deleteMediaDataOfCorespondingResult(String qningId, long[] resultIds, boolean delete, boolean copyAndDeleteElemOnly);
	  
	  /**
	   * The two id arrays differ in element type, int for the old ids and long for the media data
	   * ids. Values must not be moved between them without regard to range.
	   */
	  public MediaData[] getRenamedMediaDataIDs(IQuestionnaire qning, int[]oldIDs, long[]mediaDataIDs);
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
