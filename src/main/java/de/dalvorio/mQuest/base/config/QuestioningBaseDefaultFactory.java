/*
 * Supplies the questioning base with its data-access objects, transaction manager, UI, logging and
 * alarm adapters, mostly by loading a class name held in a static field of MQuestBaseConfiguration
 * and instantiating it reflectively. Most getters cache the created object in an inherited field,
 * so only the first successful call pays for reflection. Failures are logged, not thrown, and the
 * getter returns null. The next call then tries again because the field is still null. Media,
 * bundle and encoder objects are built fresh on every call, and a few getters pass straight
 * through to static factories.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.security.CxStringEncoder;
import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.core.mese.util.MQuestResourceBundle;
import de.dalvorio.core.mese.util.MQuestResourceBundleImpl;
import de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningMediaEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IMediaBD;
import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractCustomVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.impl.MediaBDImpl;
import de.dalvorio.mQuest.base.businesslogic.impl.ResourceManager;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.ui.AbstractQuestioningUI;
import de.dalvorio.mQuest.custom.AbstractCustModuleFactory;
import de.dalvorio.mQuest.custom.QningWorkflowListener;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

/**
 * Default implementation used by AbstractQuestioningBaseFactory callers; it holds no state of its
 * own beyond the inherited cache fields it fills and getEnvironment reads a JVM system property on
 * every call.
 */
public class QuestioningBaseDefaultFactory extends AbstractQuestioningBaseFactory {

  @Override
  public IQuestionnaireDAO getQnnaireDAO() {

    // Once a DAO has been created it is handed back on every later call without touching the
    // configuration again.
    if (qnnarieDAO != null) {
      return qnnarieDAO;
    }

    // A null class name makes Class.forName throw NullPointerException, which the catch below logs
    // like any other configuration error.
    try {
      // create instance of given QnnaireDAO class
      final Object module = Class.forName(MQuestBaseConfiguration.mQuestClientQuestionnaireDAO).newInstance();
      // The IllegalStateException thrown for a wrong type is caught by this method's own catch, so
      // callers never see it; they only get null.
      if (module instanceof IQuestionnaireDAO) {
        qnnarieDAO = (IQuestionnaireDAO) module;
      } else {
        throw new IllegalStateException("Missing questionnaire DAO. Not well configured.");
      }
    } catch (final Exception e) {
      logger.error("Could not create questionnaire DAO instance. Review the mQuest Client configuration.", e);
    }

    // Null here means creation failed; the field stays null, so the next call repeats the whole
    // attempt.
    return qnnarieDAO;
  }

  @Override
  public IResultsDAO getResultsDAO() {

    if (resultDAO != null) {
      return resultDAO;
    }

    // Same lazy create-and-cache pattern as the questionnaire DAO, driven by the results DAO class
    // name.
    try {
      // create instance of given ResultsDAO class
      final Object module = Class.forName(MQuestBaseConfiguration.mQuestClientResultsDAO).newInstance();
      if (module instanceof IResultsDAO) {
        resultDAO = (IResultsDAO) module;
      } else {
        throw new IllegalStateException("Missing result DAO. Not well configured.");
      }
    } catch (final Exception e) {
      logger.error("Could not create result DAO instance. Review the mQuest Client configuration.", e);
    }

    return resultDAO;
  }

  @Override
  public IMQuestPropertiesDAO getMQuestPropertiesDAO() {
    if (mQuestPropertyDAO != null) {
      return mQuestPropertyDAO;
    }

    // Same lazy create-and-cache pattern, driven by the properties DAO class name.
    try {
      // create instance of given property DAO class
      final Object module = Class.forName(MQuestBaseConfiguration.mQuestClientPropertiesDAO).newInstance();
      if (module instanceof IMQuestPropertiesDAO) {
        mQuestPropertyDAO = (IMQuestPropertiesDAO) module;
      } else {
        throw new IllegalStateException("Missing property DAO. Not well configured.");
      }
    } catch (final Exception e) {
      logger.error("Could not create property DAO instance. Review the mQuest Client configuration.", e);
    }

    return mQuestPropertyDAO;
  }

