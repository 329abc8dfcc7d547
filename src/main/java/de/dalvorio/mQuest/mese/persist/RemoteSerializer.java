package de.dalvorio.mQuest.mese.persist;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Serializes remote objects; only their values are written and read.
 */
public class RemoteSerializer {

    /**
     * The class has no instance fields, so the shared instance and new ones behave the same.
     */
    private static RemoteSerializer remoteSerializer;

    /** Initial capacity of the choice answer array; it grows as answers arrive. */
    private static final int INITIAL_CHOICE_CAPACITY = 64;

    /**
     * Retrieves an "empty" RemoteSerializer instance.
     * 
     * @return An "empty" RemoteSerializer instance
     */
    public static RemoteSerializer getNewInstance() {
        return new RemoteSerializer();
    }

    /**
     * Retrieves an empty, reuseable RemoteSerializer instance.
     * 
     * @return An empty, reuseable RemoteSerializer instance.
     */
    public static RemoteSerializer getRuseableInstance() {
        if (remoteSerializer == null) {
            remoteSerializer = new RemoteSerializer();
        }
        return remoteSerializer;
    }

    /**
     * Write data to stream.
     * 
     * @param results
     *            result set to be serialized.
     * @param out
     *            output stream
     * @exception IOException
     *                IO error
     * @see RemoteSerializer#internalizeResults
     */
    public void externalizeResults(final IBResults results, final OutputStream out)
                    throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }

        // The wrapper is neither flushed nor closed; DataOutputStream writes straight to out,
        // which stays open for the caller. Field order must match internalizeResults.
        DataOutputStream dout = new DataOutputStream(out);
        // A null questionnaire id is written as an empty string and reads back as empty, not null.
        dout.writeUTF(StringUtil.getEmptyStringIfNull(results.getQuestionnaireId()));
        dout.writeInt(results.getQuestionnaireVersion());
        dout.writeInt(results.getCanceledquestionings());
    }

    /**
     * Read data from stream.
     * 
     * @param results
     *            result set to be deserialized
     * @param in
     *            input strean
     * @exception IOException
     *                IO error
     * @see RemoteSerializer#externalizeResults
     */
    public void internalizeResults(final IBResults results, final DataInput in)
                    throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }

        try {
            results.setQuestionnaireId(in.readUTF());
            results.setQuestionnaireVersion(in.readInt());
            results.setCanceledquestionings(in.readInt());
        } catch (EOFException e) {
            throw new IllegalStateException("corrupt stream content results");
        }
    }

    /**
     * Write data to stream.
     * 
     * @param result
     *            result to be serialized.
     * @param out
     *            output strean
     * @exception IOException
     *                IO error
     * @see RemoteSerializer#internalizeResult
     */
    public void externalizeResult(final IBResult result, final OutputStream out)
                    throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }
        // Field order is server-side id, interviewer, status, result sequence, quota increments,
        // start time, end time, global variable values, version; internalizeResult reads in the
        // same order. A null interviewer is written as an empty string.
        DataOutputStream dout = new DataOutputStream(out);

        // Write the Server Side generated ("very unique") Id onto the Client
        dout.writeLong(result.getServersideGeneratedId());
        // Write the rest of the usual datas
        dout.writeUTF(StringUtil.getEmptyStringIfNull(result.getInterviewer()));
        dout.writeInt(result.getStatus());
        // A null or empty sequence is written as count 0 and reads back as null.
        SharedReaderWriter.writeIntArray(result.getResultSequence(), dout);
        // The empty table is stored on the result itself, so this write also leaves
        // getQuotaIncrements non-null afterwards.
        if (result.getQuotaIncrements() == null) {
            result.setQuotaIncrements(new Hashtable<Object, Object>());
        }
        SharedReaderWriter.writeHashtable(result.getQuotaIncrements(), dout);
        dout.writeLong(result.getStarttime());
        dout.writeLong(result.getEndtime());
        SharedReaderWriter.writeStringArray(result.getGlobalvarValues(), dout);
        dout.writeInt(result.getVersion());

    }

    /**
     * Read data from stream.
     * 
     * @param result
     *            result to be deserialized
     * @param in
     *            input strean
     * @exception IOException
     *                IO error
     * @see RemoteSerializer#externalizeResult
     */
    public void internalizeResult(final IBResult result, final DataInput in)
                    throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }
        try {
            // Retrieve the Server Side generated Id
            result.setServersideGeneratedId(in.readLong());

            result.setInterviewer(in.readUTF());
            result.setStatus(in.readInt());
            result.setResultSequence(SharedReaderWriter.readIntArray(in));
            // A fresh table is always set, so a count of 0 gives an empty table rather than null.
            Hashtable quotaIncrements = new Hashtable<Object, Object>();
            SharedReaderWriter.readHashtable(in, quotaIncrements);
            result.setQuotaIncrements(quotaIncrements);

            result.setStarttime(in.readLong());
            result.setEndtime(in.readLong());
            result.setGlobalvarValues(SharedReaderWriter.readStringArray(in));
            result.setVersion(in.readInt());
        } catch (EOFException e) {
            // Only end of stream is converted here; other IOExceptions pass through.
            throw new IllegalStateException("corrupt stream content of result");
        }
    }

    /**
     * Internalize response from input.
     * 
     * @param response
     *            response to be internalized
     * @param in
     *            input stream
     * @exception IOException
     *                IO error
     */
    public void internalizeResponse(final IBResponse response, final DataInput in)
                    throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }

        try {
            response.setQuestionId(in.readInt());
            // timestamps for this response question
            boolean receiveTimestamps = in.readBoolean();
            if (receiveTimestamps) {
                response.setStarttime(in.readLong());
                response.setEndtime(in.readLong());
            } else {
                response.setStarttime(-1);
                response.setEndtime(-1);
            }

            // Answered Choices
            int icount = in.readInt();
            // Capacity starts at min(icount, 64) and doubles up to icount, e.g. 200 grows 64, 128,
            // 200, so a short stream fails before a huge announced count is allocated. The final
            // length equals icount; 0 gives an empty array. A negative count fails here and is
            // wrapped below.
            IBChoiceAnswer[] ca = new IBChoiceAnswer[Math.min(icount, INITIAL_CHOICE_CAPACITY)];
            if (icount > 0) {
                for (int i = 0; i < icount; i++) {
                    if (i == ca.length) {
                        IBChoiceAnswer[] grown = new IBChoiceAnswer[(int) Math.min(
                                        icount, 2L * ca.length)];
                        System.arraycopy(ca, 0, grown, 0, i);
                        ca = grown;
                    }
                    // Read ChoiceAnswers from Stream
                    ca[i] = new BChoiceAnswer();
                    ca[i].setChoiceAnswerId(in.readInt());
                    ca[i].setQuestionId(in.readInt());
                    ca[i].setSelected(in.readBoolean());
                }
            }
            // Set the loaded ChoiceAnswers into the response object
            response.setSelectedChoices(ca);

            // Open Text Answer
            response.setResponseText(in.readUTF());
            response.setResponseComment(in.readUTF());
        }
        catch (Exception ex) {
            // Every failure, including end of stream and IOException, becomes an unchecked
            // RuntimeException carrying the cause's text.
            throw new RuntimeException("corrupt stream content response " + ex.toString());
        }
    }

    /**
     * Externalize this object.
     * 
     * @param serializeTimestamp
     *            serialize timestamp
     * @param response
     *            response to be externalized
     * @param out
     *            output stream
     * @exception IOException
     *                IO error
     */
    public void externalizeResponse(final IBResponse response,
                    boolean serializeTimestamp, final OutputStream out)
                    throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }
        DataOutputStream dout = new DataOutputStream(out);

        // Layout must match internalizeResponse: question id, timestamp flag, optional start and
        // end, choice count, then per choice its id, survey element id and selected flag, then
        // text and comment.
        dout.writeInt(response.getQuestionId());

        // timestamps for this response question
        dout.writeBoolean(serializeTimestamp);
        if (serializeTimestamp) {
            dout.writeLong(response.getStarttime());
            dout.writeLong(response.getEndtime());
        }
        IChoice[] selectedChoiceAnswers = response.getSelectedChoices();
        // Null choices are written as count 0 and read back as an empty array.
        int icount = selectedChoiceAnswers == null ? 0 : selectedChoiceAnswers.length;
        dout.writeInt(icount);
        IChoice choice;
        for (int i = 0; i < icount; i++) {
            choice = selectedChoiceAnswers[i];
            // The reader stores this choice id as the choice answer id and the survey element id
            // as the question id.
            dout.writeInt(choice.getChoiceId());
            dout.writeInt(choice.getSurveyElementId());
            dout.writeBoolean(choice.isSelected());
        }

        // Null text and comment are written as empty strings.
        dout.writeUTF(StringUtil.getEmptyStringIfNull(response.getResponseText()));
        dout.writeUTF(StringUtil.getEmptyStringIfNull(response.getResponseComment()));
    }

    /**
     * Resets a choice answer instance so that it can be reused.
     * 
     * @param ca
     */
    private void resetChoiceAnswerInstance(IBChoiceAnswer ca) {
        ca.setQuestionId(-1);
        ca.setChoiceAnswerId(-1);
        ca.setMissing(false);
        ca.setSelected(false);
        ca.setText(null);
    }

}
