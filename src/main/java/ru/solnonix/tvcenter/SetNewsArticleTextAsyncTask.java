/*
 * Fills a TextView with a news article's full text, downloaded over HTTP and wrapped in an HTML
 * template from a raw resource. onPreExecute cancels any earlier task recorded on the view, stops
 * early when the article is already shown or its text is cached, and otherwise shows a loading
 * template with the description. doInBackground downloads and caches the text, and onPostExecute
 * applies it only if this task is still the one recorded on the view. Both templates are read once
 * and shared by all tasks.
 */
package ru.solnonix.tvcenter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.apache.http.client.methods.HttpGet;

import ru.solnonix.shared.Cache;
import ru.solnonix.shared.HttpUtils;
import ru.solnonix.shared.StreamUtils;
import ru.solnonix.tvcenter.domain.NewsArticle;

public class SetNewsArticleTextAsyncTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "TVC_SetNewsArticleTextAsyncTask";

	/**
	 * The application context is kept instead of the caller's context.
	 */
	private final Context mContext;

	private final TextView mTextView;

	private final NewsArticle mArticle;

	private final Cache<String>.CacheAccessor mCacheAccessor;

	/**
	 * Read on first use by onPreExecute and then shared by all tasks.
	 */
	private static String sHtmlLoading = null;

	/**
	 * Read on first use by buildHtml and then shared by all tasks.
	 */
	private static String sHtmlArticleTemplate = null;

	/**
	 * The text URL is the cache key; it is null when there is no article.
	 */
	private final String mCacheKey;

	/**
	 * Runs the task without requiring callers to pass parameters.
	 */
	public void execute() {
		super.execute(new Void[] { null });
	}

	public SetNewsArticleTextAsyncTask(final Context context, final TextView textView,
			final NewsArticle article, final Cache<String>.CacheAccessor cacheAccessor) {

		if (context == null) throw new IllegalArgumentException("Argument 'context' must not be null");
		if (textView == null) throw new IllegalArgumentException("Argument 'textView' must not be null");

		mContext = context.getApplicationContext();
		mTextView = textView;
		mArticle = article;
		mCacheAccessor = cacheAccessor;

		mCacheKey = mArticle == null ? null : article.textUrl;
	}

	private String buildHtml(final String articleText) {
		if (sHtmlArticleTemplate == null)
			try {
				sHtmlArticleTemplate = StreamUtils.readStreamAsStringAndClose(mContext.getResources().openRawResource(R.raw.html_news_article_text_template));
			} catch (IOException e) {
				Log.e(TAG, "UNREAL: html_news_article_text_template raw resource as string failed", e);
			}
		// The {{text}} placeholder receives the fetched article text.
		return sHtmlArticleTemplate.replace("{{text}}", articleText);
	}

	private void setTextViewText(final String text) {
		mTextView.setText(Html.fromHtml(text));
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onPreExecute() {
		// The view's tag records the task loading into it; the older one is cancelled so a reused
		// view does not receive its text.
		final SetNewsArticleTextAsyncTask prevTask = (SetNewsArticleTextAsyncTask)mTextView.getTag(R.id.tag_set_html_async_task);
		if (prevTask != null) {
			prevTask.cancel(true);
			mTextView.setTag(R.id.tag_set_html_async_task, null);
		}

		// A null article clears the view and cancels, so onPostExecute never runs.
		if (mArticle == null) {
			setTextViewText("");
			mTextView.setTag(R.id.tag_article, null);
			// Cancelling here also skips the fetch that doInBackground would make with no article.
			cancel(true);
		} else if (mArticle.equals(mTextView.getTag(R.id.tag_article))) cancel(true); // Already loaded
		else {
			// On a cache hit the text is shown at once and the task cancelled, so onPostExecute
			// does not run.
			if (mCacheAccessor != null) {
				final String cached = mCacheAccessor.get(mCacheKey);
				if (cached != null) {
					setTextViewText(buildHtml(cached));
					mTextView.setTag(R.id.tag_article, mArticle);
					mTextView.setTag(R.id.tag_set_html_async_task, null);
					cancel(false);
					return;
				}
			}

			// Clearing the loaded article makes the "already loaded" check fail until this task's
			// text is shown.
			mTextView.setTag(R.id.tag_set_html_async_task, this);
			mTextView.setTag(R.id.tag_article, null);
			if (sHtmlLoading == null) try {
				sHtmlLoading = StreamUtils.readStreamAsStringAndClose(mContext.getResources().openRawResource(R.raw.html_news_article_loading_template));
			} catch (IOException e) {
				Log.e(TAG, "UNREAL: html_news_article_loading_template raw resource as string failed", e);
			}

			// A null description yields a loading page with an empty description.
			final String s = mArticle.description == null ? "" : mArticle.description;
			setTextViewText(sHtmlLoading.replace("{{description}}", s));
		}
	}

	@Override
	protected String doInBackground(final Void... voids) {
		String res = null;
		try {
			// Any failure leaves res null, and nothing is then cached or shown.
			final HttpGet httpGet = new HttpGet(mArticle.textUrl);
			res = HttpUtils.readHttpResponseAsString(httpGet);
		} catch (final Exception ex) {
			Log.e(TAG, "Article text loading failed", ex);
		}

		// Only successful fetches are cached, under the text URL.
		if (res != null && mCacheAccessor != null) mCacheAccessor.put(mCacheKey, res);

		return res;
	}

	@Override
	protected void onPostExecute(final String result) {
		// The posted runnable reaches the fetched text through a soft reference
		final SoftReference<String> r = new SoftReference<String>(result);
		// The check runs when the posted runnable executes, so a task superseded or cancelled
		// meanwhile leaves the view untouched.
		mTextView.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled()) {
					if (mTextView.getTag(R.id.tag_set_html_async_task) == SetNewsArticleTextAsyncTask.this) {
						final String s = r.get();
						// Only a shown text marks the article as loaded; without one the next
						// task for this view loads it again.
						if (s != null) {
							setTextViewText(buildHtml(s));
							mTextView.setTag(R.id.tag_article, mArticle);
						}
						// The view no longer records a running task, so the next task finds
						// nothing to cancel.
						mTextView.setTag(R.id.tag_set_html_async_task, null);
					}
				}
			}
		});
	}

}