  @Override
  public IAutoCompletionDAO getAutoCompeletionDAO() {
    if (autoCompletionDAO != null) {
      return autoCompletionDAO;
    }

    try {
      final String aclDaoClass = MQuestBaseConfiguration.mQuestClientAutoCompletionDAO;
      // Unlike the mandatory DAOs above, an empty or missing class name is treated as not
      // configured: nothing is logged and null is returned.
      if (aclDaoClass != null && !"".equals(aclDaoClass)) {
        // create instance of given auto completion DAO class
        final Object module = Class.forName(aclDaoClass).newInstance();
        if (module instanceof IAutoCompletionDAO) {
          autoCompletionDAO = (IAutoCompletionDAO) module;
        } else {
          throw new IllegalStateException("Missing auto completion DAO. Not well configured.");
        }
      }
    } catch (final Exception e) {
      logger.error("Could not create auto completion DAO instance. Review the mQuest Client configuration.", e);
    }

    return autoCompletionDAO;
  }

  @Override
  public IMQuestTransactionManager getMQuestTransactionManager() {
    if (mQuestTransactionManager != null) {
      return mQuestTransactionManager;
    }

    try {
      final String mQuestTransactionManagerClass = MQuestBaseConfiguration.mQuestClientTransactionManager;
      // Optional like the auto completion DAO; a blank setting yields null without an error log.
      if (mQuestTransactionManagerClass != null && !"".equals(mQuestTransactionManagerClass)) {
        // create instance of given mQuestTransactionManager class
        final Object module = Class.forName(mQuestTransactionManagerClass).newInstance();
        if (module instanceof IMQuestTransactionManager) {
          mQuestTransactionManager = (IMQuestTransactionManager) module;
        } else {
          throw new IllegalStateException("Missing mQuest transaction manager. Not well configured.");
        }
      }
    } catch (final Exception e) {
      logger.error("Could not create mQuest transaction manager instance. Review the mQuest Client configuration.", e);
    }

    return mQuestTransactionManager;
  }

  @Override
  public IRessourceManager getAudioResourceManager() {
    // Not cached here; the ResourceManager static accessor decides which instance is returned.
    return ResourceManager.getAudioResourceManagerInstance();
  }

  /**
   * Creates a new questioning UI on every call and remembers it as the current one.
   */
  @Override
  public AbstractQuestioningUI getMQuestQuestioningUI() {
    // Starts as null so a failed creation returns null while currentQuestioningUI keeps whatever
    // UI was created before.
    AbstractQuestioningUI questioningUI = null;

    try {
      // create instance of given questioningUI class
      final Object module = Class.forName(MQuestBaseConfiguration.mQuestClientQuestioningUI).newInstance();
      if (module instanceof AbstractQuestioningUI) {
        questioningUI = (AbstractQuestioningUI) module;
        // Remembered so getCurrentQuestioningUI can return the most recently built UI to other
        // code.
        currentQuestioningUI = questioningUI;
      } else {
        throw new IllegalStateException("Missing questioning UI. Not well configured.");
      }
    } catch (final Exception e) {
      logger.error("Could not create questioning UI instance. Review the mQuest Client configuration.", e);
    }

    return questioningUI;
  }

  @Override
  public AbstractQuestioningUI getCurrentQuestioningUI() {
    // Null until getMQuestQuestioningUI has succeeded at least once; afterwards it is the last UI
    // that call created.
    return currentQuestioningUI;
  }

  @Override
  public IQuestioningStateDAO getQuestioningStateDAO() {
    if (qningStateDAO != null) {
      return qningStateDAO;
    }

    try {
      // Mandatory setting: a null or blank name fails in Class.forName and is logged as an error.
      final Object module = Class.forName(MQuestBaseConfiguration.mQuestQningStateDAO).newInstance();
      if (module instanceof IQuestioningStateDAO) {
        qningStateDAO = (IQuestioningStateDAO) module;
      } else {
        throw new IllegalStateException("Missing qning state DAO. Not well configured.");
      }
    } catch (final Exception e) {
      logger.error("Could not create qning state DAO instance. Review the mQuest Client configuration.", e);
    }

    return qningStateDAO;
  }

