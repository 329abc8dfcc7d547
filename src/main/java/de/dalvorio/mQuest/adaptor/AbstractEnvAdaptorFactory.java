/*
 * Picks and lazily creates the environment-specific adaptors. It reads the environment code from
 * AbstractQuestioningBaseFactory and loads a class by name through reflection. Three adaptors are
 * cached in static fields, each created on the first getter call that finds it null, while the
 * media device adaptor is built afresh on every call. AbstractQuestioningBaseFactory must hold an
 * instance before any getter runs. A load failure is logged and leaves the field null, so the
 * getter returns null and the next call tries again.
 */
package de.dalvorio.mQuest.adaptor;

import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * This is the abstract factory class capable to create the adaptor implementations which are specific for
 * the environment in which the application is currently running in. 
 * 
 *
 */
public abstract class AbstractEnvAdaptorFactory
{
  /**
   * Stays null when the environment code matches no branch below, so every getter call repeats the
   * lookup in that case.
   */
  private static AbstractAttachmentFileAdaptor attachmentFileAdaptor;

  private static EnvAdapterInterface envAdapterImpl;

  private static MediaEnvAdaptorInterface mediaEnvAdapterImpl;

  /**
   * Used to create an instance of AbstractAttachmentFileAdaptor. Make sure that
   * an instance of AbstractQuestioningBaseFactory has been created before
   * calling this method (mandatory!)
   */
  private static void createAttachmentFileAdaptor()
  {
    try
    {
      // If AbstractQuestioningBaseFactory.getInstance yields null, the resulting
      // NullPointerException is caught and logged below.
      int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
      // Codes 1, 2, 9 and 4 share one class. Codes other than these, 5 and 7 create nothing here,
      // unlike the env and media adaptors, which have a fallback branch.
      if(environment == 1 || environment == 2
          || environment == 9 || environment == 4)
      {
        // The class is named only as a string, so it is resolved at run time; a missing class, a
        // failing constructor or a wrong type all raise exceptions caught below.
        attachmentFileAdaptor = (AbstractAttachmentFileAdaptor) Class.forName("de.dalvorio.mQuest.adaptor.AttachmentFileAdaptorPjImpl")
            .newInstance();
      }
      else if(environment == 5)
      {
        attachmentFileAdaptor = (AbstractAttachmentFileAdaptor) Class
            .forName("de.dalvorio.mQuest.custom.applet.AttachmentAdaptorAppletImpl").newInstance();
      }
      else if(environment == 7)
      {
        attachmentFileAdaptor = (AbstractAttachmentFileAdaptor) Class
            .forName("de.dalvorio.mQuestSurvey.adaptor.AttachmentAdaptorAndroidImpl").newInstance();
      }
        
    }
    catch(Exception e)
    {
      // The field stays null, so getAttachmentFileAdaptor returns null and retries creation on its
      // next call.
      logger.error("getInstance(): AbstractAttachmentFileAdaptor could not be loaded.", e);
    }
  }

  public static AbstractAttachmentFileAdaptor getAttachmentFileAdaptor()
  {
    if(attachmentFileAdaptor == null)
    {
      createAttachmentFileAdaptor();
    }
    return attachmentFileAdaptor;
  }

  /**
   * Used to create an instance of EnvAdapterInterface. Make sure that
   * an instance of AbstractQuestioningBaseFactory has been created before
   * calling this method (mandatory!)
   */
  private static void createEnvAdapter()
  {
    try
    {
      int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();

      if(environment == 1 || environment == 2 || environment == 9 || environment == 4)
      {
        envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuest.adaptor.EnvAdaptorPjImpl")
            .newInstance();
      }
      else if(environment == 5)
      {
        envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuest.custom.applet.EnvAdaptorAppletImpl")
            .newInstance();
      }
      else if(environment == 6)
      {
        envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuest.server.qning.adaptor.ThinClientEnvAdaptor")
            .newInstance();
      }
      else if(environment == 7)
      {
        envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl")
            .newInstance();
      }
      else
      {
        // Any code not matched above, unknown values included, falls back here, so only a load
        // failure leaves envAdapterImpl null.
        envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuest.adaptor.EnvAdaptorCellphoneImpl")
            .newInstance();
      }
    }
    catch(Exception e)
    {
      logger.error("getInstance(): AbstractEnvAdapt could not be loaded.", e);
    }
  }

