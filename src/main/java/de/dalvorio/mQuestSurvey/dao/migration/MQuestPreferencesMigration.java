/*
 * Copies the gateway connection settings from their plain keys to keys carrying the socket profile
 * prefix, then rewrites the plain gateway port from the stored protocol, all in one transaction. A
 * boolean preference decides whether the migration is needed and is set back to false once the
 * migration is stored as performed. Errors go to the inherited handler.
 */
package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

public class MQuestPreferencesMigration extends AbstractMQuestMigration implements IMQuestMigration {
    
    private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestPreferencesMigration.class.getName());

    public MQuestPreferencesMigration(IMQuestMigrationListener listener) {
        super(listener);
    }
    
    @Override
    public boolean isMigrationNecessary(Context context) {
        MQuestPreferences mQuestPreferences = new MQuestPreferences();
        // The flag defaults to false, so the migration only runs where some other code has set it
        // to true.
        boolean isMigrationNecessary = mQuestPreferences.getPreferenceValue(context, "mQuestPreferencesMigrationNecessary", false);
        return isMigrationNecessary;
    }

    @Override
    public void storeMigrationPerformed(Context context){
        MQuestPreferences mQuestPreferences = new MQuestPreferences();
        mQuestPreferences.setPreferenceValue(context, "mQuestPreferencesMigrationNecessary", false); 
    }
    
    @Override
    public void handleMigrationError(String backupMsg, Context context) {
        super.handleMigrationError(backupMsg, context);        
    }

    @Override
    public boolean performDataMigration(Context context) {
        
        boolean success = true;
        
        IMQuestPropertiesDAO propsDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
        String keyPrefix = MQuestConfigurationKeys.SOCKET_PROFILE_KEY_PREFIX;
        
        IMQuestTransactionManager mQuestTransactionManager = MQuest.getInstance(context).getBaseFactory().getMQuestTransactionManager();
        // setTransactionSuccessful is reached only after every copy and the port write succeed,
        // while the finally block always ends the transaction, so a failure leaves it unmarked.
        mQuestTransactionManager.startTansaction();
        try {
            // Each target key is the prefix followed by the source key's own name, so the prefixed
            // set mirrors the plain keys.
            copyPreference(propsDAO, MQuestConfigurationKeys.MANDATOR_ID, keyPrefix + MQuestConfigurationKeys.MANDATOR_ID);
            copyPreference(propsDAO, MQuestConfigurationKeys.GATEWAY_HOST, keyPrefix + MQuestConfigurationKeys.GATEWAY_HOST);
            copyPreference(propsDAO, MQuestConfigurationKeys.GATEWAY_PROTOCOL, keyPrefix + MQuestConfigurationKeys.GATEWAY_PROTOCOL);
            // The port is copied before the plain port key is overwritten below, so the prefixed
            // key keeps the old value.
            copyPreference(propsDAO, MQuestConfigurationKeys.GATEWAY_PORT, keyPrefix + MQuestConfigurationKeys.GATEWAY_PORT);
            copyPreference(propsDAO, MQuestConfigurationKeys.GATEWAY_USER, keyPrefix + MQuestConfigurationKeys.GATEWAY_USER);
            copyPreference(propsDAO, MQuestConfigurationKeys.GATEWAY_PASSWORD, keyPrefix + MQuestConfigurationKeys.GATEWAY_PASSWORD);
            copyPreference(propsDAO, MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, keyPrefix + MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING);
            
            // determine port from protocol
            String currentGatewayProtocol = propsDAO.getUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, true, true);
            // Only the exact string "http" gives "80"; "https", any other text or a null value
            // gives "443".
            String port =  "http".equals(currentGatewayProtocol) ? "80" : "443" ;
            propsDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, port, true);
            
            mQuestTransactionManager.setTransactionSuccessful();
            
        } catch (Throwable e) {
            log.error("Error while migrating mQuest preferences", e);
            // Returning here still runs the finally block, so the transaction is ended without
            // being marked successful.
            return false;
        } 
        finally {
            mQuestTransactionManager.endTransaction();
        }
        
        return success;
    }
    
    private void copyPreference(IMQuestPropertiesDAO propsDAO, String fromKey, String toKey){
        String fromValue = propsDAO.getUTF(fromKey, true, true);
        propsDAO.setUTF(toKey, fromValue, true);
    }
    
}
