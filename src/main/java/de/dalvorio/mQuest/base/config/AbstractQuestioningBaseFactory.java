/*
 * Holds the one factory of the mQuest services in a static field, so any code reaches the DAOs,
 * adaptors and platform services through getInstance after setInstance has registered a concrete
 * subclass. Subclasses supply each service through the abstract getters. setInstance also gives
 * the factory its own logger, obtained from the subclass's getLoggingAdaptor under the concrete
 * class name. getInstance returns null until registration, so callers such as
 * AbstractLoggingAdaptorFactory must run after the platform's start.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningMediaEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.IMediaBD;
import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractCustomVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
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
import de.dalvorio.mQuest.custom.QningWorkflowListener;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

/**
 * The factory of the mQuest services. The platform's start registers the one instance with
 * setInstance before the core is used.
 */
public abstract class AbstractQuestioningBaseFactory {

  /**
   * The registered factory, shared by all static callers; replaced on each setInstance call.
   */
  private static AbstractQuestioningBaseFactory instance;

  /**
   * Set only by setInstance, to the adaptor the factory returns for its own runtime class name
   * rather than for this abstract class.
   */
  protected IMQuestLoggingAdaptor logger;

  /**
   * Protected so that subclasses can keep the objects they hand out from the matching getters
   * here.
   */
  protected IQuestionnaireDAO qnnarieDAO;
  protected IResultsDAO resultDAO;
  protected IMQuestPropertiesDAO mQuestPropertyDAO;
  protected IAutoCompletionDAO autoCompletionDAO;
  protected IMQuestTransactionManager mQuestTransactionManager;
  protected AbstractQuestioningUI currentQuestioningUI;
  protected IQuestioningStateDAO qningStateDAO;
  protected ICountDataDAO countDataDAOSingleton;
  protected ITaskDAO taskDAO;
  protected IReviewDAO reviewDAO;
  protected ICounterDAO counterDAO;
  protected IAlarmAdapter alarmAdapter;

  /**
   * Returns null before setInstance has run, so static helpers that chain a call onto it fail
   * until then.
   */
  public static AbstractQuestioningBaseFactory getInstance() {
    return instance;
  }

  /**
   * Registers the factory; from now on the configuration can be read through it.
   */
  public static void setInstance(AbstractQuestioningBaseFactory factory) {
    // The instance is stored before the logger is requested, so a getLoggingAdaptor implementation
    // that goes back through getInstance already finds this factory; the factory must not be null,
    // since the next line calls it.
    instance = factory;
    factory.logger = factory.getLoggingAdaptor(factory.getClass().getName());
  }

  public abstract IQuestionnaireDAO getQnnaireDAO();

  public abstract IResultsDAO getResultsDAO();

  public abstract IMQuestPropertiesDAO getMQuestPropertiesDAO();

  public abstract IAutoCompletionDAO getAutoCompeletionDAO();

  public abstract IMQuestTransactionManager getMQuestTransactionManager();

  public abstract IRessourceManager getAudioResourceManager();

  public abstract AbstractQuestioningUI getMQuestQuestioningUI();

  public abstract AbstractQuestioningUI getCurrentQuestioningUI();

  public abstract IQuestioningStateDAO getQuestioningStateDAO();

  public abstract ICountDataDAO getCountDataDAO();

  public abstract ITaskDAO getTaskDAO();

  public abstract IReviewDAO getReviewDAO();

  public abstract ICounterDAO getCounterDAO();

  /**
   * Called from setInstance during registration and from AbstractLoggingAdaptorFactory for any
   * class name, so it must work as soon as the factory is registered.
   */
  public abstract IMQuestLoggingAdaptor getLoggingAdaptor(String className);

  public abstract QningWorkflowListener getQningWorkflowListener();

  public abstract AbstractCustomVariableResolver[] getCustomFormulaVariableResolverModules();

  public abstract void cleanCountDataDAO();

  public abstract int getEnvironment();

  public abstract IQuestioningEnvAdaptor getQuestioningEnvAdaptor();

  public abstract IQuestioningMediaEnvAdaptor getQuestioningMediaEnvAdaptor();

  /**
   * Takes the properties DAO as an argument instead of reading it from the factory, so the caller
   * decides which settings the media logic uses.
   */
  public abstract IMediaBD getMediaBD(IMQuestPropertiesDAO propertyDAO);

  public abstract IMQuestResourceBundle getMQuestConfigResourceBundle(String name);

  public abstract IMQuestResourceBundle getMQuestResourceBundle(String name, String language);

  public abstract ICxStringEncoder getCxStringEncoder();

  public abstract IAlarmAdapter getAlarmAdapter();

  /**
   * Creates a new MQuestTaskBL on each call instead of keeping one; subclasses may override it to
   * supply their own.
   */
  public IMQuestTaskBL getMQuestTaskBL() {
    return new MQuestTaskBL();
  }
}