  @Override
  public ICountDataDAO getCountDataDAO() {
    // Cached the same way as the other DAOs, but cleanCountDataDAO can reset this field to force a
    // new instance on the next call.
    if (countDataDAOSingleton == null) {
      try {
        final Object module = Class.forName(MQuestBaseConfiguration.mQuestClientCountDataDAO).newInstance();
        if (module instanceof ICountDataDAO) {
          countDataDAOSingleton = (ICountDataDAO) module;
        } else {
          throw new IllegalStateException("Missing count data DAO. Not well configured.");
        }
      } catch (final Exception e) {
        logger.error("Could not create count data DAO instance. Review the mQuest Client configuration.", e);
      }
    }

    return countDataDAOSingleton;
  }

  @Override
  public ITaskDAO getTaskDAO() {
    if (taskDAO != null) {
      return taskDAO;
    }

    try {
      final String taskDaoClass = MQuestBaseConfiguration.mQuestClientTaskDAO;
      // Optional setting; a blank task DAO class name returns null silently.
      if (taskDaoClass != null && !"".equals(taskDaoClass)) {
        // create instance of given task DAO class
        final Object module = Class.forName(taskDaoClass).newInstance();
        if (module instanceof ITaskDAO) {
          taskDAO = (ITaskDAO) module;
        } else {
          throw new IllegalStateException("Missing mQuest task DAO manager. Not well configured.");
        }
      }
    } catch (final Exception e) {
      logger.error("Could not create mQuest task DAO instance. Review the mQuest Client configuration.", e);
    }

    return taskDAO;
  }
  
