/*
 * Handles file I/O for data export and for external configuration. A static initializer resolves
 * the external config path and loads it into a shared Properties object, which getStringValue
 * reads and setProperties or resetProperties replace. copyMQuestData gathers the rms data, media,
 * databases, log and backups into a temporary directory, renames it to the final export directory
 * and, if asked, calls createZipFileFromDirInPath. That method writes the tree through
 * writeFolderToZip and writeFileToZip and then deletes the directory.
 * analyzeFileCopyMasterIOException turns the error codes thrown along this path into localized
 * alert texts.
 */
package de.dalvorio.mQuest.mQuestMobileCore.io.socket;

import de.dalvorio.core.io.FileCopyMasterIOException;
import de.dalvorio.core.io.FileUtils;
import de.dalvorio.core.mese.util.IOUtils;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.mQuestMobileCore.filemaster.AbstractFileCopyMaster;
import de.dalvorio.mQuest.mQuestMobileCore.filemaster.MediaFileCopyMaster;
import de.dalvorio.mQuest.mQuestMobileCore.filemaster.MoveFileCopyMaster;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MQuestIOHelper {

    public static final String ENCRYPTED_MQUEST_DATA_FILE_EXT 		= ".mqzip";
    public static final String MQUEST_DATA_FILE_EXT 				= ".zip";
    
    
    /**
     * Appended after a unique name part to form the zip file name; the encrypted variant uses the
     * .mqzip extension.
     */
    private static final String ENCRYPTED_DATA_ZIP_SUFFIX 			= "_mQuestData"+ENCRYPTED_MQUEST_DATA_FILE_EXT;
    private static final String DATA_ZIP_SUFFIX 					= "_mQuestData"+MQUEST_DATA_FILE_EXT;
    
    /**
     * Also used inside zip entry names, so entry paths carry the platform's separator.
     */
    private static final String PATH_SEPERATOR             	 		= System.getProperty("file.separator");

    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestIOHelper.class.getName());
    
    private static String EXTERN_MQUEST_CONFIG_FILE = null;
    /**
     * A null value means no external configuration is loaded; getStringValue then returns null for
     * every key.
     */
    private static Properties properties = null;
    
    
    static {
    	
    		// create properties and try to load properties
    		
    		
    		// the external config file may be passed by the run configurations
    		String configFileFromRunConfig = System.getProperty ("externalConfigFile.home");
    		// A path passed as the externalConfigFile.home system property takes precedence over
    		// the one from the environment adaptor.
    		if (!StringUtil.isNullOrEmptyString (configFileFromRunConfig))
                EXTERN_MQUEST_CONFIG_FILE = configFileFromRunConfig;
    		else 
    			EXTERN_MQUEST_CONFIG_FILE = AbstractEnvAdaptorFactory.getInstance().getExternConfigPropetiesPath();
    		
			properties = new Properties();
			InputStream inputStream = null;
			
			try {
				// A missing or unreadable file, or a null path, ends in the catch block and leaves
				// properties null.
				inputStream = new FileInputStream(EXTERN_MQUEST_CONFIG_FILE);
				loadExternProperties(inputStream);
			} catch (Exception e) {
				properties = null;
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
    }
    
    
    /**
     * Laed Stream in Properties Objekt
     * 
     * @param inputStream
     */
    private static boolean loadExternProperties(InputStream inputStream) {
        // Reads into the shared properties object. On IOException it sets properties to null and
        // returns false, so a failed load never leaves a partly filled table visible.
        boolean success = false;
        try {
            properties.load(inputStream);        
            success = true;
        } catch (IOException e) {
            properties = null;
        }
        return success;
    }
    
    
    /**
     * Setzt die Properties zurueck
     *
     */
    public static void resetProperties() {
        // After this, getStringValue returns null until setProperties loads a new text.
        properties = null;
    }
    
    
    /**
     * Setzt Extern Properties aus String
     * @param props
     */
    public static boolean setProperties(String props) {
        // The previous table is dropped before loading, so a failed load does not restore the old
        // values. A null props fails at getBytes with NullPointerException after the table has
        // already been replaced.
        properties = new Properties();
        boolean result = false;
        InputStream inputStream = null;
        try {
            // Properties.load(InputStream) reads ISO-8859-1, so the text is encoded the same way.
            inputStream = new ByteArrayInputStream(props.getBytes(StandardCharsets.ISO_8859_1));
            result = loadExternProperties(inputStream);
        } finally {
        	IOUtils.closeQuietly(inputStream);
        }
        return result; 
    }
    
    
    /**
     * Analysiere FileCopyMasterIOException und erstelle aus Fehlercode i18n Text.
     * 
     * @param ex
     * @return loc
     */
    public static String analyzeFileCopyMasterIOException(FileCopyMasterIOException ex) {
        String loc = "";
        // Several codes share one text; any code not listed falls back to the same text as a
        // failed rollback.
        switch (ex.getCode()) {
            case FileCopyMasterIOException.CANNOT_ROLLBACK_ACTION_ON_ERROR : {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_ALERT_NOT_SPECIFIED");
                break;
            }
            case FileCopyMasterIOException.CANNOT_CREATE_DEST_DIR : {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_ALERT_NO_CARD");
                break;
            }
                
            case FileCopyMasterIOException.DEST_DOES_NOT_EXIST : {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_ALERT_NO_CARD");
                break;
            }
                
            case FileCopyMasterIOException.DEST_NOT_ENOUGH_SPACE_LEFT : {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_ALERT_CARD_FULL"); 
                break;
            }          
                
            // Missing paths, locked destinations and files that cannot be created are all shown as
            // a locked card.
            case FileCopyMasterIOException.PATH_NOT_FOUND :
            case FileCopyMasterIOException.DEST_IS_LOCKED :
            case FileCopyMasterIOException.CANNOT_CREATE_DEST_FILE : {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_ALERT_LOCKED"); 
                break;
            }
                
                
            case FileCopyMasterIOException.ERROR_DURING_CREATING_ZIP_FILE : {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_ERROR_DURING_CREATING_ZIP"); 
                break;
            }
                
                
            case FileCopyMasterIOException.CANNOT_DELETE_COPY_DIR : {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_ERROR_DURING_DELETING_COPY_DIR"); 
                break;
            }
                
            case FileCopyMasterIOException.REMOVED_CARD_DURING_COPY_PROCESS2 :
            case FileCopyMasterIOException.REMOVED_CARD_DURING_COPY_PROCESS : {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_CARD_REMOVED_DURING_COPY_PROCESS");
                break;
            }               
                
            default: {
                loc = I18NTexts.getI18NText ("DATA_EXPORT_ALERT_NOT_SPECIFIED"); 
            }
        }
        return loc;
    }

    /**
     * Copy RMS Dir to any dir and zip it
     * 
     * @param storageDirName
     * @param destFolderPrefix
     * @param zipIt
     * @param encrypted
     * @param separateRmsDir
     * @return
     * 
     * @throws FileCopyMasterIOException
     */
    public static String copyMQuestData (String storageDirName, String destFolderPrefix, boolean zipIt, boolean encrypted, boolean separateRmsDir) 
			throws FileCopyMasterIOException 
	{
        AbstractFileCopyMaster f;
        String exportLocation  		= "";
        
        // Without the rms.home system property, the relative directory rms is used.
        String rmsDirName	   		= System.getProperty("rms.home", "rms");

        File rmsDir 		   		= new File(rmsDirName);
        File storageDir        		= null;
        File storageTmpDir			= null;

        // A null storage directory is rejected with DEST_DOES_NOT_EXIST at the end of the method.
        if (storageDirName != null) 
        {
            // generate export dir and temp export dir
            String storageTmpDirName = storageDirName + FileUtils.getUniqueFilename("INCOMPLETE_MOVE_", "","", true);
            exportLocation = storageDirName + FileUtils.getUniqueFilename(destFolderPrefix + "_", "", "", true);

            storageDir = new File(exportLocation);
            storageTmpDir = new File(storageTmpDirName);

            // move rms data
            String[] patterns = null;
        	f = new MoveFileCopyMaster(patterns);
        	
            try {
            	// With separateRmsDir, the rms files go into an rms subfolder of the export;
            	// otherwise they go straight into its root next to media.
            	if (separateRmsDir) {
            		f.copyFiles(rmsDir, new File (storageTmpDir, "rms"));
            	} else {
            		f.copyFiles(rmsDir, storageTmpDir);
            	}
                
            } catch (FileCopyMasterIOException ex2) {
                // Each required step deletes the temporary directory before rethrowing. A failed
                // delete is only logged, so the caller still sees the original copy error.
                try {
					FileUtils.deleteDirectory(storageTmpDir);
				} catch (IOException e) {
					logger.error ("Couldn't rollback action!");
				}
                throw ex2;
            }

            // copy media
            f = new MediaFileCopyMaster (patterns);
            File mediaDir 		= new File(AbstractEnvAdaptorFactory.getMediaAdapter().getMediaStorage());
            File mediaTargetDir = new File(storageTmpDir, "media");
            
            try {
                f.copyFiles(mediaDir, mediaTargetDir);
            } catch (FileCopyMasterIOException ex2) {
                try {
					FileUtils.deleteDirectory(storageTmpDir);
				} catch (IOException e) {
					logger.error ("Couldn't rollback action!");
				}
                
                throw ex2;
            }
            
            // Failures to copy either database are reported to the caller as
            // ERROR_DURING_NATIVE_COPY, after the same rollback.
            try {
				AbstractEnvAdaptorFactory.getInstance().copyMQuestDB(storageTmpDir);
			} catch (IOException e1) {
				
				try {
					FileUtils.deleteDirectory(storageTmpDir);
				} catch (IOException e) {
					logger.error ("Couldn't rollback action!");
				}
				
				logger.error("Could not copy mQuest MR database", e1);
				throw new FileCopyMasterIOException(FileCopyMasterIOException.ERROR_DURING_NATIVE_COPY);
			}
            
            try {
				AbstractEnvAdaptorFactory.getInstance().copyTrafficDatabase(storageTmpDir);
			} catch (IOException e1) {
				try {
					FileUtils.deleteDirectory(storageTmpDir);
				} catch (IOException e) {
					logger.error ("Couldn't rollback action!");
				}
				logger.error("Could not copy mQuest traffic database", e1);
				throw new FileCopyMasterIOException(FileCopyMasterIOException.ERROR_DURING_NATIVE_COPY);
			}
            
            // Log and rolling backups are optional: any Throwable here is logged and the export
            // continues.
            try {
                AbstractEnvAdaptorFactory.getInstance().copyMQuestLog(storageTmpDir);
            } catch (Throwable t) {
                logger.error ("Error while creating mQuest-log backup! Ignored since it is not necessary for restore!", t);
            } 

            try {
                AbstractEnvAdaptorFactory.getInstance().copyRollingBackups(storageTmpDir);
            } catch (Throwable t) {
                logger.error ("Error while creating rolling-backup backup! Ignored since it is not necessary for restore!", t);
            }
            
            AbstractEnvAdaptorFactory.getInstance().createNoMediaFile(storageTmpDir);

            // The rename is the step that makes the export visible under its final name. Only
            // after it succeeds is the directory zipped, and exportLocation then becomes the zip
            // path instead of the directory path.
            if (storageTmpDir.renameTo(storageDir)) {
                if (zipIt) {
                	exportLocation = createZipFileFromDirInPath (storageDir, null, encrypted);
                }
            } else {
                throw new FileCopyMasterIOException (FileCopyMasterIOException.CANNOT_CREATE_DEST_DIR);
            }
        } else {
            throw new FileCopyMasterIOException (FileCopyMasterIOException.DEST_DOES_NOT_EXIST);
        }
        return exportLocation;
    }


    /**
     * Zip Inhalt von sourceDirToZip in zipFilePathOrNull und loesche sourceDirToZip
     * @param sourceDirToZip
     * @param zipFilePathOrNull
     * @param encrypted
     * @throws FileCopyMasterIOException
     */
    public static String createZipFileFromDirInPath (File sourceDirToZip, String zipFilePathOrNull, boolean encrypted) throws FileCopyMasterIOException {
    	
    	String extension = null;
    	ZipOutputStream zos = null;
    	
    	// The suffix only marks the name; whether the bytes are encrypted is decided by the output
    	// stream that the environment adaptor returns for the same flag.
    	if (encrypted) {
    		extension = ENCRYPTED_DATA_ZIP_SUFFIX;
    	} else {
    		extension = DATA_ZIP_SUFFIX;
    	}
    	
    	String zipFileAbsolutePath = zipFilePathOrNull;
    	
    	// Without an explicit target, the zip is placed next to the source directory, in its
    	// parent.
    	if (zipFileAbsolutePath == null) {
    		zipFileAbsolutePath = sourceDirToZip.getParent();
    	}
    	
    	zipFileAbsolutePath = zipFileAbsolutePath + FileUtils.getUniqueFilename("", extension, "", true);
    	
    	try {
    		
    		File rmsZip = new File(zipFileAbsolutePath);
                
            OutputStream out = AbstractEnvAdaptorFactory.getInstance().getDataMoveOutputStream(rmsZip, encrypted); 
    		// A null stream from the adaptor is turned into ERROR_DURING_CREATING_ZIP_FILE, like
    		// every other failure in this block.
    		if( out == null) {
    			throw new FileCopyMasterIOException (FileCopyMasterIOException.ERROR_DURING_CREATING_ZIP_FILE) ;
    		};
    		zos = new ZipOutputStream (out);
    		writeFolderToZip (sourceDirToZip, zos, null);
            zos.close();
    	
    	} catch (Exception e2) {
			logger.error("Error during adding file to the zip file", e2);
			throw new FileCopyMasterIOException(FileCopyMasterIOException.ERROR_DURING_CREATING_ZIP_FILE);
		} finally {
			// Runs on success and on failure: the stream is closed and the source directory is
			// deleted either way. If the delete fails, CANNOT_DELETE_COPY_DIR is thrown and, by
			// Java finally rules, replaces any zip error already being thrown.
			IOUtils.closeQuietly(zos);
			try {
				FileUtils.deleteDirectory(sourceDirToZip);
			} catch (IOException e) {
				throw new FileCopyMasterIOException(FileCopyMasterIOException.CANNOT_DELETE_COPY_DIR);
			}
    	}
    	
		return zipFileAbsolutePath;
    }
    
    
    /**
     * Write a directory Inclusive Sub folder reqursive to ZipOutputStream.
     * @param folder
     * @param zos
     * @throws FileCopyMasterIOException
     */
    private static void writeFolderToZip (File folder, ZipOutputStream zos, String parentPath) throws FileCopyMasterIOException {
		// Walks the tree depth first; parentPath collects the relative path, null at the top, so
		// top-level files get bare entry names. Directories with no files add no entry.
		String [] files = folder.list(); 
		if ((files != null) && (files.length > 0)) {
			for (int i=0; i< files.length; i++) {
				try {
					File aFile = new File (folder.getAbsolutePath()+PATH_SEPERATOR+files[i]);
					if (aFile.isDirectory()) {
						writeFolderToZip (aFile, zos , parentPath == null ? aFile.getName () : parentPath+PATH_SEPERATOR+aFile.getName ());
					} else {
						writeFileToZip (aFile, zos, parentPath);
					}
				} catch (IOException e) {
					logger.error("Error during adding directory to zip file", e);
					// Any IOException from a file or a subfolder ends the whole zip with
					// CANNOT_CREATE_DEST_FILE.
					throw new FileCopyMasterIOException(FileCopyMasterIOException.CANNOT_CREATE_DEST_FILE);
				}
			}
		}
	}

    /**
     * Write a single File to ZipOutputStream
     * @param fileToWrite
     * @param zos
     * @throws IOException
     */
    private static void writeFileToZip (File fileToWrite, ZipOutputStream zos, String parentFolder) throws IOException {
		// The whole file is buffered in memory first, so read errors, such as a card removed
		// mid-read, surface before the zip entry is opened.
		byte[] buf = new byte[1024];
		int len;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		FileInputStream fileIn = new FileInputStream(fileToWrite);
		try {
			while ((len = fileIn.read(buf)) > 0) {
				byteOut.write(buf, 0, len);
			}

			// bis hierhin koennen Exceptions auftauchen, wenn die Karte
			// entfernt
			// wird

			String fileNameInZipEntry = null;
			
			// Example: file a.txt under parentFolder media becomes entry "media" + separator +
			// "a.txt"; with no parent it is just "a.txt".
			if (StringUtil.isNullOrEmptyString (parentFolder)) {
				fileNameInZipEntry = fileToWrite.getName();
			} else {
				fileNameInZipEntry = parentFolder+PATH_SEPERATOR+fileToWrite.getName ();
			}
			
			ZipEntry aZipEntry = new ZipEntry (fileNameInZipEntry);
			zos.putNextEntry (aZipEntry);
			zos.write (byteOut.toByteArray());
		}
		finally {
			byteOut.close();
			fileIn.close();
			zos.closeEntry();
		}
    }


    /**
     * Get String Parameter from external Configutation File.
     * 
     * @param prop
     * @return s
     */
    public static String getStringValue(String prop) {
        // Returns null when no configuration is loaded, when the key is absent, or when the lookup
        // throws.
        String s = null;
        try {
            if (properties != null) {
                s = properties.getProperty(prop);
            }
        } catch (Exception e) {
        }
        return s;
    }

	/**
     * Loescht die externe Config Datei
     */
    public static void deleteExternConfiguration() {
        // Uses the path resolved once when the class was initialized; the boolean result of delete
        // is ignored.
        File config = new File(EXTERN_MQUEST_CONFIG_FILE);
        config.delete();
    }
    
    /**
     * Prueft ob externe Config Datei existent
     * @return true wenn EXTERN_MQUEST_CONFIG_FILE existiert
     */
    public static boolean existsExternConfiguration() {
    	// Checks the same path resolved at class initialization, not the current properties
    	// object, so it stays true after resetProperties if the file is still there.
    	return new File(EXTERN_MQUEST_CONFIG_FILE).exists();
    }
}