  public static EnvAdapterInterface getInstance()
  {
    if(envAdapterImpl == null)
    {
      createEnvAdapter();
    }
    return envAdapterImpl;
  }
  
  /**
   * Used to create an instance of MediaEnvAdaptorInterface. Make sure that
   * an instance of AbstractQuestioningBaseFactory has been created before
   * calling this method (mandatory!)
   */
  private static void createMediaEnvAdapter()
  {
    try
    {
      int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();

      // Unlike the attachment and env adaptors, code 7 shares the class used for codes 1, 2, 4 and
      // 9 here.
      if(environment == 1 || environment == 9 || environment == 2 || environment == 4 || environment == 7)
      {
        mediaEnvAdapterImpl = (MediaEnvAdaptorInterface) Class.forName("de.dalvorio.mQuest.adaptor.MediaEnvAdaptorPjImpl")
            .newInstance();
        
      }
      else if(environment == 5)
      {
        mediaEnvAdapterImpl = (MediaEnvAdaptorInterface) Class
            .forName("de.dalvorio.mQuest.custom.applet.MediaEnvAdaptorAppletImpl").newInstance();
        
      }
      else if(environment == 6)
      {
        mediaEnvAdapterImpl = (MediaEnvAdaptorInterface) Class
            .forName("de.dalvorio.mQuest.server.qning.adaptor.ThinClientMediaEnvAdaptor").newInstance();
      }
      else
      {
        mediaEnvAdapterImpl = (MediaEnvAdaptorInterface) Class
            .forName("de.dalvorio.mQuest.adaptor.MediaEnvAdaptorCellphoneImpl").newInstance();
      }
    }
    catch(Exception e)
    {
      logger.error("createMediaEnvAdapter(): MediaEnvAdapter could not be loaded.", e);
    }
  }

  public static MediaEnvAdaptorInterface getMediaAdapter()
  {
    if(mediaEnvAdapterImpl == null)
    {
      createMediaEnvAdapter();
    }
    return mediaEnvAdapterImpl;
  }
  
  /**
   * Not cached: a new instance is made on every call. Code 7 and the codes 1, 2, 9 and 4 get
   * different classes, any other code returns null, and a load failure is logged and also returns
   * null.
   */
  public static IMediaDeviceSpecificInterface getMediaDeviceSpecificAdapter()
  {
	    try
	    {
	      IMediaDeviceSpecificInterface mediaDeviceSpecificAdaptor = null;
	      
	      if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7)
	    		mediaDeviceSpecificAdaptor = (IMediaDeviceSpecificInterface) Class.forName("de.dalvorio.mQuestSurvey.adaptor.MediaDeviceAndroidImpl").newInstance();
	      else if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 1 || AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 2 || AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 9 || AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 4)
	    		mediaDeviceSpecificAdaptor = (IMediaDeviceSpecificInterface) Class.forName("de.dalvorio.mQuest.adaptor.MediaDeviceWMImpl").newInstance();
	      
	      return mediaDeviceSpecificAdaptor;
	    }
	    catch(Exception e)
	    {
	      logger.error("getMediaDeviceSpecificAdapter(): MediaDeviceSpecificImpl could not be loaded.", e);
	    }
	   return null;
  }

  /**
   * Set during class initialization, before any static method here runs, so the catch blocks above
   * can use it despite coming later.
   */
  static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
      .getLoggingAdaptor("de.dalvorio.mQuest.adaptor.AbstractEnvAdaptorFactory");

}
