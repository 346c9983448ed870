/*
 * Creates a data load task that reports its results to the given listener.
 */
package net.norvetro;

public interface DataLoadTaskFactory {
	public DataLoadTask createTask(DataLoadListener listener);
}
