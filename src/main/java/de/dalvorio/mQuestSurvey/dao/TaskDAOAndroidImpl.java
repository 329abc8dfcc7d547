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

    private static final String COLUMNS = "SELECT id, name, questionnaire, status FROM tasks";

    public IBTask getTaskById(String taskId, String language) {
        IBTask[] tasks = load(COLUMNS + " WHERE id = ?", new String[]{taskId});
        return tasks.length > 0 ? tasks[0] : null;
    }

    public IBTask[] loadAllTasks(String language) {
        return load(COLUMNS + " ORDER BY id", null);
    }

    public void storeOrUpdateTask(TaskTransferObject task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("name", task.getName());
        values.put("questionnaire", task.getQuestionnaireName());
        values.put("status", task.getStatus());
        MQuestDatabase.get().insertWithOnConflict("tasks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateTaskStatus(String taskId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        MQuestDatabase.get().update("tasks", values, "id = ?", new String[]{taskId});
    }

    public void storeMediaTaskMapping(String mediaFile, String taskId) {
        ContentValues values = new ContentValues();
        values.put("media_file", mediaFile);
        values.put("task_id", taskId);
        MQuestDatabase.get().insertWithOnConflict("media_task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteMappingForMediaFile(String mediaFile) {
        MQuestDatabase.get().delete("media_task", "media_file = ?", new String[]{mediaFile});
    }

    public void updateMediaFileName(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("media_file", newName);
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
            return c.moveToNext() ? c.getString(0) : null;
        }
    }

    private IBTask[] load(String sql, String[] args) {
        List<IBTask> tasks = new ArrayList<IBTask>();
        try (Cursor c = MQuestDatabase.get().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                TaskTransferObject task = new TaskTransferObject();
                task.setId(c.getString(0));
                task.setName(c.getString(1));
                task.setQuestionnaireName(c.getString(2));
                task.setStatus(c.getInt(3));
                tasks.add(task);
            }
        }
        return tasks.toArray(new IBTask[tasks.size()]);
    }
}
