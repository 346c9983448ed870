/*
 * Runs background loads of news, news texts, programs and parade data, chosen by a bit mask in the
 * start intent. Each load announces its start, success or failure as a local broadcast that
 * carries its class mask. getTasksToStart skips any class this instance is already loading, and it
 * wraps two or more new tasks in a DataLoadTaskGroup that records which classes have finished. A
 * successful load stamps a per-class time in a static map, and a finished news data load sends a
 * follow-up request for news texts. The static running instance and time map let other code ask
 * about loading state without binding, and DataLoadBroadcastReceiver filters the broadcasts by
 * mask.
 */
package ru.solnonix.tvcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ru.solnonix.shared.TaskService;
import ru.solnonix.tvcenter.tasks.NewsDataLoadTask;
import ru.solnonix.tvcenter.tasks.NewsTextsPrecacheTask;
import ru.solnonix.tvcenter.tasks.ParadeDataLoadTask;
import ru.solnonix.tvcenter.tasks.ProgramsDataLoadTask;

/**
 * Service that loads data of the requested classes (see CLASS_* constants) in background tasks.
 */
public class DataLoadService extends TaskService {

	private static final String TAG = "TVC_DataLoadService";

	//--------------------------------------------------------------------------------------------------------------------
	// intent construction
	//--------------------------------------------------------------------------------------------------------------------

	public static final String EXTRA_DATA_CLASS = "dataClass";

	/**
	 * Each class is its own power of two, so classes combine into one mask and onSomeDataLoaded
	 * can walk the bits 1, 2, 4, 8.
	 */
	public static final int CLASS_NEWS_DATA = 1;
	public static final int CLASS_NEWS_TEXTS = 2;
	public static final int CLASS_PROGRAMS_DATA = 4;
	public static final int CLASS_PARADE_DATA = 8;

	/**
	 * Evaluates to 1 | 2 | 4 | 8 = 15.
	 */
	public static final int CLASS_ALL_DATA = (CLASS_NEWS_DATA | CLASS_NEWS_TEXTS | CLASS_PROGRAMS_DATA | CLASS_PARADE_DATA);
	/**
	 * Must stay the highest class bit, because the timestamp loop in onSomeDataLoaded stops here;
	 * a class above it would never get an update time.
	 */
	public static final int CLASS_MAX = CLASS_PARADE_DATA;

	/**
	 * Each of these broadcasts carries EXTRA_DATA_CLASS set to the sending task's mask.
	 */
	public static final String ACTION_DATA_LOADING_STARTED = "ru.solnonix.tvcenter.DATA_LOADING_STARTED";
	public static final String ACTION_DATA_LOADING_FINISHED = "ru.solnonix.tvcenter.DATA_LOADING_FINISHED";
	public static final String ACTION_DATA_LOADING_FAILED = "ru.solnonix.tvcenter.DATA_LOADING_FAILED";

	/**
	 * Keyed by a single class bit and holding milliseconds from Date.getTime; being static, it
	 * outlives any one service instance within the process.
	 */
	private static final HashMap<Integer, Long> sLastUpdateTimes = new HashMap<Integer, Long>();
    /**
     * Set in onCreate and cleared in onDestroy; while it is null, isLoadingDataOfClass reports
     * false.
     */
    private static DataLoadService sRunningInstance = null;

    //--------------------------------------------------------------------------------------------------------------------
	// Service implementation
	//--------------------------------------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();

