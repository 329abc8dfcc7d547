/*
 * Loads the update settings (update file location and name, server credentials and download buffer
 * size) from the MQuestUpdateConfig resource bundle into public static fields that other code
 * reads after initialize() has run. Until initialize succeeds, the strings stay null and the
 * buffer size stays 4096.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.util.MQuestResourceBundle;

public class MQuestUpdateConfiguration
{    
    public static final String MQUEST_UPDATE_CONFIG_PROPERTIES = "/MQuestUpdateConfig";
    
    
    public static String pathToUpdateFile = null;
    public static String updateFileName = null;
    public static String serverConAuthUser = null;       
    public static String serverConAuthPw = null;
    public static int downloadBufferSize = 4096;
    
    
    public static void initialize()
    {
        MQuestResourceBundle rb = null;

        try 
        {
            // The keys are read in order, so if one lookup throws, the fields assigned before it
            // keep their new values and the rest keep whatever they held before. The exception is
            // only printed, and the bundle is cleared in the finally block on either path.
            rb = new MQuestResourceBundle(MQUEST_UPDATE_CONFIG_PROPERTIES, true);
            rb.load();
            pathToUpdateFile    = rb.getString("path_to_update_file");            
            updateFileName      = rb.getString("update_file_name");
            serverConAuthUser   = rb.getString("server_con_auth_user");            
            serverConAuthPw     = rb.getString("server_con_auth_pw");
            downloadBufferSize  = rb.getInteger("download_buffer_size");            
            
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        } 
        finally 
        {
            if (rb != null)
            {
                rb.clear();
            }
        }
    }
}
