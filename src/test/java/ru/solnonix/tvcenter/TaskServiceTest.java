/*
 * Drives TaskService with one group whose sub-tasks come from a comma-separated intent extra. It
 * logs, in order, each step that runs, each failure and the group's outcome. The run helper starts
 * the service, waits until it stops itself, drains the main looper and returns the log, so the
 * checks compare whole sequences.
 */
package ru.solnonix.tvcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.solnonix.shared.TaskService;

public class TaskServiceTest extends AppTestCase
{
  /** Runs one group of the sub-tasks its intent names, e.g. "a,fail?,b" ("?" for optional ones). */
  public static class GroupService extends TaskService
  {
    /**
     * Synchronized because steps write from doInBackground and the service writes from its own
     * callbacks.
     */
    final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected Iterable<Task> getTasksToStart(Intent intent)
    {
      final TaskGroup group = new TaskGroup(this);
      for (String name : intent.getStringExtra("tasks").split(","))
        group.add(new Step(this, name.replace("?", "")), name.endsWith("?"));
      return list(group);
    }

    @Override
    protected void onTaskSucceeded(Task task)
    {
      mLog.add("group succeeded");
    }

    @Override
    protected void onTaskFailed(Task task, Exception err)
    {
      mLog.add("group failed");
    }
  }

  private static class Step extends TaskService.Task
  {
    private final String mName;

    Step(GroupService service, String name)
    {
      super(service);
      mName = name;
    }

    @Override
    protected void doInBackground() throws Exception
    {
      ((GroupService) getService()).mLog.add("ran " + mName);
      // Any name starting with "fail" throws, with the name as the message.
      if (mName.startsWith("fail"))
        throw new Exception(mName);
    }

    @Override
    protected void onFailed(Exception err)
    {
      ((GroupService) getService()).mLog.add("failed " + mName);
    }
  }

  // TaskService groups: a failing optional sub-task is passed over, a failing required one ends and fails the group
  @Test
  public void requiredSubTaskFailsTheGroupOptionalOneDoesNot() throws Exception
  {
    assertEquals(Arrays.asList("ran a", "ran fail", "failed fail", "ran b", "group succeeded"), run("a,fail?,b"));
    // b never runs: the failed required step ends the group before it.
    assertEquals(Arrays.asList("ran a", "ran fail", "failed fail", "group failed"), run("a,fail,b"));
  }

  private static List<String> run(String tasks) throws InterruptedException
  {
    final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupService.class).putExtra("tasks", tasks);
    final GroupService s = Robolectric.buildService(GroupService.class, intent).create().startCommand(0, 1).get();
    assertTrue(runUntil(() -> shadowOf(s).isStoppedBySelf(), 5000));
    // Runs whatever is still queued on the main looper before the log is read.
    shadowOf(Looper.getMainLooper()).idle();
    return s.mLog;
  }
}
