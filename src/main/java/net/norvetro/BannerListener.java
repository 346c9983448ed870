package net.norvetro;

/**
 * Callback for the outcome of loading a banner: onLoaded on success, onFailed otherwise.
 */
public interface BannerListener {
	void onLoaded(Object banner);
	void onFailed();
}
