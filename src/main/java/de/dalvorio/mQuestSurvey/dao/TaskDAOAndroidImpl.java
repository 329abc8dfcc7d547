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
