/*
 * Converts questionnaires, questions, results and responses between model objects and compact
 * binary streams built from DataInput and DataOutput primitives, and wraps Java object
 * serialization for rotation schedules, dynamic chapter results and survey element contexts. Each
 * writer puts fields in a fixed order, and its reader must consume exactly that order, including
 * presence flags, element counts and one string per questionnaire language for translated texts.
 * Results and responses first hand their leading fields to the instance returned by
 * RemoteSerializer.getRuseableInstance() and then append local fields. serializeQuestionnaire
 * emits length-prefixed units through UnitDataOutputStream, and their field layout lines up with
 * deserializeQuestionnaire and deserializeQuestion. The byte[] wrappers put in-memory streams
 * around these methods and close them afterwards.
 */
package de.dalvorio.mQuest.mese.persist;

import de.dalvorio.core.mese.util.IOUtils;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidationEntry;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Or;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationItem;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationSchedule;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.sync.BRotationScheduleWrapper;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.mese.types.OrderType;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BChoiceAnswerWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Serializes questionnaire objects to and from byte streams.
 */
public class MQuestObjectSerializer {
	
    /**
     * Shared by all static methods; readUnit uses it for debug output, and asByteArray and the
     * three object-deserializing helpers use it for errors.
     */
    private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestObjectSerializer.class.getName());

	/**
	 * Reads one unit in the form UnitDataOutputStream.flush writes: a 4-byte big-endian length,
	 * then that many bytes. For a 300-byte unit the stream holds the int 300 and then the 300
	 * bytes, and the returned array has length 300. readFully throws EOFException when fewer bytes
	 * remain, and a negative length fails when the array is created.
	 */
	public static byte[] readUnit(DataInputStream in) throws IOException {
		int unitBytes = in.readInt();
		byte[] byteArray = new byte[unitBytes];
		in.readFully(byteArray);
		if (log.isDebugEnabled()) {
			log.debug("perform unit (" + byteArray.length + " bytes)");
		}
		return byteArray;
	}

	/**
	 * Encodes the table with SharedReaderWriter.writeHashtable into a memory buffer. Every
	 * exception, unchecked ones included, is logged and swallowed, so a failure reaches the caller
	 * as a null return rather than as an exception. Closing dout also closes the byte buffer,
	 * which does not affect the array already copied out of it.
	 */
	public static byte[] asByteArray(final Hashtable hashtable) {
		byte[] byteArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baos);
		try {
			SharedReaderWriter.writeHashtable(hashtable, dout);
			byteArray = baos.toByteArray();
		} catch (Exception ex) {
			log.error("asByteArray(..)", ex);
		} finally {
			try {
				dout.close();
			} catch (Exception ex) {
				// ignored
			}
		}
		return byteArray;
	}

	/**
	 * Reads the questionnaire data from the stream into the given questionnaire.
	 * 
	 * @param in
	 * @param questionnaire
	 * @throws IOException
	 */
	public static void deserializeQuestionnaire(DataInput in, BQuestionnaire questionnaire) throws IOException {
		// Fields are read in exactly the order serializeQuestionnaire writes them, so adding or
		// moving one read shifts every later field. An EOFException anywhere in the body becomes
		// an IllegalStateException, while other IOExceptions propagate unchanged.
		try {
			questionnaire.setVersion(in.readInt());
			questionnaire.setUuid(in.readUTF());
			questionnaire.setCreated(in.readLong());
			questionnaire.setLastSaved(in.readLong());
			questionnaire.setChecksum(in.readInt());
			questionnaire.setPassword(in.readUTF());
			
			questionnaire.setType(in.readInt());
			questionnaire.setKeepCanceledResult(in.readBoolean());
			// The writer stores the first question's id in this slot, or -1 when it has no
			// question array.
			questionnaire.setStartquest(in.readInt());
			// The writer fills the providing code, upload URL and upload host slots with empty
			// strings and the media port with -1, so for its output these values come back blank.
			questionnaire.setProvidingCode(in.readUTF());
			questionnaire.setUploadurl(in.readUTF());
			questionnaire.setUploadHost(in.readUTF());
			questionnaire.setUploadMediaPort(in.readInt());
			// The language list must be read before any translated text, because the I18N reader
			// is built from it and every later getText call goes through that reader.
			String[] languages = SharedReaderWriter.readStringArray(in);
			questionnaire.setLanguages(languages);
			
			I18NReader i18nReader = I18NReader.getI18Reader(languages);
			// If no language is set yet, the configured application language is used. If that
			// lookup or the reader's setCurrentLanguage throws NoSuchElementException, the first
			// questionnaire language is used instead. A language that is already set is kept
			// unless the reader rejects it, and then the same two fallbacks apply in turn. The
			// languages[0] fallback needs a non-empty language list.
			if(questionnaire.getCurrentLanguage() == null){
				try {
					questionnaire.setCurrentLanguage(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true)); 
					i18nReader.setCurrentLanguage(questionnaire.getCurrentLanguage());
				} catch (NoSuchElementException nsee) {
					questionnaire.setCurrentLanguage(languages[0]); // fallback language
					i18nReader.setCurrentLanguage(questionnaire.getCurrentLanguage());
				}
			} else {
				try {
					i18nReader.setCurrentLanguage(questionnaire.getCurrentLanguage());
				} catch (NoSuchElementException nsee) {
					try {
						questionnaire.setCurrentLanguage(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true)); 
						i18nReader.setCurrentLanguage(questionnaire.getCurrentLanguage());
					} catch (NoSuchElementException nsee1) {
						questionnaire.setCurrentLanguage(languages[0]); // fallback language
						i18nReader.setCurrentLanguage(questionnaire.getCurrentLanguage());
					}
				}
			}
			
			// The header and the description are read through the I18N reader, so their stored
			// value depends on the current language chosen above.
			questionnaire.setQuestionDefaultHeader(i18nReader.getText(in));
			questionnaire.setQuestionnairedesc(i18nReader.getText(in));

			// Reads the questionnaire commands, whose layout must match what writeCommands
			// produces.
			questionnaire.setCommands(SharedReaderWriter.readCommands(in, i18nReader));
			
			// Codings, text properties and quotas each start with a count. When the count is zero
			// or negative, no table is built and the setter is not called, so the questionnaire
			// keeps whatever it held before.
			int icount = in.readInt();
			if (icount > 0) {
				Hashtable codings = new Hashtable();
				for (int i = 0; i < icount; i++) {
					int codingID = in.readInt();
					String codingText = i18nReader.getText(in);
					// Keys are boxed coding ids and values are the text in the current language; a
					// repeated id overwrites the earlier entry.
					codings.put(new Integer(codingID), codingText);
				}
				questionnaire.setCodings(codings);
			}
			
			icount = in.readInt();
			if (icount > 0) {
				Hashtable textproperties = new Hashtable();
				for (int i = 0; i < icount; i++) {
					String textpropertyKey = in.readUTF();
					String textpropertyText = i18nReader.getText(in);
					textproperties.put(textpropertyKey, textpropertyText);
				}
				questionnaire.setTextproperties(textproperties);
			}
			
			int numberOfQuotas = in.readInt();
			if (numberOfQuotas > 0) {
				Hashtable quotas = new Hashtable();
				for (int i = 0; i < numberOfQuotas; i++) {
					String quotaVarname = in.readUTF();
					// Quota conditions are plain UTF strings and are not translated.
					String quotaCondition = in.readUTF();
					quotas.put(quotaVarname, quotaCondition);
				}
				questionnaire.setQuotas(quotas);
			}

			//globalvars
			questionnaire.setGlobalvars(SharedReaderWriter.readStringArray(in));
			
			questionnaire.setMore(in.readUTF());
			
			//properties
			int propertyCount = in.readInt();
			// Each property entry holds a key and two UTF values. Only one value is kept: the
			// first when the application language is "de", the second otherwise. The application
			// language is looked up again for every entry. serializeQuestionnaire writes a
			// property count of 0, so its output yields an empty table here.
			Hashtable properties = new Hashtable();
			String key;
			String valueDE;
			String valueEN;
			for (int i = 0; i < propertyCount; i++) {//no i18Nreader needed
				
				key = in.readUTF();
				valueDE = in.readUTF();
				valueEN = in.readUTF();
				if ("de".equals(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage())) {
					if (valueDE == null)
						valueDE = "";
					properties.put(key, valueDE);
				} else {
					if (valueEN == null)
						valueEN = "";
					properties.put(key, valueEN);
				}
				
			}
			questionnaire.setProperties(properties);
			
			//chapters
			int chapterCount = in.readInt();
			// Chapters are stored by boxed chapter id. A repeated id replaces the earlier chapter
			// in the table, but its rotation data is still read, which keeps the stream aligned.
			SortedHashtable chapters = new SortedHashtable();
			for (int i = 0; i < chapterCount; i++) {
				IBChapter chapter = new Chapter();
				chapter.setId(in.readInt());
				chapter.setRequiredMOutOfN(in.readBoolean());
				chapter.setName(i18nReader.getText(in));
				chapter.setParent(in.readInt());
				chapter.setComplete(in.readBoolean());
				chapter.setChapteroverview(in.readBoolean());
				// The permutation travels as a name and is mapped to the model value with
				// OrderType.matchType; the writer does the reverse mapping.
				chapter.setChapterpermutation(OrderType.matchType(in.readUTF()));
				chapter.setElementProperties(in.readUTF());
				chapter.setCount(in.readInt());
				chapters.put(new Integer(chapter.getChapterId()), chapter);
				
				// A rotation item count of 0 means the chapter has no schedule and nothing more
				// follows. Otherwise the schedule type comes next, and then each item's id and its
				// sequence as an int array.
				int rotationItemCount = in.readInt();
				if (rotationItemCount > 0) {
					BRotationSchedule rotationSchedule = new BRotationSchedule();
					rotationSchedule.setChapterId(chapter.getChapterId());
					rotationSchedule.setType(in.readInt());
					BRotationItem rotationItems[] = new BRotationItem[rotationItemCount];
					for (int j = 0; j < rotationItemCount; j++) {
						rotationItems[j] = new BRotationItem();
						rotationItems[j].setId(in.readInt());
						rotationItems[j].setSequence(SharedReaderWriter.readIntArray(in));
					}
					rotationSchedule.setRotationItems(rotationItems);
					chapter.setRotationsSchedule(rotationSchedule);
				} else {
					chapter.setRotationsSchedule(null);
				}
			}
			questionnaire.setChapters(chapters);
			
			// Optional trailer, read only while bytes remain, so shorter streams without element
			// properties still load. Because of the cast, in must really be a DataInputStream. For
			// the byte-array stream of deserializeQuestionnaireData, available() is the number of
			// unread bytes.
			if(((DataInputStream)in).available() > 0){
				questionnaire.setElementproperties(in.readUTF());
				// The boolean is consumed only to move past it; serializeQuestionnaire always
				// writes false here.
				in.readBoolean();//currently unused
			}
			
		} catch (EOFException e) {
			// A truncated stream surfaces as an unchecked exception, so callers that catch only
			// IOException do not see it.
			throw new IllegalStateException("corrupt stream content");
		}
	}



	/**
	 * 
	 * @param data
	 * @param bQuestionnaire 
	 * @throws IOException
	 */
	public static void deserializeQuestionnaireData(byte[] data, BQuestionnaire bQuestionnaire)
			throws IOException {
		DataInputStream din = null;
		// Wraps the bytes in an in-memory DataInputStream, which makes the available() checks in
		// deserializeQuestionnaire report the bytes left. The stream is closed quietly even when
		// reading fails.
		try {
			din = new DataInputStream(new ByteArrayInputStream(data));
			MQuestObjectSerializer.deserializeQuestionnaire(din, bQuestionnaire);
		} finally {
			IOUtils.closeQuietly(din);
		}
	}
	

	/**
	 * 
	 * @param in
	 * @param question
	 * @throws IOException
	 */
	public static void deserializeQuestion(DataInput in, BQuestion question) throws IOException {
		// Reads one question in the order serializeQuestionnaire writes each question unit; a
		// truncated stream becomes an IllegalStateException.
		try {
			question.setQuestionId(in.readInt());
			question.setVarname(in.readUTF());
			question.setType(in.readInt());
	
			// Obtained without the language list, unlike in deserializeQuestionnaire, which passes
			// the languages and sets the current language on its reader; every translated text
			// below goes through whatever reader this call returns.
			I18NReader i18nReader = I18NReader.getI18Reader(); 
	
			question.setHeader(i18nReader.getText(in));
			question.setText(i18nReader.getText(in));
			question.setTextContainsLink(in.readBoolean());
			
			//image
			question.setImageId(in.readInt());
			
			//attachment 
			question.setAttachment(in.readUTF());
			
			//acl
			question.setAutoCompletionList(in.readUTF());
			// The entry-required flag and the filter are in the stream only when the list name is
			// non-empty, because the writer writes just an empty name otherwise. With an empty
			// name, both fields get defaults instead of being read.
			if (!StringUtil.isNullOrEmptyString(question.getAutoCompletionList())) {
				question.setAclEntryRequired(in.readBoolean());
				question.setAutoCompletionFilter(in.readUTF());
			}else{
				question.setAclEntryRequired(false);// default!
				question.setAutoCompletionFilter(null);
			}
			
			//help
			question.setHelp(i18nReader.getText(in));
			question.setHelpImageId(in.readInt());
			
			//hint
			question.setHint(i18nReader.getText(in));
			
			//properties
			question.setElementProperties(in.readUTF());
			
			question.setDefaultvalue(i18nReader.getText(in));
			// Max and min values are plain strings and are not translated.
			question.setMaxvalue(in.readUTF());
			question.setMinvalue(in.readUTF());
			question.setPrecision(in.readInt());
			question.setScale(in.readInt());
			question.setMaxchoice(in.readInt());
			question.setMinchoice(in.readInt());
			question.setCharacters(in.readInt());
			question.setChoicetype(in.readInt());
			question.setChapterid(in.readInt());
			question.setQuickclick(in.readBoolean());
			question.setRequired(in.readBoolean());
			question.setRequiredMOutOfN(in.readBoolean());
			question.setHiddeninput(in.readBoolean());
			question.setAddchoiceallowed(in.readBoolean());
			question.setUpdateallowed(in.readBoolean());
			question.setUsedforident(in.readBoolean());
			question.setDynchoiceorder(in.readInt());
			question.setMore(in.readUTF());
			
			//precondition
			if (in.readBoolean()) {	
				// A precondition is present only when the flag just read is true. It holds the
				// else-goto question id and the number of Or groups, then for each group the
				// number of And terms and a question id, operator and value for each term. For 2
				// groups with 1 and 3 terms, the stream holds 2, then 1 and one triple, then 3 and
				// three triples.
				Precondition precondition = new Precondition();
				precondition.setElsegotoquest(in.readInt());
				
				int orCount = in.readInt();
				precondition.setOr(new Or[orCount]);
				for (int ior = 0; ior < orCount; ior++){ 
					precondition.getOr()[ior] = new Or();
					int andCount = in.readInt();
					precondition.getOr()[ior].setAnd(new And[andCount]);
					for (int iand = 0; iand < andCount; iand++){
						And and = new And();
						and.setQuestionId(in.readInt());
						and.setOperator(in.readInt());
						and.setValue(in.readUTF());
						precondition.getOr()[ior].getAnd()[iand] = and;								
					}
				}
				question.setPrecondition(precondition);
			}
	
			// commands
			Hashtable commands = SharedReaderWriter.readCommands(in, i18nReader);
			// Question commands use the same reader and layout as the questionnaire commands.
			question.setDisabledCommands(commands);		
						
			// answer
			BChoiceAnswer[] directAnswers = new BChoiceAnswer[0];
			// When the answers flag is false, the question still receives an empty array rather
			// than null.
			if (in.readBoolean()) {	
		
				question.setAnswersIncludeAnswersQuest(in.readInt());
				question.setAnswersIncludeAnswersType(in.readInt());
				
				// The answer codings, an int array, are read before the direct answers.
				question.setAnswerCodings(SharedReaderWriter.readIntArray(in));
				
				int icount = in.readInt();
				directAnswers = new BChoiceAnswer[icount];
				for (int i = 0; i < icount; i++) {
					directAnswers[i] = new BChoiceAnswer();
					directAnswers[i].setChoiceAnswerId(in.readInt());
					// Each answer takes its question id from the question read above, not from the
					// stream.
					directAnswers[i].setQuestionId(question.getQuestionId());
					directAnswers[i].setSelected(in.readBoolean());
					directAnswers[i].setTextConatinsLink(in.readBoolean());
					directAnswers[i].setText(i18nReader.getText(in));
					// The code string follows only when its presence flag is true; otherwise the
					// answer's code is not set.
					if (in.readBoolean()) {
						directAnswers[i].setCode(in.readUTF());
					}
					
					// coordinates are only set if none of them is -1
					int p1x = in.readInt();
					int p1y = in.readInt();
					int p2x = in.readInt();
					int p2y = in.readInt();
					// All four ints are always consumed so the stream stays aligned. For 10, 20,
					// -1, 40 no coordinates are set because one value is -1. The writer emits four
					// -1 values when an answer lacks a four-element coordinate array.
					if (p1x != -1 && p1y != -1 && p2x != -1 && p2y != -1) {
						int[] coordinates = new int[4];
						coordinates[0] = p1x;
						coordinates[1] = p1y;
						coordinates[2] = p2x;
						coordinates[3] = p2y;				
						directAnswers[i].setCoordinates(coordinates);
					}
					
					directAnswers[i].setSingleAnswer(in.readBoolean());
					directAnswers[i].setFixedPosition(in.readBoolean());
					directAnswers[i].setMore(in.readUTF());
					directAnswers[i].setAttachment(in.readUTF());
				}
			}
			question.setDirectAnswers(directAnswers);

			// conditions
			if (in.readBoolean()) {
				// Each condition holds a formula, a condition type, a goto question id and two
				// validation texts. The array is set only when the flag is true; otherwise the
				// question keeps its earlier conditions.
				int condCount = in.readInt();
				Condition[] conditions = new Condition[condCount];
				for (int condIdx = 0; condIdx < condCount; condIdx++) {
					conditions[condIdx] = new Condition();
					conditions[condIdx].setFormula(in.readUTF());
					conditions[condIdx].setConditionType(in.readUTF());
					conditions[condIdx].setGotoQuest(in.readInt());
					conditions[condIdx].setValidationTextDe(in.readUTF());
					conditions[condIdx].setValidationTextEn(in.readUTF());
				}
				question.setConditions(conditions);
			}
			
			// The same optional trailing boolean as for the questionnaire. It is skipped when no
			// bytes remain, which again needs in to be a DataInputStream.
			if(((DataInputStream)in).available() > 0){
				in.readBoolean();//currently unused
			}
			
		} catch (EOFException e) {
			throw new IllegalStateException("corrupt stream content");
		}
	}
	
	

	/**
	 * 
	 * @param data
	 * @param bQuestion 
	 * @throws IOException
	 */
	public static void deserializeQuestionData(byte[] data, BQuestion bQuestion)
			throws IOException {
		DataInputStream din = null;
		// Same in-memory wrapping as deserializeQuestionnaireData, so that the trailing
		// available() check sees the bytes left.
		try {
			din = new DataInputStream(new ByteArrayInputStream(data));
			MQuestObjectSerializer.deserializeQuestion(din, bQuestion);
		} finally {
			IOUtils.closeQuietly(din);
		}
	}
	
	/**
	 * 
	 * @param results
	 * @param dout
	 * @throws IOException
	 */
	public static void serializeResults(final IBResults results, final DataOutput dout) throws IOException {

		// The remote part is written first, and deserializeResults reads it first, so the local
		// fields come after it. The cast requires dout to be a DataOutputStream.
		RemoteSerializer.getRuseableInstance().externalizeResults(results, (DataOutputStream)dout);

		// A missing table is replaced by an empty one on the results object itself before writing,
		// so serializing also changes results. deserializeResults builds fresh tables in any case.
		if(results.getResultsStates() == null)
			results.setResultsStates(new Hashtable());

		SharedReaderWriter.writeHashtable(results.getResultsStates(), dout);
		
		// The result ids sit between the two tables, which is where deserializeResults reads them.
		SharedReaderWriter.writeIntArray(results.getResultIds(), dout);
		
		if(results.getCumulativeQuotaVarValues() == null)
			results.setCumulativeQuotaVarValues(new Hashtable());

		SharedReaderWriter.writeHashtable(results.getCumulativeQuotaVarValues(), dout);
	}
	
	/**
	 * @param din
	 * @param results
	 * @throws IOException
	 */
	public static void deserializeResults(final DataInput din, IBResults results) throws IOException {

		// Mirrors serializeResults: remote part, result states, result ids, then cumulative quota
		// values. Fresh tables are filled and then set, replacing any tables results held before.
		RemoteSerializer.getRuseableInstance().internalizeResults(results, din);
		
		Hashtable table = new Hashtable();
		SharedReaderWriter.readHashtable(din, table);
		results.setResultsStates(table);
		
		results.setResultIds(SharedReaderWriter.readIntArray(din));

		Hashtable quotaTable = new Hashtable();
		SharedReaderWriter.readHashtable(din, quotaTable);
		results.setCumulativeQuotaVarValues(quotaTable);
	}
	
	/**
	 * 
	 * @param results
	 * @return
	 * @throws IOException
	 */
	public static byte[] serializeResultsObject(final IBResults results) throws IOException {

		 ByteArrayOutputStream bos = null;
		 DataOutputStream dos = null;
		 byte[] serialized;
		 // Collects the serializeResults output in memory. An exception from serializing
		 // propagates after both streams have been closed quietly.
		 try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			MQuestObjectSerializer.serializeResults(results, dos);
			
			serialized = bos.toByteArray();
		}finally {
			IOUtils.closeQuietly(dos);
			IOUtils.closeQuietly(bos);
		}
		return serialized;
	}
	
	/**
	 * 
	 * @param data
	 * @param bResults 
	 * @throws IOException
	 */
	public static void  deserializeResultsData(byte[] data, BResults bResults) throws IOException {
		DataInputStream din = null;
		try {
			// Reads results written by serializeResultsObject from an in-memory stream and closes
			// it quietly afterwards.
			din = new DataInputStream(new ByteArrayInputStream(data));
			MQuestObjectSerializer.deserializeResults(din, bResults);
		}finally {
			IOUtils.closeQuietly(din);
		}
	}
	
	/**
	 * @param result
	 * @param out
	 * @throws IOException
	 */
	public static void serializeResult(final IBResult result, final DataOutput out) throws IOException {

		// After the remote part come status, response ids, result tree, paused question id, legacy
		// flag, language, removed chapters, semi-complete chapter ids, quota increments, persist
		// id, the chapter validation block and the task id, the order deserializeResult reads them
		// in.
		RemoteSerializer.getRuseableInstance().externalizeResult(result, (DataOutputStream)out);
			
		out.writeInt(result.getStatus());
		SharedReaderWriter.writeHashtable(result.getResponseIds(), out);
		SharedReaderWriter.writeHashtable(result.getResultTree(), out);
		out.writeInt(result.getPausedQuestionID());
		// This writer always writes false here, so deserializeResult skips its three-int legacy
		// branch for this output.
		out.writeBoolean(false);//no legacy chapter validation entry
		// A null language is written as an empty string, so it reads back as "" rather than null.
		out.writeUTF(StringUtil.getEmptyStringIfNull(result.getLanguage()));
		SharedReaderWriter.writeHashtable(result.getRemovedResultChapters(), out);
		SharedReaderWriter.writeHashtable(result.getSemicompleteChapterIds(), out);
		
		// the table may not have been populated yet
		if(result.getQuotaIncrements() == null)
			result.setQuotaIncrements(new Hashtable());

		SharedReaderWriter.writeHashtable(result.getQuotaIncrements(), out);
		out.writeInt(result.getQuestioningResultPersistId());
		// The chapter validation block holds the number of active validations, then that many ids
		// from the validation order, then one triple per active id: validated chapter id, edited
		// chapter and next id after validation. A null validation writes just 0. With two active
		// validations the block is 2, two ids and two triples, 9 ints in all.
		BChapterValidation chapterValidation = result.getChapterValidation();
		if(chapterValidation == null){
			out.writeInt(0);
		}else{
			int numberOfActiveChapterValidations = chapterValidation.getNumberOfActiveValidations();
			out.writeInt(numberOfActiveChapterValidations);
			if(numberOfActiveChapterValidations>0){
				// Only the first n entries of the order vector are written, where n is the active
				// count. The triples follow the enumeration of active ids rather than this vector.
				Vector chapterValidationOrder = chapterValidation.getChapterValidationOrder();
				for(int i = 0; i<numberOfActiveChapterValidations; i++){
					Integer chapterValidationId = (Integer)chapterValidationOrder.elementAt(i);
					out.writeInt(chapterValidationId);
				}
				Enumeration activeChapterValidationIds = chapterValidation.getActiveChapterValidationIds();
				while (activeChapterValidationIds.hasMoreElements()) {
					Integer chapterValidationId = (Integer) activeChapterValidationIds.nextElement();
					BChapterValidationEntry chapterValidationEntry = chapterValidation.getChapterValidationEntry(chapterValidationId);
					out.writeInt(chapterValidationEntry.getCurrentValidatedChpId());
					out.writeInt(chapterValidationEntry.getCurrentEditedChapter());
					out.writeInt(chapterValidationEntry.getNextIdAfterValidation());
				}
			}
		}
		// A null task id is written as an empty string.
		out.writeUTF(result.getCorrespondingTaskId() == null ? "": result.getCorrespondingTaskId());
		} 
	/**
	 * 
	 * @param in
	 * @param result
	 * @throws IOException
	 */
	public static void deserializeResult(final DataInput in, IBResult result) throws IOException {
		
		// Reads in the order serializeResult writes. Response ids go into a new Hashtable and the
		// result tree into a new SortedHashtable.
		RemoteSerializer.getRuseableInstance().internalizeResult(result, in);

		result.setStatus(in.readInt());
		Hashtable table = new Hashtable();
		SharedReaderWriter.readHashtable(in, table);
		result.setResponseIds(table);
		
		SortedHashtable treeTable = new SortedHashtable();
		SharedReaderWriter.readHashtable(in, treeTable);
		result.setResultTree(treeTable);
		
		result.setPausedQuestionID(in.readInt());
		
		// The legacy entry is built only when its flag is true, and it is used only if the stream
		// ends before the validation block below.
		BChapterValidationEntry legacyChapterValidationEntry = null;
		if (in.readBoolean()) {//legacy chapter validation entry
			int currentValidatedChpId = in.readInt();
			int curReworkedChapter = in.readInt();
			int nextIdAfterValidation = in.readInt();
			
			// The constructor takes the next id first and the validated chapter id second, the
			// reverse of the stream order.
			legacyChapterValidationEntry = new BChapterValidationEntry(nextIdAfterValidation, currentValidatedChpId);
			legacyChapterValidationEntry.setCurReworkedChapter(curReworkedChapter);
		}
		result.setLanguage(in.readUTF());
		// These two tables are filled in place on the result's existing instances rather than
		// replaced.
		SharedReaderWriter.readHashtable(in, result.getRemovedResultChapters());
		SharedReaderWriter.readHashtable(in, result.getSemicompleteChapterIds());
		
		Hashtable quotaIncrements = new Hashtable();
		SharedReaderWriter.readHashtable(in, quotaIncrements);
		result.setQuotaIncrements(quotaIncrements);
		
		result.setQuestioningResultPersistId(in.readInt());
		
		BChapterValidation chapterValidation = null;
		// A count of 0 leaves chapterValidation null and sets null on the result. If the stream
		// ends before or inside this block, the EOFException is caught and the result gets an
		// empty BChapterValidation, with the legacy entry added when one was read. Any part of the
		// block read before the end is discarded.
		try{
			int numberOfActiveChapterValidations = in.readInt();
			if(numberOfActiveChapterValidations>0){
				chapterValidation = new BChapterValidation();
				for(int i = 0; i< numberOfActiveChapterValidations; i++){
					int chapterValidationId = in.readInt();
					chapterValidation.addChapterValidationIdToOrderForSerialization(chapterValidationId);
				}
				// In each triple the middle value, written from the edited chapter, becomes the
				// reworked chapter of the entry just added. That entry is fetched again by its
				// validated chapter id.
				for(int i = 0; i< numberOfActiveChapterValidations; i++){
					int currentValidatedChpId = in.readInt();
					int curReworkedChapter = in.readInt();
					int nextIdAfterValidation = in.readInt();
					chapterValidation.addChapterValidationEntryForSerialization(nextIdAfterValidation, currentValidatedChpId);
					chapterValidation.getChapterValidationEntry(new Integer(currentValidatedChpId)).setCurReworkedChapter(curReworkedChapter);
				}
			}
			result.setChapterValidation(chapterValidation);
		}catch(EOFException e){
			result.setChapterValidation(new BChapterValidation());
			if(legacyChapterValidationEntry != null){
				result.getChapterValidation().addLegacyChapterValidationEntryForSerialization(legacyChapterValidationEntry);
			}
		}
		try{
			// A stream that ends before the task id leaves the result's previous task id in place.
			result.setCorrespondingTaskId(in.readUTF());
		}catch(EOFException e){
			// no task id in the stream
		}
	}
	
	/**
	 * 	
	 * @param result
	 * @return
	 * @throws IOException
	 */
	public static byte[] serializeResultObj(final IBResult result) throws IOException {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		byte[] serialized;
		 // Collects the serializeResult output in memory and closes both streams quietly, even on
		 // failure.
		 try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			
			MQuestObjectSerializer.serializeResult(result, dos);
			
			serialized = bos.toByteArray();
		}finally {
			IOUtils.closeQuietly(dos);
			IOUtils.closeQuietly(bos);
		}
		return serialized;
	}
	
	
	/**
	 * 
	 * @param data
	 * @param bResult
	 * @throws IOException
	 */
	public static void deserializeResultData(byte[] data, IBResult bResult) throws IOException {
		DataInputStream din = null;
		// Reads a result from an in-memory stream and closes it in finally.
		try {
			din = new DataInputStream(new ByteArrayInputStream(data));
			MQuestObjectSerializer.deserializeResult(din, bResult);
		}finally {
			if(din != null)
				din.close();
		}
	}
	
	/**
	 * @param response
	 * @param out
	 * @throws IOException
	 */
	public static void serializeResponse(IBResponse response, DataOutput out)throws IOException {

		RemoteSerializer remoteSerializer = RemoteSerializer.getRuseableInstance();
		
		// The remote part is written with the static MQuestConfiguration.uploadResponseTimestamp
		// value, followed by the update count and the ACL key with its presence flag. The cast
		// requires out to be a DataOutputStream.
		remoteSerializer.externalizeResponse(response, MQuestConfiguration.uploadResponseTimestamp, (DataOutputStream)out);
		
		out.writeInt(response.getUpdateCount());
		
		// response ACL key
		if(response.getResponseAclKey() != null){
			// The true flag precedes the key because writeUTF cannot encode null;
			// deserializeResponse reads the key only after a true flag.
			out.writeBoolean(true);
			out.writeUTF(response.getResponseAclKey());
		}else{
			out.writeBoolean(false);
		}
	}
	

	/**
	 * @param in
	 * @param response
	 * @throws IOException
	 */
	public static void deserializeResponse(DataInput in, IBResponse response)throws IOException {
		
		RemoteSerializer remoteSerializer = RemoteSerializer.getRuseableInstance();
		
		// Mirrors serializeResponse. With a false flag, the response's ACL key is left unchanged.
		remoteSerializer.internalizeResponse(response, in);
		
		response.setUpdateCount(in.readInt());
		
		// response ACL key
		if(in.readBoolean()){
			response.setResponseAclKey(in.readUTF());
		}
	}
	
	/**
	 * 	
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public static byte[] serializeResponseObj(final IBResponse response) throws IOException {
		
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		byte[] serialized;
		 // Collects the serializeResponse output in memory and closes both streams quietly.
		 try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			
			MQuestObjectSerializer.serializeResponse(response, dos);
			
			serialized = bos.toByteArray();
		}finally {
			IOUtils.closeQuietly(dos);
			IOUtils.closeQuietly(bos);
		}
		
		return serialized;
	}
	
	/**
	 * 
	 * @param data
	 * @param bResponse
	 * @throws IOException
	 */
	public static void deserializeResponseData(byte[] data, IBResponse bResponse)
	throws IOException {
		DataInputStream din = null;
		try {
			// Reads a response from an in-memory stream, closing it in finally.
			din = new DataInputStream(new ByteArrayInputStream(data));
			MQuestObjectSerializer.deserializeResponse(din, bResponse);
		}finally {
			if(din != null)
				din.close();
		}
	}

	/**
	 * Uses Java object serialization. A ClassNotFoundException is logged and yields null, and null
	 * data also yields null. IOExceptions, and a ClassCastException when the data holds another
	 * type, reach the caller.
	 */
	public static BRotationSchedule deserializeRotationScheduleData(byte[] rotationScheduleData) throws IOException {
		BRotationSchedule rotationSchedule = null;
		try {
			rotationSchedule = (BRotationSchedule) deserializeObject(rotationScheduleData);
		} catch (ClassNotFoundException cfe) {
			log.error("Error while deserializing rotation-schedule data.");
		}
		return rotationSchedule;
	}

	/**
	 * Same handling as deserializeRotationScheduleData. The unchecked cast checks only that the
	 * object is a HashMap, not its key and value types.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<Integer, DynamicChapterResults> deserializeDynamicChapterResultsData(byte[] dynamicChapterResultData) throws IOException {
		HashMap<Integer, DynamicChapterResults> dynamicChapterResults = null;
		try {
			dynamicChapterResults = (HashMap<Integer, DynamicChapterResults>) deserializeObject(dynamicChapterResultData);
		} catch (ClassNotFoundException cfe) {
			log.error("Error while deserializing dynamic-chapter-result data.");
		}
		return dynamicChapterResults;
	}

	/**
	 * Same null and error handling, for a survey element context.
	 */
	public static SurveyElementContext deserializeSurveyElementContextData(byte[] surveyElementData) throws IOException {
		SurveyElementContext surveyContext = null;
		try {
			surveyContext = (SurveyElementContext) deserializeObject(surveyElementData);
		} catch (ClassNotFoundException cfe) {
			log.error("Error while deserializing survey-element-context data.");
		}
		return surveyContext;
	}

	/**
	* Writes the questionnaire and its questions as length-prefixed units to the given stream.
	*
	* @param questionnaireContainer
	* @param finalout
	* @throws IOException
	*/
	public static void serializeQuestionnaire(SimpleQuestionnaireContainer questionnaireContainer, DataOutputStream finalout) throws IOException{
		//prepare entities
		BQuestionnaireWrapper questionnaire = (BQuestionnaireWrapper)questionnaireContainer.getQuestionnaire();
		// The container's questionnaire and each of its questions must be wrapper types, because
		// both are cast. The questionnaire unit is flushed first, then the question count goes
		// straight to finalout, then each question's id goes to finalout followed by its flushed
		// unit, and the chapter tree forms the last unit.
		IBQuestion[] questions = questionnaireContainer.getQuestions();
		Map imagesMap = new HashMap();	
		Hashtable imagesInQnnaire = questionnaire.getImages();
		Iterator entrySetItr = imagesInQnnaire.entrySet().iterator();
		while (entrySetItr.hasNext()) {
			Map.Entry entry = (Map.Entry)entrySetItr.next();
			long id = ((Integer)entry.getValue()).longValue();
			imagesMap.put(id, entry.getKey());
		}		
		String hashcode = "";
		
		//write unit data
		UnitDataOutputStream unitout = new UnitDataOutputStream(new ByteArrayOutputStream(), finalout);
	
		// Everything written to unitout stays in its buffer until flush, which emits the length
		// and then the bytes to finalout.
		unitout.writeInt(questionnaire.getVersion());//questionnaire data version 
		if(questionnaire.getUuid() != null) {
		unitout.writeUTF(getEmptyStringIfNull(questionnaire.getUuid()));
		}
		else {
			unitout.writeUTF(""); // the reader always reads a UTF here
		}
		unitout.writeLong(questionnaire.getCreated());
		unitout.writeLong(questionnaire.getLastSaved());
		unitout.writeInt(questionnaire.getChecksum());
		unitout.writeUTF(getEmptyStringIfNull(questionnaire.getPassword()));
		unitout.writeInt(questionnaire.getType());
		
		unitout.writeBoolean(questionnaire.isKeepCanceledResult());
		// The start question is the first question's id, or -1 when the container has no question
		// array.
		unitout.writeInt(questions == null ? -1 : questions[0].getQuestionId());
		// The providing-code, upload URL and upload host slots get empty strings, and the media
		// port gets -1.
		unitout.writeUTF(getEmptyStringIfNull(hashcode));
		unitout.writeUTF(getEmptyStringIfNull(null));
		unitout.writeUTF(getEmptyStringIfNull(null));
		unitout.writeInt(-1);
		// Languages go out as a count plus names. From here on, every translated text is written
		// as one string per language, in this array order.
		String[] languages = questionnaire.getLanguages();
		unitout.writeInt(languages.length);
		for (int i=0; i<languages.length; i++) {
			unitout.writeUTF(languages[i]);	
		}

		I18nContainer questionDefaultHeader = questionnaire.getRawQuestionDefaultHeader();
		
		// A missing or empty header text becomes a single blank, while a missing header container
		// writes an empty string for every language.
		if(questionDefaultHeader != null){
			for(int i=0; i<languages.length; i++) {
				String text = questionDefaultHeader.getTextForLanguage(languages[i]);
				if(text==null || "".equals(text)){ //an empty header is written as a single blank
					unitout.writeUTF(" ");
				}else{
					unitout.writeUTF(getEmptyStringIfNull(text));
				}
			}
		}else{
			for(int i=0; i<languages.length; i++){
				unitout.writeUTF("");
			}
		}
		
		I18nContainer qnnaireDesc = questionnaire.getRawQuestionnairedescMap();
		if(qnnaireDesc != null) {
			for(int i=0; i<languages.length; i++) {
				unitout.writeUTF(getEmptyStringIfNull(qnnaireDesc.getTextForLanguage(languages[i])));
			}
		}else{
			for(int i=0; i<languages.length; i++){
				unitout.writeUTF("");
			}
		}
		
		//commands
		Hashtable<Integer, I18nContainer> qnnaireCommands = questionnaire.getRawCommands();
		
		// Every default command id that is absent from the questionnaire's own commands is
		// appended to the list of commands disabled by default. With default ids 1, 2, 3, own
		// commands {1} and disabled-by-default {7}, the disabled list becomes 7, 2, 3. An id that
		// is both disabled by default and absent appears twice. qnnaireCommands must not be null
		// here.
		List allCommands = getDefaultQnnaireCommands();
		List disabledQnnaireCommands = getCommandsDisabledByDefault();
		Iterator allCommandsItr = allCommands.iterator();
		while (allCommandsItr.hasNext()) {
			Integer id = (Integer) allCommandsItr.next();
			if (!qnnaireCommands.containsKey(id)) {
				disabledQnnaireCommands.add(id);
			}
		}
		writeCommands(qnnaireCommands, disabledQnnaireCommands, languages, unitout);
		
		// Writes a count, then each coding's id followed by one text per language; a null map
		// writes count 0.
		Map<Integer, I18nContainer> codings = questionnaire.getRawCodings();	
		if(codings == null){
			unitout.writeInt(0);
		}else{
			unitout.writeInt(codings.size());
			Iterator<Integer> codingIdIterator = codings.keySet().iterator();
			while (codingIdIterator.hasNext()) {
				Integer codingId = codingIdIterator.next();
				unitout.writeInt(codingId.intValue());
				I18nContainer i18nContainer = codings.get(codingId);
				for(int i=0; i<languages.length; i++) {
					unitout.writeUTF(getEmptyStringIfNull(i18nContainer.getTextForLanguage(languages[i])));
				}
			}
		}
		
		// Writes a count, then each text property key followed by one text per language; a null
		// map writes count 0.
		Map<String, I18nContainer> textproperties = questionnaire.getRawTextProperties();
		if(textproperties == null){
			unitout.writeInt(0);
		}else{
			unitout.writeInt(textproperties.size());
			Iterator<String> textPropertyKeyItr = textproperties.keySet().iterator();
			while (textPropertyKeyItr.hasNext()) {
				String textPropertyKey = textPropertyKeyItr.next();
				unitout.writeUTF(textPropertyKey);
				I18nContainer i18nContainer = textproperties.get(textPropertyKey);
				for(int i=0; i<languages.length; i++) {
					unitout.writeUTF(getEmptyStringIfNull(i18nContainer.getTextForLanguage(languages[i])));
				}
			}
		}
		
		//quotas
		Map quotas = questionnaire.getQuotas();
		// A null or empty quota map writes count 0, so the reader does not set quotas at all.
		if(quotas != null && quotas.isEmpty() == false) {
			unitout.writeInt(quotas.size());
			Iterator quotaVarNameItr = quotas.keySet().iterator();
			while (quotaVarNameItr.hasNext()) {
				String quotaVarName = (String)quotaVarNameItr.next();
				unitout.writeUTF(quotaVarName);
				unitout.writeUTF((String)quotas.get(quotaVarName));
			}
		}else {
			unitout.writeInt(0);
		}
		
		//global variables
		String []globalvars = questionnaire.getGlobalvars();
		// Global variables are written as a count plus strings, with null entries written as empty
		// strings.
		if(globalvars != null && globalvars.length > 0) {
			unitout.writeInt(globalvars.length);
			for(int i=0; i<globalvars.length; i++){
				unitout.writeUTF(getEmptyStringIfNull(globalvars[i]));
			}
		}else {
			unitout.writeInt(0);
		}

		unitout.writeUTF(getEmptyStringIfNull(questionnaire.getMore()));
		// The property count is always 0, so deserializeQuestionnaire builds an empty property
		// table from this output.
		unitout.writeInt(0);//no properties
		
		// Writes a chapter count, then each chapter in the field order the reader consumes; a null
		// or empty array writes 0.
		ChapterTransferObject mappedChapters[] = questionnaire.getChapterEntities();
		if(mappedChapters != null && mappedChapters.length > 0){
			unitout.writeInt(mappedChapters.length);
			for(int i = 0; i < mappedChapters.length; i++){
				
				ChapterTransferObject chapter = mappedChapters[i];
				unitout.writeInt(chapter.getChapterId());
				unitout.writeBoolean(chapter.isRequiredMOutOfN());
				
				// getRawName() must be non-null, because it is queried once per language.
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF(getEmptyStringIfNull(chapter.getRawName().get(languages[j])));
				}
				
				unitout.writeInt(chapter.getParent());
				unitout.writeBoolean(chapter.isComplete());
				unitout.writeBoolean(chapter.isChapteroverview());
				// The permutation value is mapped to its name. When no name matches, the name for
				// 1 is written, so the reader always gets a string.
				String chapterpermutation = OrderType.matchType(chapter.getChapterpermutation());
				if(chapterpermutation == null)
					chapterpermutation = OrderType.matchType(1);
				unitout.writeUTF(chapterpermutation);
				unitout.writeUTF(getEmptyStringIfNull(chapter.getElementProperties()));//properties
				unitout.writeInt(chapter.getCount());
				
				BRotationScheduleWrapper rotationsSchedule = chapter.getRotationsSchedule();

				// A schedule is written only when it has at least one rotation item: the item
				// count, the type, then each item's rotation id and sequence array. Otherwise a
				// single 0 is written.
				if(rotationsSchedule != null && rotationsSchedule.getRotationItems() != null && rotationsSchedule.getRotationItems().length > 0){
					unitout.writeInt(rotationsSchedule.getRotationItems().length);
					unitout.writeInt(rotationsSchedule.getType());
					for (int j = 0; j < rotationsSchedule.getRotationItems().length; j++) {
						unitout.writeInt(rotationsSchedule.getRotationItems()[j].getRotationId());
						int[] sequence = rotationsSchedule.getRotationItems()[j].getSequence();
						SharedReaderWriter.writeIntArray(sequence, unitout);
					}
				}else{
					unitout.writeInt(0);//no rotation schedule
				}
			}
		}else{
			unitout.writeInt(0);
		}
		
		// deserializeQuestionnaire reads this trailer only while bytes remain.
		unitout.writeUTF(getEmptyStringIfNull(questionnaire.getElementproperties()));
		unitout.writeBoolean(false);//currently unused

		// Emits the questionnaire unit to finalout: its byte length, then its bytes.
		unitout.flush();

		// The question count goes directly to finalout, outside any unit, between the
		// questionnaire unit and the first question.
		finalout.writeInt(questions.length);

		// Each question is written in the order deserializeQuestion reads it.
		for(int i = 0; i < questions.length; i++) {
			//prepare
			BQuestionWrapper question = (BQuestionWrapper)questions[i];
			
			//write
			unitout.writeInt(question.getQuestionId());
			unitout.writeUTF(getEmptyStringIfNull(question.getVarname()));
			unitout.writeInt(question.getType());
			I18nContainer rawHeader = question.getRawHeader();
			if(rawHeader == null){
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF("");
				}
			}else {
				for(int j=0; j<languages.length; j++) {
					String text = rawHeader.getTextForLanguage(languages[j]);
					// Unlike the questionnaire header, only an empty string becomes a blank here;
					// a null text for a language is written as an empty string.
					if("".equals(text)){ //an empty header is written as a single blank
						unitout.writeUTF(" ");
					}else{
						unitout.writeUTF(getEmptyStringIfNull(text));
					}
				}
			}

			I18nContainer rawText = question.getRawText();
			if(rawText == null){
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF("");
				}
			}else {
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF(getEmptyStringIfNull(rawText.getTextForLanguage(languages[j])));
				}
			}
			unitout.writeBoolean(false);//textContainsLink currently unused

			//image
			if (question.getImageId()==-1) {
				unitout.writeInt(-1);
			} else {
				// The id is narrowed to int, so a long value outside the int range would wrap
				// around.
				int imageId = Long.valueOf(question.getImageId()).intValue();
				unitout.writeInt(imageId);
			}
			
			unitout.writeUTF(getEmptyStringIfNull(question.getAttachment()));//Attachment
			
			//autoCompletion
			if(question.getAutoCompletionList() != null && !("".equals(question.getAutoCompletionList()))){
				// A ".acl" suffix is cut at its first occurrence, so "survey.acl" becomes
				// "survey".
				String aclName = question.getAutoCompletionList();
				int extIdx = aclName.indexOf(".acl");
				if(extIdx > 0){ // a name starting with ".acl" stays whole, so it is not sent empty
					aclName = aclName.substring(0, extIdx);
				}
				unitout.writeUTF(aclName);
				// The required flag and the filter follow only in this branch, which matches the
				// reader's check for a non-empty name.
				unitout.writeBoolean(question.isAclEntryRequired());
				unitout.writeUTF(getEmptyStringIfNull(question.getAutoCompletionFilter()));
			}else{
				// Without a list only an empty name is written, so the reader reads neither flag
				// nor filter.
				unitout.writeUTF("");
			}
			
			
			I18nContainer rawHelp = question.getRawHelp();
			if(rawHelp == null){
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF("");
				}
			}else{
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF(getEmptyStringIfNull(rawHelp.getTextForLanguage(languages[j])));
				}
			}	
			
			//helpImage
			if (question.getHelpImageId()==-1) {
				unitout.writeInt(-1);
			} else {
				// Narrowed to int in the same way as the image id.
				int imageId = Long.valueOf(question.getHelpImageId()).intValue();
				unitout.writeInt(imageId); 
			}
			
			I18nContainer rawHint = question.getRawHint();
			if(rawHint == null){
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF("");
				}
			}else{
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF(getEmptyStringIfNull(rawHint.getTextForLanguage(languages[j])));
				}
			}		

			unitout.writeUTF(getEmptyStringIfNull(question.getElementProperties()));//properties
			
			I18nContainer rawDefaultvalue = question.getRawDefaultvalue();				
			if(rawDefaultvalue == null){
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF("");
				}
			}else{
				for(int j=0; j<languages.length; j++) {
					unitout.writeUTF(getEmptyStringIfNull(rawDefaultvalue.getTextForLanguage(languages[j])));
				}
			}
					
			unitout.writeUTF(getEmptyStringIfNull(question.getMaxvalue()));
			unitout.writeUTF(getEmptyStringIfNull(question.getMinvalue()));
			unitout.writeInt(question.getPrecision());
			unitout.writeInt(question.getScale());
			unitout.writeInt(question.getMaxchoice());
			unitout.writeInt(question.getMinchoice());
			unitout.writeInt(question.getCharacters());
			unitout.writeInt(question.getChoiceType());
			
			unitout.writeInt(question.getChapterId());
			unitout.writeBoolean(question.isQuickclick());
			unitout.writeBoolean(question.isRequired());
			unitout.writeBoolean(question.isRequiredMOutOfN());
			unitout.writeBoolean(question.isHiddeninput());
			unitout.writeBoolean(question.isAddchoiceallowed());
			unitout.writeBoolean(question.isUpdateallowed());
			unitout.writeBoolean(question.isUsedForIdent());
			unitout.writeInt(question.getDynchoiceorder());
			unitout.writeUTF(getEmptyStringIfNull(question.getMore()));
			
			Precondition precondition = question.getPrecondition();
			// A null Or or And array is written as count 0, so the reader gets an empty array.
			if (precondition != null) {
				unitout.writeBoolean(true);
				unitout.writeInt(precondition.getElsegotoquest());
				
				Or[] orList = precondition.getOr();
				unitout.writeInt((orList == null) ? 0 : orList.length);
				for (int j = 0; orList != null && j < orList.length; j++) {
					And[] andList = orList[j].getAnd();
					unitout.writeInt((andList == null) ? 0 : andList.length);
					for(int k=0; andList != null && k<andList.length; k++) {
						And and = andList[k];
						unitout.writeInt(and.getQuestionId());
						unitout.writeInt(and.getOperator());
						unitout.writeUTF(getEmptyStringIfNull(and.getValue()));
					}
				}
			} else {
				unitout.writeBoolean(false);
			}

			// Keys of the raw disabled question commands are parsed with Integer.valueOf, so a
			// non-numeric key throws NumberFormatException. The enabled entries written alongside
			// them are the questionnaire's commands, so each question repeats the full
			// questionnaire command texts.
			Map<String, I18nContainer> qCommands = question.getRawDisabledQnCommands();
			//build up disabled question commands list
			List disabledQuestionCommands = new ArrayList();
			Iterator<String> qCommandsItr = qCommands.keySet().iterator();
			while(qCommandsItr.hasNext()) {
				Integer command = Integer.valueOf(qCommandsItr.next());
				disabledQuestionCommands.add(command);
			}
			writeCommands(qnnaireCommands, disabledQuestionCommands, languages, unitout);
			
			List<BChoiceAnswerWrapper> rawDirectAnswers = question.getRawDirectAnswers();	
			// A non-null list, even an empty one, writes the answers flag as true, a count of 0
			// and no answers.
			if(rawDirectAnswers != null) {
				unitout.writeBoolean(true);
				unitout.writeInt(question.getAnswersIncludeAnswersQuest());
				unitout.writeInt(question.getAnswersIncludeAnswersType());
				
				int[] answerCodings = question.getAnswerCodings();
				if (answerCodings != null) {
					unitout.writeInt(answerCodings.length);
					for (int j = 0; j < answerCodings.length; j++) {
						unitout.writeInt(answerCodings[j]);
					}
				} else {
					unitout.writeInt(0);//empty answer array
				}
				
				unitout.writeInt(rawDirectAnswers.size());
				for (ListIterator<BChoiceAnswerWrapper> j = rawDirectAnswers.listIterator(); j.hasNext();) {

					BChoiceAnswerWrapper answer = j.next();
					unitout.writeInt(answer.getChoiceId());
					unitout.writeBoolean(answer.isSelected());
					unitout.writeBoolean(answer.isTextConatinsLink());
					
					I18nContainer answerRawText = answer.getRawText();
					// A missing or empty text container writes one empty string per language.
					if (answerRawText == null || answerRawText.isEmpty()) {
						for (int ii = 0; ii < languages.length; ii++) {
							unitout.writeUTF("");
						}
					} else {

						for (int ii = 0; ii < languages.length; ii++) {
							unitout.writeUTF(getEmptyStringIfNull(answerRawText.getTextForLanguage(languages[ii])));
						}
					}
					// The presence flag comes before the code because writeUTF cannot take null.
					if (answer.getCode() != null) {
						unitout.writeBoolean(true);
						unitout.writeUTF(answer.getCode());
					} else {
						unitout.writeBoolean(false);
					}

					int[] coordinates = answer.getCoordinates();
					// Coordinates are written only for an array of exactly four values. Anything
					// else writes four -1 values, which the reader treats as no coordinates.
					if (coordinates != null && coordinates.length == 4) {
						for (int k = 0; k<4; k++) {
							unitout.writeInt(coordinates[k]);
						}
					} else {
						for (int k = 0; k<4; k++) {
							unitout.writeInt(-1);
						}
						
					}
					unitout.writeBoolean(answer.isSingleAnswer());
					unitout.writeBoolean(answer.isFixedPosition());
					unitout.writeUTF(getEmptyStringIfNull(answer.getMore()));
					unitout.writeUTF(getEmptyStringIfNull(answer.getAttachment()));
				}
			} else {
				unitout.writeBoolean(false);
			}

			Condition[] conditions = question.getConditions();
			// A null or empty conditions array writes only false.
			if (conditions != null && conditions.length > 0) {
				unitout.writeBoolean(true);
				unitout.writeInt(conditions.length);
				for (int j = 0; j < conditions.length; j++) {
					Condition con = conditions[j];
					unitout.writeUTF(getEmptyStringIfNull(con.getFormula()));
					unitout.writeUTF(getEmptyStringIfNull(con.getConditionType()));
					unitout.writeInt(con.getGotoQuest());
					unitout.writeUTF(getEmptyStringIfNull(con.getValidationTextDe()));
					unitout.writeUTF(getEmptyStringIfNull(con.getValidationTextEn()));

				}
			} else {
				unitout.writeBoolean(false);
			}
	
			unitout.writeBoolean(false);//currently unused
			
			// The question id goes to finalout before the unit is flushed, so for each question
			// finalout holds the id, then the unit length, then the unit bytes.
			finalout.writeInt(question.getQuestionId());
			
			unitout.flush();
		}
		
		// tree structure of chapters and questions
		SharedReaderWriter.writeHashtable(getSortedHashTableFromMap(questionnaire.getQnnaireTreeAsSortedHashtable()), unitout);
		// The chapter tree, converted by getSortedHashTableFromMap, becomes the last unit.
		unitout.flush();

	}

	
	/**
	 * Returns a new mutable list on each call, because serializeQuestionnaire appends missing
	 * default commands to it. The ids come from mapping each name in
	 * CommandType.DISABLED_QNNAIRE_COMMANDS through CommandType.matchType, in array order.
	 */
	private static List getCommandsDisabledByDefault() {
		List commandsDisabledByDefault = new ArrayList();
		for (int i = 0; i<CommandType.DISABLED_QNNAIRE_COMMANDS.length; i++) {
			String commandName = CommandType.DISABLED_QNNAIRE_COMMANDS[i];
			int commandId = CommandType.matchType(commandName);
			commandsDisabledByDefault.add(Integer.valueOf(commandId));
		}
		return commandsDisabledByDefault;
	}
	
	/**
	 * Maps every default command name to its id, in array order; the caller only iterates over the
	 * result.
	 */
	private static List getDefaultQnnaireCommands() {
		List allCommandIds = new ArrayList();
		for (int i = 0; i<CommandType.DEFAULT_COMMANDS.length; i++) {
			String commandName = CommandType.DEFAULT_COMMANDS[i];
			int commandId = CommandType.matchType(commandName);
			allCommandIds.add(Integer.valueOf(commandId));
		}
		return allCommandIds;
	}
	
	/**
	 * Retrieves the SortedHashtable-object from a hashmap containing a linked-list which preserves the sequence of hashtable-insertion 
	 * @param map - hashmap containing the structure to be stored in a SortedHashtable
	 * @return the SortedHashtable containing the structure as original stored in the passed map
	 */
	private static SortedHashtable getSortedHashTableFromMap(LinkedHashMap map){
		// Expects map to hold "order", a list of Integer keys, and "map", a LinkedHashMap keyed by
		// the string form of those keys. Keys are inserted in the sequence of the order list.
		// Integer values are copied, nested LinkedHashMap values are converted recursively, and
		// any other or missing value is skipped. With order 5, 2 and map {"2": 7, "5": nested},
		// key 5 first gets the converted nested table, then key 2 gets 7.
		ArrayList order =(ArrayList)map.get("order");
		LinkedHashMap sortedMap = (LinkedHashMap)map.get("map");
		SortedHashtable sortedHashtable = new SortedHashtable();
		for(Iterator orderItr = order.iterator(); orderItr.hasNext();){
			Integer orderedKey = (Integer)orderItr.next(); 
			Object value = sortedMap.get(String.valueOf(orderedKey));
			if(value instanceof Integer){
				sortedHashtable.put(orderedKey, value);
			}else if(value instanceof LinkedHashMap){
				sortedHashtable.put(orderedKey, getSortedHashTableFromMap((LinkedHashMap)value));
			}
		}
		return sortedHashtable;
	}
	
	private static String getEmptyStringIfNull(String value) {
		return (value == null) ? "" : value;
	}
	
	/**
	 * Writes the total count, then each enabled command as its id, false and one text per
	 * language, then each disabled id as id and true with no text. For 2 enabled and 3 disabled
	 * commands with 2 languages, the count is 5, followed by 2 × (int, boolean, 2 strings) and 3 ×
	 * (int, boolean). A null table or list counts as 0 entries, and every value in commands must
	 * be an I18nContainer.
	 */
	private static void writeCommands(Hashtable commands, List disabledCommandIds, String[] languages, UnitDataOutputStream unitout) throws IOException {
		int activeCommandsCount = (commands == null) ? 0 : commands.size();
		int disabledCommandsCount = (disabledCommandIds == null) ? 0 : disabledCommandIds.size();
		int totalCommandsCount = activeCommandsCount + disabledCommandsCount;

		unitout.writeInt(totalCommandsCount);
		if (commands != null) {
			Iterator commandTypeIterator = commands.keySet().iterator();
			while (commandTypeIterator.hasNext()) {
				Integer commandType = (Integer) commandTypeIterator.next();
				unitout.writeInt(commandType.intValue());
				unitout.writeBoolean(false);
				I18nContainer i18nContainer = ((I18nContainer) commands.get(commandType));
				for (int i = 0; i < languages.length; i++) {
					String text = i18nContainer.getTextForLanguage(languages[i]);
					unitout.writeUTF(getEmptyStringIfNull(text));
				}
			}
		}
		if (disabledCommandIds != null) {
			Iterator commandIdItr = disabledCommandIds.iterator();
			while (commandIdItr.hasNext()) {
				Integer commandId = (Integer) commandIdItr.next();
				unitout.writeInt(commandId.intValue());
				unitout.writeBoolean(true);
			}
		}

	}

	/**
	 * @param serializable
	 * @return
	 * @throws IOException 
	 */
	public static byte[] serializeObject(Serializable serializable) throws IOException {
		// Writes the object graph with Java serialization; null input returns null without writing
		// anything.
		byte[] serialized = null;
		if (serializable != null) {
			ByteArrayOutputStream bos = null;
			ObjectOutputStream oos = null;
			try {
				bos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bos);
				oos.writeObject(serializable);
				serialized = bos.toByteArray();
			} finally {
				IOUtils.closeQuietly(bos);
				IOUtils.closeQuietly(oos);	
			}
		}
		return serialized;
	}
	
	/**
	 * Reads one object with Java serialization; null data returns null. Callers cast the result,
	 * and ClassNotFoundException passes up to them.
	 */
	public static Object deserializeObject(byte[] data) throws IOException, ClassNotFoundException {
		Object object = null;
		if (data != null) {
			ByteArrayInputStream bis = null;
			ObjectInputStream ois = null;
			try {
				bis = new ByteArrayInputStream(data);
				ois = new ObjectInputStream(bis);
				object = ois.readObject();
			} finally {
				IOUtils.closeQuietly(ois);
				IOUtils.closeQuietly(bis);
			}		
		}
		return object;
	}

	/**
	 * Reads response data in the older format that still contains the dynamic-chapter iteration id.
	 * @param data
	 * @param bResponse
	 * @throws IOException
	 */
	public static void deserializeResponseDataForMigrationFromV92ToV10(byte[] data, IBResponse bResponse)
			throws IOException {
		// Same as deserializeResponseData, except that a long dynamic chapter iteration id sits
		// between the remote part and the update count.
		DataInputStream din = null;
		try {
			din = new DataInputStream(new ByteArrayInputStream(data));
			
			RemoteSerializer remoteSerializer = RemoteSerializer.getRuseableInstance();
			remoteSerializer.internalizeResponse(bResponse, din);
			
			bResponse.setDynamicChapterIterationId(din.readLong());

			bResponse.setUpdateCount(din.readInt());
			// response ACL key
			if (din.readBoolean()) {
				bResponse.setResponseAclKey(din.readUTF());
			}
		} finally {
			if(din != null)
				din.close();
		}
	}

	/**
	 * Collects writes in baos and turns each flush into one unit on finalout: a 4-byte size, then
	 * the buffered bytes, after which the buffer is emptied. Flushing with nothing buffered writes
	 * a size of 0. A null finalout is rejected at construction.
	 */
	private static class UnitDataOutputStream extends DataOutputStream {

		private DataOutputStream finalout;
		private ByteArrayOutputStream baos;

		public UnitDataOutputStream(ByteArrayOutputStream baos, DataOutputStream finalout) {
			super(baos);
			if (finalout == null) {
				throw new IllegalArgumentException("finalout cannot be null");
			}
			this.finalout = finalout;
			this.baos = baos;
		}

		@Override
		public void flush() throws IOException {
			// Check size for 2GB overflow
			if (baos.size() == Integer.MAX_VALUE) {
				throw new IndexOutOfBoundsException("maximum size of ByteArrayOutputStream reached!");
			}
			// The size is written before the bytes, the form readUnit expects. The reset
			// afterwards starts the next unit empty; without it, every later unit would repeat the
			// bytes of earlier ones.
			finalout.writeInt(baos.size());
			baos.writeTo(finalout);
			finalout.flush();
			baos.reset();
		}
	}

}
