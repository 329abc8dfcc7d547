package de.dalvorio.mQuest.adaptor;

import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.SocketException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Defines the functionality that a environment specific adaptor implementation has to support.
 * Therefore for every supported environment (CME, WinMobile, J2SE, etc.) a
 * corresponding class implementing this interface is needed.
 *
 */
public interface EnvAdapterInterface extends IQuestioningEnvAdaptor
{
  /** Copies a file. Depending on the implementation the execution of this method will succeed
   * or not.
   * @param source the original filename
   * @param target the target filename
   * @return -1 if a file with source file does not exist or the number of bytes copied otherwise. 
   */
  public int copyFile(String source, String target);

	  /** Copies a file. Depending on the implementation the execution of this method will succeed
	   * or not.
	   * @param source the original filename
	   * @param target the target filename
	   * @throws FileNotFoundException
	   * @throws IOException 
	   */
	  public void copyFile(File source, File target) throws FileNotFoundException, IOException;

  /** Provides an <code>OutputStream</code> which can be used to copy
   *  the data to be moved to the filing system.
   * @param fileName the file to open
   * @param append true to append to the file, false otherwise
   * @return an <code>OutputStream</code> or <code>null</code> if the file could not be opened 
   */
  public OutputStream getDataMoveOutputStream(File fileName, boolean append);

  /**
   * Calls the underlying operating system's API to beep. Returns immediately
   * (async).
   */
  public void beep();

  /**
   * Takes the time as separate int fields. Whether month counts from 0 or 1 is not fixed here, so
   * callers must match the implementation they target.
   */
  public void setSystemTime(int year, int month, int day, int hour, int min,
      int sec);

  /**
   * @return the default language used by the environment.
   */
  public String getDefaultApplicationLanguage();

  /**
   * Returns the directory on the file system where the data move files are stored. This
   * is the right location to execute the sync in the file system.
   *
   * @return   as described
   */
  public String moveMQuestData();

  /**
   * Returns the directory on the file system where the data move files are stored. This
   * is the right location to execute the sync in the file system.
   * In case of a backup, this one is required to have a corresponding sync.xml fie, 
   * to support an automatic bind to the respective Selecta db later on.
   *
   * @return   as described
   */
  public String backupMQuestData(String suffix);

  /**
   * Restores a backup with a given suffix.
   * @param suffix The suffix of the backup (.xml, .ini) is added automatically.
   * @return Name of the restored backup.
   */
  public String restoreBackup(String suffix);

  /**
   * Creates a synchro that looks for backupas directory and dumps them into a sync file if non
   * exist.
   * @param replaceExisting true, if it should always be written a new backup, false otherwise
   * @return Name of the synchronized backup.
   */
  public String syncBackup(boolean replaceExisting);

  /**
   * @return array of all available backups. The array will be of zero length if no backups exist.
   */
  public String[] listBackups();

  /**
   * @return the base path to use in order to operate on the file system.
   */
  public String getMQuestBaseStoragePath();

  /**
   * @return the path to the storage card directory of the device. Null might be returned if there is no storage
   * card available
   */
  public String getStorageCardDir();

  
  /** @return the android path to the storage card or the empty string if the enviroment is not Android.*/
  public String getCustomFontFolderPath();
  
  /**
   * Causes this environment to connect (e.g. in a remote scenario this would
   * be the place to establish a conenction to the servlet / RFC server
   */
  public void connect();

  /**
   * Causes this environment to disconnect.
   */
  public void disconnect();

  /**
   * Closes USB connection (only for WinMobile)
   */
  public void closeUSBConnection();

  /**
   * Initializes remote connection, if supported.
   */
  public void initPersistence();

  /**
   * @return the height of the display in pixels
   */
  public int getResoultionHeigth();

  /**
   * @return the width of the display in pixels
   */
  public int getResoultionWidth();

  /**
   * Clears the log, that is, deletes all entrys of the logfile
   */
  public void clearLog();

  
  /**
   * Checks if the log is empty.
   * 
   * @return true, if the log is empty false otherwise
   */
  public boolean isLogEmpty();
 
  
  /**
   * Interrupt a running thread in an platform dependent way.
   * @param thread the thread to interrupt
   * @throws Exception if something goes wrong
   */
  public void interruptThread(Thread thread)throws Exception;

  public void setNameOfThread(Thread thread, String name);

  /** Sets the title of the application window. */
  public void setTitle(String title);

  /**
   * Callers must handle the checked SocketException.
   */
  public InetAddress getInetAddressForUsb0() throws SocketException ;

  public boolean hasWifiConnectivity();
  public  void printStackTrace(Throwable throwable, PrintStream ps);  
  /**
   * Returns an int status. The codes are spelled out on showSipIfNotBlocked and showSipAndBlock
   * below.
   */
  public int showSip(boolean show);
  
  /** Shows the SIP if not blocked. Note that you need to show it again after button has been pressed.
   * @param show Show or hide the SIP (true for show, false for hide)
   * @return Status of previous property: 1 = showVirtualInput, 0 = hideVirtualInput, -1 = blocked, -2 = not available
   */
  public int showSipIfNotBlocked(boolean show);
  

  /** Blocks the sip. Note that it should be unblocked after input has been done.
   * @param block Block or unblock the SIP.
   * @return Status of previous property: 1 = showVirtualInput, 0 = hideVirtualInput, -1 = blocked, -2 = not available
   */
  public int showSipAndBlock(boolean block);
  
  /** Unblocks the SIP. */
  public void unBlockSip();

  public String getFullLangauageSpec(String language);

  public String getExternConfigPropetiesPath();

  /**
   * Writes the log into the given DataOutput. Any IOException reaches the caller.
   */
  public void writeLogToStream(DataOutput output) throws IOException;

  public String getDeviceType();

  public String getPushIdentifier();
  
  public String getOSVersion();

  /** Creates a nomedia file in the passed path.
   * This is only for android needed. Otherwise this call will be ignored.
   * If it exists, it will be delete and recreated.
   * @param path Path where a sub directory with the name ".nomedia" will be created.*/
  public void createNoMediaFile(File path);

  /** Returns a stream for media dummy picture.
   * @return A stream for a regarding media dummy picture.*/
  public InputStream getMediaDummy(String string);   
  
  /**
   * Returns nothing, so a caller cannot tell from this call whether a backup was written.
   */
  public void rollingBackup();
  /**
   * Loads from backup latest start#.db file, until one worked well
   * */
  public void restoreDatabaseBackupOnCorruption();
  
  /**
   * Output goes into the buffer the caller passes in, not into a stream as with writeLogToStream.
   */
  void writeLogToStringBuffer(StringBuffer logStringBuffer);

  /**
   * These copy methods each take a target directory, return nothing and report failure only by
   * IOException.
   */
  void copyRollingBackups(File traceTempDir) throws IOException;  
  void copyMQuestDB(File traceTempDir) throws IOException;  
 
  void copyTrafficDatabase(File traceTempDir) throws IOException;

  void copyMQuestLog(File traceTempDir) throws IOException; 
  
  void initCoreI18nTexts();

  /** Calls platform specific initialisation of SSL certificate.
   * @param in Stream with a valid SSL certificate. */
  void initSSL(InputStream in);

  /** Calls platform specific ssl factory creation.
   * @return Setup ssl factory.
   * @throws IOException In case of any failure. */
  SSLSocketFactory getHTTPSSocketFactory() throws IOException;
  
  public String getOpenIDConnectAuthToken();
  }  // end interface EnvAdapterInterface
