package net.norvetro;

/**
 * Callback for the outcome of a DataLoadTask: onLoaded on success, onFailed otherwise.
 */
public interface DataLoadListener {
	void onLoaded(Object data);
	void onFailed();
}
