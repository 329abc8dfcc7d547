/*
 * Converts between sync transfer objects and JSON. Reviews are written into one object under
 * "reviews". Parsed task and chapter objects are read into TaskTransferObject and
 * ChapterTransferObject arrays, one element per input in the same order. Required keys are read
 * with get methods, which throw JSONException when the key is missing. All other keys use opt
 * methods with defaults, so their absence never fails. The methods share no state.
 */
package de.dalvorio.json;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps the transfer objects of the sync to the JSON texts of the socket protocol and back.
 * <ul>
 * <li>review data: {"reviews":[{"persistId":1,"resultId":&lt;server id of the result&gt;,
 * "questionnaire":"..","reviewer":"..","created":&lt;ms&gt;,"review":".."}, ...]}</li>
 * <li>task: {"id":"..","name":"..","questionnaire":"..","version":1,"status":1,"finishType":-1,
 * "attachments":[{"name":"..","type":"image","hash":123}, ...]}</li>
 * <li>chapter: {"chapterId":1,"parent":0,"name":{"de":"..","en":".."},"requiredMOutOfN":false,
 * "complete":false,"chapteroverview":false,"chapterpermutation":0,"elementProperties":"..","count":0}</li>
 * </ul>
 */
public class MQuestJsonObjectMapper {

    public static JSONObject mapReviewDataToJSON(ReviewTO[] reviews) {
        JSONArray array = new JSONArray();
        // reviews must not be null; an empty array yields {"reviews":[]}.
        for (int i = 0; i < reviews.length; i++) {
            ReviewTO review = reviews[i];
            JSONObject json = new JSONObject();
            json.put("persistId", Integer.valueOf(review.getPersistId()));
            json.put("resultId", Long.valueOf(review.getServersideResultId()));
            // Null strings are written as "" so that each review carries all six keys, because the
            // platform's org.json put removes a key whose value is null.
            json.put("questionnaire", StringUtil.getEmptyStringIfNull(review.getQuestionnaireName()));
            json.put("reviewer", StringUtil.getEmptyStringIfNull(review.getReviewer()));
            json.put("created", Long.valueOf(review.getCreated()));
            json.put("review", StringUtil.getEmptyStringIfNull(review.getReview()));
            array.put(json);
        }
        return new JSONObject().put("reviews", array);
    }

    public static TaskTransferObject[] mapJsonObjectsToTaskToArray(JSONObject[] jsonTasks) throws JSONException {
        TaskTransferObject[] tasks = new TaskTransferObject[jsonTasks.length];
        for (int i = 0; i < jsonTasks.length; i++) {
            JSONObject json = jsonTasks[i];
            TaskTransferObject task = new TaskTransferObject();
            // id and questionnaire are required: if either is missing, JSONException is thrown and
            // no array is returned.
            task.setId(json.getString("id"));
            // The name defaults to the id just set, so {"id":"T7",...} gives a task named "T7".
            task.setName(json.optString("name", task.getId()));
            task.setQuestionnaireName(json.getString("questionnaire"));
            task.setVersion(json.optLong("version", 0));
            task.setStatus(json.optInt("status", 1));
            // An absent version, status or finishType gives 0, 1 or -1 respectively.
            task.setFinishType(json.optLong("finishType", -1));
            List<AttachmentInfoContainer> attachments = new ArrayList<AttachmentInfoContainer>();
            JSONArray jsonAttachments = json.optJSONArray("attachments");
            // The null check in the loop condition means a task without an attachments array gets
            // an empty list, not null.
            for (int j = 0; jsonAttachments != null && j < jsonAttachments.length(); j++) {
                JSONObject attachment = jsonAttachments.getJSONObject(j);
                // Each attachment must have a name; a missing type becomes "" and a missing hash
                // becomes 0.
                attachments.add(new AttachmentInfoContainer(attachment.getString("name"),
                        attachment.optString("type", ""), Long.valueOf(attachment.optLong("hash", 0))));
            }
            task.setAttachments(attachments);
            tasks[i] = task;
        }
        return tasks;
    }

    public static ChapterTransferObject[] mapJsonObjectsToChapterTransferObjects(JSONObject[] jsonChapters)
        throws JSONException {
        ChapterTransferObject[] chapters = new ChapterTransferObject[jsonChapters.length];
        for (int i = 0; i < jsonChapters.length; i++) {
            JSONObject json = jsonChapters[i];
            ChapterTransferObject chapter = new ChapterTransferObject();
            // chapterId is the only required key of a chapter.
            chapter.setChapterId(json.getInt("chapterId"));
            chapter.setParent(json.optInt("parent", 0));
            Map<String, String> names = new HashMap<String, String>();
            JSONObject jsonNames = json.optJSONObject("name");
            // A missing or non-object name yields an empty map. Otherwise each language key maps
            // to its text, e.g. {"de":"Start","en":"Start"}.
            for (Iterator keys = jsonNames == null ? null : jsonNames.keys(); keys != null && keys.hasNext();) {
                String language = (String) keys.next();
                names.put(language, jsonNames.getString(language));
            }
            chapter.setRawName(names);
            // The flags are compared as text, so both JSON true and the string "true" count as
            // true. Any other value, such as 1, counts as false.
            chapter.setRequiredMOutOfN("true".equals(json.optString("requiredMOutOfN", "false")));
            chapter.setComplete("true".equals(json.optString("complete", "false")));
            chapter.setChapteroverview("true".equals(json.optString("chapteroverview", "false")));
            chapter.setChapterpermutation(json.optInt("chapterpermutation", 0));
            // A missing elementProperties stays null rather than becoming empty text.
            chapter.setElementProperties(json.optString("elementProperties", null));
            chapter.setCount(json.optInt("count", 0));
            chapters[i] = chapter;
        }
        return chapters;
    }
}