        sRunningInstance = this;
    }

    @Override
    public void onDestroy() {
        sRunningInstance = null;

        super.onDestroy();
    }

    /**
     * Scans the service's mTasks for a plain DataLoadTask whose mask overlaps dataClass, or for a
     * group that still holds the class unfinished. dataClass may hold several bits, and any
     * overlap counts. Tasks of other types are ignored.
     */
    private boolean isInstanceLoadingDataOfClass(int dataClass) {
        boolean res = false;
        for (Task t : mTasks) {
            if (t instanceof DataLoadTask) {
                DataLoadTask tsk = (DataLoadTask)t;
                if ((tsk.getDataClassesMask() & dataClass) != 0) {
                    res = true;
                    break;
                }
            } else if (t instanceof DataLoadTaskGroup) {
                DataLoadTaskGroup grp = (DataLoadTaskGroup) t;

                // A group counts only while the class is in its mask and not yet finished;
                // otherwise the tasks listed after it are examined too.
                if ((0 != (grp.getFullDataClassMask() & dataClass))
                        && (0 == (grp.getFinishedDataClassMask() & dataClass))) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    public static long getLastUpdateTime(int dataClass) {
		// Yields 0 for a class not yet loaded in this process; keys are single bits, so a combined
		// mask such as 3 also yields 0.
		return (sLastUpdateTimes.containsKey(dataClass) ? sLastUpdateTimes.get(dataClass) : 0);
	}

    public static boolean isLoadingDataOfClass(int dataClass) {
        // Static entry point for other components; it reads the live task list through the running
        // instance.
        return sRunningInstance != null && sRunningInstance.isInstanceLoadingDataOfClass(dataClass);
    }

	@Override
	protected Iterable<Task> getTasksToStart(Intent intent) {
		Iterable<Task> res = null;

		// The -1 default makes a missing extra fail the check below.
		int dataClass = intent.getIntExtra(EXTRA_DATA_CLASS, -1);
		// Zero or negative masks start nothing, and null is returned.
		if (dataClass <= 0) {
			Log.e(TAG, "No EXTRA_DATA_CLASS provided or EXTRA_DATA_CLASS '" + dataClass + "' is invalid");
		} else {
			List<Task> tasks = new ArrayList<Task>();
            res = tasks;

            // Collects only the bits that actually got a new task, so a group's full mask leaves
            // out classes that are already loading.
            int classesToLoad = 0;
            // Example: dataClass 5 (news data and programs) while programs is already loading adds
            // only NewsDataLoadTask, leaves classesToLoad at 1 and returns that single task
            // unwrapped.
            if ((dataClass & CLASS_NEWS_DATA) != 0 && !isInstanceLoadingDataOfClass(CLASS_NEWS_DATA)) {
                tasks.add(new NewsDataLoadTask(this));
                classesToLoad |= CLASS_NEWS_DATA;
            }

            if ((dataClass & CLASS_NEWS_TEXTS) != 0 && !isInstanceLoadingDataOfClass(CLASS_NEWS_TEXTS)) {
                tasks.add(new NewsTextsPrecacheTask(this));
                classesToLoad |= CLASS_NEWS_TEXTS;
            }

            if ((dataClass & CLASS_PROGRAMS_DATA) != 0 && !isInstanceLoadingDataOfClass(CLASS_PROGRAMS_DATA)) {
                tasks.add(new ProgramsDataLoadTask(this));
                classesToLoad |= CLASS_PROGRAMS_DATA;
            }

			if ((dataClass & CLASS_PARADE_DATA) != 0 && !isInstanceLoadingDataOfClass(CLASS_PARADE_DATA)) {
                tasks.add(new ParadeDataLoadTask(this));
                classesToLoad |= CLASS_PARADE_DATA;
            }

            // With two or more tasks, one group holding all of them is returned. One task is
            // returned as is, and with none the list is empty.
            if (tasks.size() > 1) {
                DataLoadTaskGroup grp = new DataLoadTaskGroup(this, classesToLoad);
                for (Task t : tasks) {
                    grp.add(t, true);
                }

                res = list(grp);
            }
		}

		return res;
	}

    @Override
    protected void onTaskSucceeded(Task task) {
        // Only a top-level task reaches here; tasks inside a group are stamped through the group's
        // onSubTaskSucceeded.
        if (task instanceof DataLoadTask) {
            onSomeDataLoaded(((DataLoadTask) task).getDataClassesMask());
        }
    }

    private void onSomeDataLoaded(int classes) {
        // classBit takes the values 1, 2, 4, 8. For classes = 3, keys 1 and 2 both get the current
        // time.
        for (int classBit = 1; classBit <= CLASS_MAX; classBit *= 2) {
            if ((classes & classBit) != 0) {
                sLastUpdateTimes.put(classBit, (new Date()).getTime());
            }
        }

        // The texts request goes through getTasksToStart again. If news texts is an unfinished bit
        // of a running group, isInstanceLoadingDataOfClass returns true and the request adds no
        // task.
        if ((classes & CLASS_NEWS_DATA) != 0) {
            Intent intent = new Intent(this, DataLoadService.class);
            intent.putExtra(EXTRA_DATA_CLASS, CLASS_NEWS_TEXTS);
            startService(intent);
        }


    }

    /**
     * The broadcasts go through LocalBroadcastManager, so a receiver using this filter has to
     * register there to get them.
     */
    public static IntentFilter getDataLoadIntentFilter() {
        IntentFilter res = new IntentFilter(DataLoadService.ACTION_DATA_LOADING_STARTED);
        res.addAction(DataLoadService.ACTION_DATA_LOADING_FINISHED);
        res.addAction(DataLoadService.ACTION_DATA_LOADING_FAILED);
        return res;
    }

    /**
     * Base for each loader. Subclasses supply their class mask, and a subclass overriding
     * doInBackground needs to call super to keep the network check.
     */
    public static abstract class DataLoadTask extends Task {

        private final LocalBroadcastManager mLocalBroadcastManager;

        public DataLoadTask(TaskService service) {
            super(service);

            // Obtained once from the owning service and used for every lifecycle broadcast of this
            // task.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getService());
        }

        public abstract int getDataClassesMask();

        /**
         * Any network that is connected or still connecting counts; an empty network list gives
         * false.
         */
        public boolean isNetworkConnected() {

            ConnectivityManager conMgr = (ConnectivityManager) getService().getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean res = false;

            NetworkInfo[] networkList = conMgr.getAllNetworkInfo();

            for (NetworkInfo nwk : networkList) {
                if (nwk.getState() == NetworkInfo.State.CONNECTED
                        || nwk.getState() == NetworkInfo.State.CONNECTING) {
                    res = true;
                    break;
                }
            }

            return res;
        }

        @Override
        protected void doInBackground() throws Exception {
            // Throwing here sends the task down the failure path, so receivers get
            // ACTION_DATA_LOADING_FAILED.
            if (!isNetworkConnected()) {
                throw new Exception("Network is not connected");
            }
        }

        @Override
        protected void onBeforeStart() {
            Intent intent = new Intent(DataLoadService.ACTION_DATA_LOADING_STARTED);
            intent.putExtra(EXTRA_DATA_CLASS, getDataClassesMask());
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        protected void onSucceeded() {
            Intent intent = new Intent(DataLoadService.ACTION_DATA_LOADING_FINISHED);
            intent.putExtra(EXTRA_DATA_CLASS, getDataClassesMask());
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        protected void onFailed(Exception ex) {
            Intent intent = new Intent(DataLoadService.ACTION_DATA_LOADING_FAILED);
            intent.putExtra(EXTRA_DATA_CLASS, getDataClassesMask());
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        protected void onCancelled() {
            // there is no ACTION_DATA_LOADING_CANCELED Action. Use ..._FAILED.
            Intent intent = new Intent(DataLoadService.ACTION_DATA_LOADING_FAILED);
            intent.putExtra(EXTRA_DATA_CLASS, getDataClassesMask());
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Inner class rather than static, so it can call the service's onSomeDataLoaded. The full mask
     * is fixed when it is built, and the finished mask only ever gains bits as subtasks end.
     */
    private class DataLoadTaskGroup extends TaskGroup {

        private final int mFullDataClassMask;
        /**
         * Mask of the subtask that started most recently; 0 when that subtask is not a
         * DataLoadTask.
         */
        private int mCurrentDataClassMask = 0;
        private int mFinishedDataClassMask = 0;

        public DataLoadTaskGroup(TaskService service, int fullDataClassMask) {
            super(service);

            mFullDataClassMask = fullDataClassMask;
        }

        public int getCurrentDataClassMask() { return mCurrentDataClassMask; }
        public int getFinishedDataClassMask() { return mFinishedDataClassMask; }

        public int getFullDataClassMask() { return mFullDataClassMask; }

        @Override
        protected void onSubTaskStarted(Task task, boolean succeedingRequired) {
            if (task instanceof DataLoadTask) {
                mCurrentDataClassMask = ((DataLoadTask)task).getDataClassesMask();
            } else {
                mCurrentDataClassMask = 0;
            }
        }

        @Override
        protected void onSubTaskSucceeded(Task task, boolean succeedingRequired) {
            if (task instanceof DataLoadTask) {
                int classMask = ((DataLoadTask)task).getDataClassesMask();
                // Stamps update times and, for news data, sends the news texts request before this
                // class is marked finished.
                onSomeDataLoaded(classMask);

                // Stamped and marked finished on the main thread before the sub-task's
                // FINISHED broadcast is delivered, so receivers see the class loaded.
                mFinishedDataClassMask |= classMask;
            }
        }

        @Override
        protected void onSubTaskFailed(Task task, boolean succeedingRequired, Exception ex) {
            // Failure is treated exactly like cancellation: the class is marked finished.
            onSubTaskCancelled(task, succeedingRequired);
        }

        @Override
        protected void onSubTaskCancelled(Task task, boolean succeedingRequired) {
            // A class that failed or was cancelled is no longer loading when its FAILED
            // broadcast arrives.
            if (task instanceof DataLoadTask) {
                mFinishedDataClassMask |= ((DataLoadTask)task).getDataClassesMask();
            }
        }
    }

    /**
     * Subclasses name the classes they care about in the constructor. An intent without the extra
     * reads as mask 0 and is ignored.
     */
    public static abstract class DataLoadBroadcastReceiver extends BroadcastReceiver {

        private final int mDataClassFilter;

        public DataLoadBroadcastReceiver(int dataClassFilter) {
            mDataClassFilter = dataClassFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int dataClass = 0;

            Bundle extras = intent.getExtras();
            if (extras != null) {
                dataClass = extras.getInt(EXTRA_DATA_CLASS, 0);
            }

            // Example: a filter of 4 (programs) ignores a broadcast with mask 1, while
            // CLASS_ALL_DATA (15) reacts to any class.
            if ((mDataClassFilter & dataClass) != 0) {
                if (ACTION_DATA_LOADING_STARTED.equals(intent.getAction())) {
                    onDataLoadingStarted();
                } else if (ACTION_DATA_LOADING_FAILED.equals(intent.getAction())) {
                    onDataLoadingFailed();
                } else if (ACTION_DATA_LOADING_FINISHED.equals(intent.getAction())) {
                    onDataLoadingFinished();
                }
            }
        }

        protected abstract void onDataLoadingStarted();
        protected abstract void onDataLoadingFinished();
        protected abstract void onDataLoadingFailed();
    }
}
