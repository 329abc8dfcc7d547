/*
 * Lazily creates and caches the components used by the administration part. These are a client
 * base BL, a sync BD built on that same BL, and a sync proxy whose class is named in
 * MQuestBaseConfiguration. The factory is one static instance, and each getter builds its
 * component on the first call and returns the cached object afterwards.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.MQuestClientBaseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestClientSyncBDImpl;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.base.businesslogic.IMQuestClientSyncProxy;

/**
 * This factory provides access to all components that are
 * necessary for the administration part of mQuest.
 */
public class MQuestAdminBaseFactory {

    protected static IMQuestLoggingAdaptor logger =
        AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.config.MQuestAdminBaseFactory");

    private static MQuestAdminBaseFactory baseFactory;

    protected IMQuestClientSyncBD mQuestClientSyncBD;

    protected IMQuestClientSyncProxy mQuestClientSyncProxy;

    protected MQuestClientBaseBL mQuestClientBaseBL;

    private MQuestAdminBaseFactory() {
    }

    public static MQuestAdminBaseFactory getInstance() {
        if (baseFactory == null) {
            baseFactory = new MQuestAdminBaseFactory();
        }
        return baseFactory;
    }

    public IMQuestClientSyncBD getMQuestClientSyncBD() {
        if (mQuestClientSyncBD == null) {
            // The sync BD receives this factory's own base BL, so both share one instance.
            mQuestClientSyncBD = new MQuestClientSyncBDImpl(getMQuestClientBaseBL());
        }
        return mQuestClientSyncBD;
    }

    public MQuestClientBaseBL getMQuestClientBaseBL() {
        if (mQuestClientBaseBL == null) {
            mQuestClientBaseBL = new MQuestClientBaseBL();
        }
        return mQuestClientBaseBL;
    }
    
	
	public IMQuestClientSyncProxy getMQuestClientSyncProxy() {
		if (mQuestClientSyncProxy == null) {
			try {
				// The class name comes from the mQuestClientSyncProxy configuration entry. If that
				// entry is null, Class.forName throws, and the catch below handles it.
				Class proxyClass = Class.forName(MQuestBaseConfiguration.mQuestClientSyncProxy);
				Object o = proxyClass.newInstance();
				if (!(o instanceof IMQuestClientSyncProxy)) {
					// A class of the wrong type is rejected by this throw, which the catch below
					// logs.
					throw new IllegalStateException("Missing MQuestClientSyncProxy. Not well configured.");
				}
				mQuestClientSyncProxy = (IMQuestClientSyncProxy) o;
			} catch (Exception e) {
				// Any failure is logged and null is returned. Because the field stays null, the
				// next call tries again.
				logger.error("Could not create MQuestClientSyncProxy instance. Review the mQuest Client configuration.",e);
			}
		}
		return mQuestClientSyncProxy;
	}
    
}