  @Override
  public IReviewDAO getReviewDAO() {
    if (reviewDAO != null) {
      return reviewDAO;
    }

    try {
      final String reviewDAOClass = MQuestBaseConfiguration.mQuestClientReviewDAO;
      // Optional setting; a blank review DAO class name returns null silently.
      if (reviewDAOClass != null && !"".equals(reviewDAOClass)) {
        // create instance of given review DAO class
        final Object module = Class.forName(reviewDAOClass).newInstance();
        if (module instanceof IReviewDAO) {
          reviewDAO = (IReviewDAO) module;
        } else {
          throw new IllegalStateException("Missing mQuest review DAO manager. Not well configured.");
        }
      }
    } catch (final Exception e) {
      logger.error("Could not create mQuest review DAO instance. Review the mQuest Client configuration.", e);
    }

    return reviewDAO;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ICounterDAO getCounterDAO() {
    if (counterDAO != null) {
      return counterDAO;
    }

    try {
      final String counterDAOClass = MQuestBaseConfiguration.mQuestClientCaounterDAO;
      // The counter DAO class name comes from the field as spelled in MQuestBaseConfiguration;
      // blank means no counter DAO and null is returned.
      if (counterDAOClass != null && !"".equals(counterDAOClass)) {
        // create instance of given counter DAO class
        final Object module = Class.forName(counterDAOClass).newInstance();
        if (module instanceof ICounterDAO) {
          counterDAO = (ICounterDAO) module;
        } else {
          throw new IllegalStateException("Missing mQuest counter DAO manager. Not well configured.");
        }
      }
    } catch (final Exception e) {
      logger.error("Could not create mQuest counter DAO instance. Review the mQuest Client configuration.", e);
    }

    return counterDAO;
  }


  @Override
  public IMQuestLoggingAdaptor getLoggingAdaptor(String className) {
    // Not cached: every call builds and initializes a new adaptor for the given class name.
    IMQuestLoggingAdaptor adaptor = null;
    // logging adaptor is only created for these environment keys
    try {
      // Keys 1 to 7 and 9 qualify, and 8 or any other value yields null. With no mQuestEnv
      // property getEnvironment returns 5, so an adaptor is created. Each comparison calls
      // getEnvironment again and re-reads the property.
      if (getEnvironment() == 1
        || getEnvironment() == 2
        || getEnvironment() == 4
        
        || getEnvironment() == 3
        || getEnvironment() == 5
        || getEnvironment() == 6
        
        || getEnvironment() == 7
        || getEnvironment() == 9) {
        final String clazzName = MQuestBaseConfiguration.mQuestLoggingAdaptor;
        // A configured class that does not implement IMQuestLoggingAdaptor fails this cast with
        // ClassCastException, which the catch below handles.
        adaptor = (IMQuestLoggingAdaptor) Class.forName(clazzName).newInstance();
        // The adaptor is bound to the requesting class name before it is returned.
        adaptor.initialize(className);         
      }
    } catch(Exception e) {
      // Errors go to standard error rather than through logger, and the method then returns null.
      e.printStackTrace();
    }
    return adaptor;
  }  

  /**
   * {@inheritDoc}
   */
  @Override
  public QningWorkflowListener getQningWorkflowListener() {
    // Passes straight through to the custom module factory; nothing is cached here.
    return AbstractCustModuleFactory.getQningWorkflowListener();
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public AbstractCustomVariableResolver[] getCustomFormulaVariableResolverModules() {
    // Passes straight through; the array comes from the custom module factory unchanged.
    return AbstractCustModuleFactory.getCustomFormulaVariableResolverModules();
  }  

  /**
   * {@inheritDoc}
   */
  @Override
  public void cleanCountDataDAO() {
    // Only drops the cached reference, so the next getCountDataDAO call instantiates the
    // configured class again.
    countDataDAOSingleton = null;
  }
  
  @Override
  public int getEnvironment() {
    // Default used when the property is absent or unparsable.
    int envKey = 5;
    try {
      // Integer.parseInt(null) throws NumberFormatException, so a missing property also falls
      // back. For example, "7" gives 7, "abc" gives 5, and an unset property gives 5.
      envKey = Integer.parseInt(System.getProperty("mQuestEnv"));
    } catch(Exception e) {
      // property missing or not a number: keep the default
    }
    return envKey;
  }
  
  @Override
  public IQuestioningEnvAdaptor getQuestioningEnvAdaptor() {
    // Delegates to the environment adaptor factory singleton accessor.
    return AbstractEnvAdaptorFactory.getInstance();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IQuestioningMediaEnvAdaptor getQuestioningMediaEnvAdaptor() {
    // Delegates to the environment adaptor factory for the media adapter.
    return AbstractEnvAdaptorFactory.getMediaAdapter();
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IMediaBD getMediaBD(IMQuestPropertiesDAO propertyDAO) {
    // A new business delegate is created on each call and bound to the property DAO passed in.
    return new MediaBDImpl(propertyDAO);
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IMQuestResourceBundle getMQuestConfigResourceBundle(String name) {
    // A new configuration bundle is created for the given name on every call.
    return new MQuestResourceBundle(name, true);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IMQuestResourceBundle getMQuestResourceBundle(String name, String language) {
    // A new bundle is created per call for the given name and language.
    return new MQuestResourceBundleImpl(name, language);
  }
  
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ICxStringEncoder getCxStringEncoder() {
    // A new encoder is created on every call.
    return new CxStringEncoder();
  }
  
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IAlarmAdapter getAlarmAdapter() {
    // Lazily created and cached like the DAOs. There is no reset method, so it lives as long as
    // this factory.
    if(this.alarmAdapter==null){
      try {
        // A null alarm adapter setting makes Class.forName throw, which ends in the error log
        // below and a null result.
        final Object module = Class.forName(MQuestBaseConfiguration.mQuestAlarmAdapter).newInstance();
        if (module instanceof IAlarmAdapter) {
          this.alarmAdapter = (IAlarmAdapter)module;
        } else {
          if (module != null) {
            // A class that does not implement IAlarmAdapter is reported through the catch below,
            // and the field stays null.
            throw new IllegalStateException("Missing Alarm-Adapter. Not well configured.");
          } else {
            logger.info("no alarm-adapter configured");
            return null;
          }
        }
      } catch (final Exception e) {
        logger.error("Could not create alarm-adapter instance. Review the mQuest Client configuration.", e);
      }
    }
    // Null if creation failed. A later call will try again.
    return this.alarmAdapter;

  }

}
