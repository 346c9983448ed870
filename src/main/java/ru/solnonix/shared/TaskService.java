/*
 * Runs units of work for an Android started service: the subclass turns each start intent into
 * tasks, which are added to mTasks and executed, and the service stops itself once that set is
 * empty. A Task checks needsSkipping and calls onBeforeStart on the calling thread, runs
 * doInBackground on a new thread, and posts its outcome to the service's Handler. There the task's
 * own hook runs first, then the service removes the task and calls its matching service hook.
 * TaskGroup is a Task whose background work runs its sub-tasks in order on that one thread,
 * blocking on a monitor while each sub-task's main-thread steps run.
 */
package ru.solnonix.shared;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TaskService extends Service {

	private static final String TAG = "TaskService";
	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread, the main
	 * thread for a service, so all posted outcomes run one at a time there.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Holds tasks started from onStartCommand whose outcome has not yet been handled; it is
	 * changed only on the main thread. Sub-tasks of a group are never added.
	 */
	protected final Set<Task> mTasks = new HashSet<Task>();


	// *********************************************************************************************
	// *                                     OVERRIDE                                              *
	// *********************************************************************************************

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service lives only through start
		// commands until stopIfDone stops it.
		return null;
	}

	public final Handler getHandler() { return mHandler;	}

	/**
	 * A started task stays in the set until its posted outcome runs, so the check made at the end
	 * of onStartCommand cannot stop the service while any outcome is pending.
	 */
	private void stopIfDone() {
		if (mTasks.isEmpty()) {
			stopSelf();
		}
	}

	/**
	 * Each handler follows the same order: remove the task, call the service hook, then check
	 * whether the set is now empty.
	 */
	private void handleSkippedTask(Task task) {
		mTasks.remove(task);
		onTaskSkipped(task);
		stopIfDone();
	}

	private void handleFailedTask(Task task, Exception err) {
		mTasks.remove(task);
		onTaskFailed(task, err);
		stopIfDone();
	}

	private void handleSucceededTask(Task task) {
		mTasks.remove(task);
		onTaskSucceeded(task);
		stopIfDone();
	}

	private void handleCancelledTask(Task task) {
		mTasks.remove(task);
		onTaskCancelled(task);
		stopIfDone();
	}

	/**
	 * Wraps the varargs in a fixed-size list, handy as a return value for getTasksToStart.
	 */
	protected final Iterable<Task> list(Task... subtasks) {
		return Arrays.asList(subtasks);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int res;
		// A null intent comes when the system restarts a sticky service; with nothing to start,
		// only the stop check runs.
		if (intent == null) {
			stopIfDone();
			res = super.onStartCommand(intent, flags, startId);
		}
		else {
			Iterable<Task> tasks = null;
			// A throw here is logged and handled like a null result: no tasks start, and the
			// service may stop.
			try {
				tasks = getTasksToStart(intent);
			} catch (Exception ex) {
				Log.e(TAG, "Failed to get tasks to start", ex);
			}
			if (tasks != null) {
				for (Task task : tasks) {
					try {
						// Added before execute because execute always posts an outcome whose
						// handler removes the task.
						mTasks.add(task);
						task.execute();
					} catch (Exception ex) {
						Log.e(TAG, "Failed to start the new task", ex);
					}
				}
			}
			stopIfDone();
			// The default start mode from Service is returned in both branches.
			res = super.onStartCommand(intent, flags, startId);
		}
		return res;
	}

	protected abstract Iterable<Task> getTasksToStart(Intent intent);


	// *********************************************************************************************
	// *                                      CALLBACKS                                            *
	// *********************************************************************************************

	protected void onTaskSucceeded(Task task) { }

	protected void onTaskCancelled(Task task) { }

	protected void onTaskFailed(Task task, Exception err) { }

	/**
	 * Skipped tasks get only this service hook; Task has no skip hook of its own.
	 */
	protected void onTaskSkipped(Task task) { }


	// *********************************************************************************************
	// *                                     INNER CLASS                                           *
	// *********************************************************************************************

	@SuppressWarnings("WeakerAccess")
	public static abstract class Task
	{
		private static final String TAG = "TaskService.Task";
		/**
		 * Makes execute one-shot; a second call throws, which onStartCommand catches and logs.
		 */
		private boolean mHasBeenRun = false;
		/**
		 * Set only by the background thread, so it stays false for a task that was skipped or
		 * failed in onBeforeStart.
		 */
		private boolean mDone = false;
		/**
		 * Guards mDone and mCancelled, which the main and background threads both read and write.
		 */
		private final Object mDoneCancelSync = new Object();
		private boolean mCancelled = false;
		private final TaskService mService;

		public Task(TaskService service)
		{
			if (service==null) throw new IllegalArgumentException("Argument 'service' must not be null");
			mService = service;
		}

		protected Handler getHandler() { return mService.getHandler(); }
		protected final boolean isCancelled() { synchronized (mDoneCancelSync) { return mCancelled; } }

		public void cancel()
		{
			// Only sets a flag; the outcome reads it once doInBackground returns, so long work
			// ends early only if it polls isCancelled. Once done, cancel does nothing.
			synchronized (mDoneCancelSync) { if (!mDone) mCancelled = true; }
		}

	    /**
		 * @return true once the background work of this task has finished
		 */
		public final boolean isDone()
		{
			synchronized (mDoneCancelSync) { return mDone; }
		}

		protected TaskService getService() { return mService; }

		public final void execute() {
			if (mHasBeenRun) throw new RuntimeException("This task has already been run");
			mHasBeenRun=true;
			Exception tmpErr = null;
			boolean skipping;
			// An exception from needsSkipping counts as a request to skip.
			try { skipping = needsSkipping(); }
			catch (Exception ex) {
				Log.d(TAG, "Task's 'needsSkipping' method failed: that's strange", ex);
				skipping = true;
			}
			if (skipping) {
				// The skip is posted, not handled inline, so removal from mTasks happens after
				// onStartCommand has finished its loop.
				getHandler().post(new Runnable() {
					@Override public void run() { handleSkip(); }
				});
				return;
			}
			try { onBeforeStart(); }
			catch (final Exception ex) {
				Log.d(TAG, "Task's 'onBeforeStart' method failed: that's strange", ex);
				tmpErr=ex;
			}
			// Copied into a final local so the anonymous Runnable can capture it.
			final Exception onBeforeStartErr = tmpErr;
			if (onBeforeStartErr != null) {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						handleFail(onBeforeStartErr);
					}
				});
			}
			else {
				// Each task gets its own thread; the random name suffix, from 0 to 100000, is for
				// logs and need not be unique.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Exception doInBackgroundErr = null;
						try { doInBackground(); }
						catch (Exception ex) {
							Log.d(TAG, "Task's 'doInBackground' method failed: that's normal, but log anyway :)", ex);
							doInBackgroundErr=ex;
						}
						final Exception tmpErr = doInBackgroundErr;
						if (tmpErr != null) {
							getHandler().post(new Runnable() {
								@Override
								public void run() {
									handleFail(tmpErr);
								}
							});
						}
						else {
							// Cancellation is checked only when doInBackground finished without
							// error, so an error always wins over a cancel.
							if (isCancelled()) {
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										handleCancel();
									}
								});
							}
							else {
								getHandler().post(new Runnable() {
									@Override
									public void run() {
										handleSuccess();
									}
								});
							}
						}
						// Set after the outcome is posted, so the main thread may run the outcome
						// before or after this flag changes.
						synchronized (mDoneCancelSync) { mDone = true; }
					}
				}, "BgTaskGroup_" + Math.round(Math.random() * 100000)).start();
			}
		}

		private void handleSuccess() {
			Log.d(TAG, "!-!-!-!-!-!-!-!-!-!-!-!-!-HANDLE-SUCCESS-!-!-!-!-!-!-!-!-!-!-!-!-!");
			// Exceptions from the task hook are swallowed so that the service always removes the
			// task.
			try { onSucceeded(); }
			catch (Exception ex) {
				Log.d(TAG, "Task's 'onSucceeded' method failed: that's strange", ex);
			}
			mService.handleSucceededTask(this);
		}

		private void handleFail(Exception err) {
			Log.d(TAG, "!-!-!-!-!-!-!-!-!-!-!-!-!-HANDLE-FAIL-!-!-!-!-!-!-!-!-!-!-!-!-!");
			try { onFailed(err); }
			catch (Exception ex) {
				Log.d(TAG, "Task's 'onFailed' method failed: that's strange", ex);
			}
			mService.handleFailedTask(this, err);
		}

		private void handleSkip() {
			mService.handleSkippedTask(this);
		}

		private void handleCancel() {
			Log.d(TAG, "!-!-!-!-!-!-!-!-!-!-!-!-!-HANDLE-CANCEL-!-!-!-!-!-!-!-!-!-!-!-!-!");
			try { onCancelled(); }
			catch (Exception ex) {
				Log.d(TAG, "Task's 'onCancelled' method failed: that's strange", ex);
			}
			mService.handleCancelledTask(this);
		}

		/**
		 * Checked before the task is started.
		 * @return true if the task should be skipped instead of run
		 */
		protected boolean needsSkipping() { return false; }
		/**
		 * Runs on the thread calling execute, before the background thread starts; a throw fails
		 * the task and doInBackground never runs.
		 */
		protected void onBeforeStart() { }
		protected void onFailed(Exception err) { } // called on main thread after the task failed
		protected void onSucceeded() { } // called on main thread after 'doInBackground' succeeded
		protected void onCancelled() { }
		protected abstract void doInBackground() throws Exception ; // called on background thread;
	}

	/**
	 * Runs its sub-tasks in order of adding; a required sub-task that fails or ends cancelled
	 * makes the group fail, while an optional one is reported and the loop goes on.
	 */
	@SuppressWarnings("WeakerAccess")
	public static class TaskGroup extends Task
	{
		private static final String TAG = "TaskService.TaskGroup";
		/**
		 * The background thread waits on this monitor while posted runnables do their main-thread
		 * work, and each runnable notifies it when done.
		 */
		private final Object mSync=new Object();
		private final List<TaskGroupElement> mTasks=new ArrayList<TaskGroupElement>();
		/**
		 * Written on the main thread and read by the background thread after the wait; reset for
		 * each sub-task.
		 */
		private boolean skipping;
		private Exception err;

		public TaskGroup(TaskService service) { super(service); }

		/**
		 * Sub-tasks run inside a group never set their own done flag, so each one is flagged. The
		 * running one reports cancelled if it ends cleanly, and the loop stops before the next.
		 */
		@Override public void cancel() {
			super.cancel();
			for (TaskGroupElement tge : mTasks) {
				if (!tge.task.isDone()) tge.task.cancel();
			}
		}

		public final TaskGroup add(Task task) { return add(task, false); }

		public final TaskGroup add(Task task, boolean optional)
		{
			if (task==null) throw new IllegalArgumentException("Argument 'task' must not be null");
			// Sub-tasks must share the group's service.
			if (task.getService()!=this.getService()) {
				throw new IllegalArgumentException("Added task must belong to the same service as the TaskGroup");
			}
			mTasks.add(new TaskGroupElement(task, optional));
			return this;
		}

		@Override protected final void doInBackground() throws Exception
		{
			for (final TaskGroupElement tge : mTasks) {
				if (isCancelled()) break;
				err=null;
				skipping=false;
				// Posting while holding mSync means the runnable's notifyAll cannot run until wait
				// has released the monitor, so the wake-up cannot be lost.
				synchronized (mSync) {
					getHandler().post(new Runnable() {
						@Override public void run() {
							try { skipping = tge.task.needsSkipping(); }
							catch (Exception ex) {
								Log.d(TAG, "Task's 'needsSkipping' method failed: that's strange", ex);
								skipping=true;
							}
							if (!skipping) {
								try { tge.task.onBeforeStart(); }
								catch (Exception ex) {
									Log.d(TAG, "Task's 'onBeforeStart' method failed: that's strange", ex);
									err=ex;
								}
							}
							synchronized (mSync) { mSync.notifyAll(); }
						}
					});
					mSync.wait();
				}
				// A skipped optional sub-task moves on; a skipped required one ends the loop with
				// no error, so the group itself then succeeds, or ends cancelled if cancel was
				// called.
				if (skipping) {
					onSubTaskSkipped(tge.task, tge.optional);
					if (!tge.optional) break;
					else continue;
				}
				// When onBeforeStart failed, doInBackground is skipped and err leads to the
				// failure branch below.
				if (err==null) {
					onSubTaskStarted(tge.task, tge.optional);
					try { tge.task.doInBackground(); }
					catch (Exception ex) {
						Log.d(TAG, "Task's 'doInBackground' method failed: that's normal, but log anyway :)", ex);
						err=ex;
					}
				}
				// Cancellation is read after doInBackground returns, so a cancel that arrives
				// while the sub-task runs turns a clean finish into onCancelled.
				// Each outcome's onSubTask... hook runs on the main thread right after the
				// sub-task's own callback, as the service's hooks follow a lone task's.
				// The outcome is read once, so a cancel that comes while it is reported cannot
				// turn a reported success into a failure of the group.
				final boolean cancelled = tge.task.isCancelled();
				if (err==null && !cancelled) {
					synchronized (mSync) {
	                    getHandler().post(new Runnable() {
		                    @Override public void run() {
				                try { tge.task.onSucceeded(); }
				                catch (Exception ex) {
					                Log.d(TAG, "Task's 'onSucceeded' method failed: that's strange", ex);
				                }
				                onSubTaskSucceeded(tge.task, tge.optional);
				                synchronized (mSync) {
					                mSync.notifyAll();
			                    }
				            }
		                });
		                mSync.wait();
					}
				}
				else if (err==null && cancelled) {
					synchronized (mSync) {
	                    getHandler().post(new Runnable() {
		                    @Override public void run() {
				                try { tge.task.onCancelled(); }
				                catch (Exception ex) {
					                Log.d(TAG, "Task's 'onCancelled' method failed: that's strange", ex);
				                }
				                onSubTaskCancelled(tge.task, tge.optional);
				                synchronized (mSync) {
					                mSync.notifyAll();
			                    }
				            }
		                });
	                    mSync.wait();
					}
				}
				else {
					synchronized (mSync) {
	                    getHandler().post(new Runnable() {
		                    @Override public void run() {
				                try { tge.task.onFailed(err); }
				                catch (Exception ex) {
					                Log.d(TAG, "Task's 'onFailed' method failed: that's strange", ex);
				                }
				                onSubTaskFailed(tge.task, tge.optional, err);
				                synchronized (mSync) {
					                mSync.notifyAll();
			                    }
				            }
		                });
	                    mSync.wait();
					}
				}
				// Throwing fails the group through its own execute path; for a cancelled required
				// sub-task err is null, so the exception has no cause.
				if ((err != null || cancelled) && !tge.optional) throw new Exception("SubTask failed", err);
			}
		}

		/**
		 * onSubTaskStarted and onSubTaskSkipped run on the group's background thread; the
		 * succeeded, cancelled and failed hooks run on the main thread.
		 */
		protected void onSubTaskStarted(Task task, boolean optional) { }
		protected void onSubTaskCancelled(Task task, boolean optional) { }
		protected void onSubTaskSkipped(Task task, boolean optional) { }
		protected void onSubTaskSucceeded(Task task, boolean optional) { }
		protected void onSubTaskFailed(Task task, boolean optional, Exception ex) { }

		/**
		 * Pairs a sub-task with whether its failure, skip or cancellation may be passed over.
		 */
		private class TaskGroupElement
		{
			public final Task task;
			public final boolean optional;

			public TaskGroupElement(Task task, boolean optional)
			{
				if (task==null) throw new IllegalArgumentException("Argument 'task' must not be null");
				this.task=task;
				this.optional=optional;
			}
		}
	}

}
