package net.norvetro;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

/**
 * DataLoadTask loads data in the background and reports the result to a listener.
 */
abstract class DataLoadTask extends AsyncTask
{
    private final DataLoadListener listener;
    /**
     * Set on the background thread and read in onPostExecute. This separates a failure from a
     * loaded value that is null.
     */
    private boolean succeeded = false;

    /**
     * Creates new data loading task. Note that this class is
     * an AsyncTask so it should be run from the UI thread.
     * @param listener listener notified on the UI thread after loading is finished.
     */
    public DataLoadTask(DataLoadListener listener)
    {
        //noinspection ConstantConditions
        if (listener == null)
            throw new IllegalArgumentException("onDataLoadedListener must not be null");
        this.listener = listener;
    }

    /** Loads the data on the background thread.
     * Any exception thrown is reported to the listener as a failure.
     */
    protected abstract Object load(Object[] params) throws IOException;


    // Implementation of abstract methods

    @Override
    protected Object doInBackground(Object[] params)
    {
        try
        {
            Object result = load(params);
            succeeded = true;
            return result;
        }
        catch (Throwable ex)
        {
            Log.e("Apricot_DataLoadTask", "Downloading data failed", ex);
            succeeded = false;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object loadedObject)
    {
        if (succeeded)
            listener.onLoaded(loadedObject);
        else
            listener.onFailed();
    }
}
