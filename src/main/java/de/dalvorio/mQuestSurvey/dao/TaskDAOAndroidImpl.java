/*
 * Stores tasks in the tasks table and the link from media files to tasks in media_task. Reads of
 * whole tasks go through load, which builds a TaskTransferObject from each row in the column order
 * of SELECT_TASKS. Id and name lists go through strings, which collects the first column of each
 * row. The list queries are ordered by id, questionnaire name or media file name. The interface
 * constants STATUS_ALL and TASK_TYPE_ALL switch the filtered queries to their unfiltered form.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks in the app's database.
 */
public class TaskDAOAndroidImpl implements ITaskDAO {

    /**
     * Column order must match the indexes used in load.
     */
    private static final String SELECT_TASKS = "SELECT id, name, questionnaire, status, version, finish_type, task_type FROM tasks";

    public IBTask getTaskById(String taskId, String language) {
        IBTask[] tasks = load(SELECT_TASKS + " WHERE id = ?", new String[]{taskId});
        // The id is the primary key, so at most one task is found.
        return tasks.length > 0 ? tasks[0] : null;
    }

    public IBTask[] loadAllTasks(String language) {
        return load(SELECT_TASKS + " ORDER BY id", null);
    }

    /**
     * A new task is stored with its status; a task on the device keeps its status (the work done
     * on the device) and takes the rest.
     */
    public void storeOrUpdateTask(TaskTransferObject task) {
        // Status stays out of these values so that an update keeps the status of a task already on
        // the device.
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("name", task.getName());
        values.put("questionnaire", task.getQuestionnaireName());
        values.put("version", task.getVersion());
        values.put("finish_type", task.getFinishType());
        values.put("task_type", task.getTaskType());
        // update returns the number of changed rows; 0 means the id is new, and only then is the
        // task inserted together with its status.
        if (MQuestDatabase.get().update("tasks", values, "id = ?", new String[]{task.getId()}) == 0) {
            values.put("status", task.getStatus());
            MQuestDatabase.get().insertOrThrow("tasks", null, values);
        }
    }

    public void updateTaskStatus(String taskId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // An unknown id changes nothing.
        MQuestDatabase.get().update("tasks", values, "id = ?", new String[]{taskId});
    }

    public void storeMediaTaskMapping(String mediaFile, String taskId) {
        ContentValues values = new ContentValues();
        values.put("media_file", mediaFile);
        values.put("task_id", taskId);
        // The file name is the primary key, so mapping a file again moves it to the new task.
        MQuestDatabase.get().insertWithOnConflict("media_task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteMappingForMediaFile(String mediaFile) {
        MQuestDatabase.get().delete("media_task", "media_file = ?", new String[]{mediaFile});
    }

    public void updateMediaFileName(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("media_file", newName);
        // If newName is already mapped, REPLACE deletes that row, e.g. renaming a.jpg to b.jpg
        // leaves one row b.jpg with the task of a.jpg.
        MQuestDatabase.get().updateWithOnConflict("media_task", values, "media_file = ?", new String[]{oldName},
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String[] loadMediaDataForTask(String taskId) {
        List<String> files = new ArrayList<String>();
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT media_file FROM media_task WHERE task_id = ? ORDER BY media_file",
                new String[]{taskId})) {
            while (c.moveToNext()) {
                files.add(c.getString(0));
            }
        }
        return files.toArray(new String[files.size()]);
    }

    public String loadTaskIdForMediaFile(String mediaFile) {
        try (Cursor c = MQuestDatabase.get().rawQuery("SELECT task_id FROM media_task WHERE media_file = ?",
                new String[]{mediaFile})) {
            // On a fresh cursor moveToNext lands on the first row, as moveToFirst would.
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    public String[] loadTasksIdsWithStatus(int status) {
        // STATUS_ALL returns every task id whatever its status.
        return status == STATUS_ALL ? strings("SELECT id FROM tasks ORDER BY id")
                : strings("SELECT id FROM tasks WHERE status = ? ORDER BY id", String.valueOf(status));
    }

    public String[] loadTaskIdList(int taskType) {
        return taskType == TASK_TYPE_ALL ? strings("SELECT id FROM tasks ORDER BY id")
                : strings("SELECT id FROM tasks WHERE task_type = ? ORDER BY id", String.valueOf(taskType));
    }

    public String[] loadTaskForQuestionnaireWithTaskType(String qnnaireName, int taskType) {
        // TASK_TYPE_ALL drops only the task-type filter; the questionnaire filter stays.
        return taskType == TASK_TYPE_ALL ? strings("SELECT id FROM tasks WHERE questionnaire = ? ORDER BY id", qnnaireName)
                : strings("SELECT id FROM tasks WHERE questionnaire = ? AND task_type = ? ORDER BY id", qnnaireName,
                        String.valueOf(taskType));
    }

    public IBTask[] loadTaskForQuestionnaire(String qnnaireName, String language) {
        return load(SELECT_TASKS + " WHERE questionnaire = ? ORDER BY id", new String[]{qnnaireName});
    }

    public String[] loadQuestionnaireNameList(int taskType) {
        // DISTINCT gives each questionnaire once, however many tasks it has.
        return taskType == TASK_TYPE_ALL ? strings("SELECT DISTINCT questionnaire FROM tasks ORDER BY questionnaire")
                : strings("SELECT DISTINCT questionnaire FROM tasks WHERE task_type = ? ORDER BY questionnaire",
                        String.valueOf(taskType));
    }

    public String loadQuestionnaireName(String taskId) {
        // Reads the whole task to return one field; an unknown id gives null.
        IBTask task = getTaskById(taskId, null);
        return task == null ? null : task.getQuestionnaire();
    }

    public String loadTaskName(String taskId) {
        IBTask task = getTaskById(taskId, null);
        return task == null ? null : task.getName();
    }

    public void storeGeneratedTask(TaskTransferObject task) {
        // Sets the type on the object before storing, so the task is always stored as generated;
        // an existing task with the same id takes this type and keeps its status.
        task.setTaskType(IBTask.TASK_TYPE_GENERATED);
        storeOrUpdateTask(task);
    }

    public void updateFinishType(String taskId, long finishType) {
        ContentValues values = new ContentValues();
        values.put("finish_type", finishType);
        MQuestDatabase.get().update("tasks", values, "id = ?", new String[]{taskId});
    }

    public void deleteTask(String taskId) {
        // The media mappings of the task are removed with it; only table rows are deleted here, no
        // files.
        MQuestDatabase.get().delete("media_task", "task_id = ?", new String[]{taskId});
        MQuestDatabase.get().delete("tasks", "id = ?", new String[]{taskId});
    }

    /**
     * Returns the first column of every row, or an empty array when no row matches.
     */
    private String[] strings(String sql, String... args) {
        List<String> values = new ArrayList<String>();
        try (Cursor c = MQuestDatabase.get().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values.toArray(new String[values.size()]);
    }

    private IBTask[] load(String sql, String[] args) {
        List<IBTask> tasks = new ArrayList<IBTask>();
        try (Cursor c = MQuestDatabase.get().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                TaskTransferObject task = new TaskTransferObject();
                task.setId(c.getString(0));
                task.setName(c.getString(1));
                task.setQuestionnaireName(c.getString(2));
                // The status, version, finish type and task type columns have defaults or are
                // always set on insert, and are read back by position.
                task.setStatus(c.getInt(3));
                task.setVersion(c.getLong(4));
                task.setFinishType(c.getLong(5));
                task.setTaskType(c.getInt(6));
                tasks.add(task);
            }
        }
        return tasks.toArray(new IBTask[tasks.size()]);
    }
}
