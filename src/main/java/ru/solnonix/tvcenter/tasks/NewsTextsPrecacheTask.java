/*
 * Walks every news article held in the database and downloads the text behind each one's text URL
 * into the application text cache, skipping URLs already cached so repeated runs fetch only new
 * texts.
 */
package ru.solnonix.tvcenter.tasks;

import org.apache.http.client.methods.HttpGet;

import ru.solnonix.shared.Cache;
import ru.solnonix.shared.HttpUtils;
import ru.solnonix.shared.TaskService;
import ru.solnonix.tvcenter.ApplicationCacheHelper;
import ru.solnonix.tvcenter.DataLoadService;
import ru.solnonix.tvcenter.DbHelper;
import ru.solnonix.tvcenter.domain.NewsArticle;

public class NewsTextsPrecacheTask extends DataLoadService.DataLoadTask {
	
	public NewsTextsPrecacheTask(TaskService srv) {
		super(srv);
	}
	
	
	@Override
	public int getDataClassesMask() {
		return DataLoadService.CLASS_NEWS_TEXTS;
	}

	@Override
	protected void doInBackground() throws Exception {
		super.doInBackground();
		
		DbHelper db = DbHelper.get(getService());
		Cache<String>.CacheAccessor cacheAccessor = ApplicationCacheHelper.getTextCacheAccessor(getService());
		
		for(NewsArticle article: db.getAllNewsArticles()) {
			// A failed download throws out of the loop, leaving texts fetched earlier in the
			// cache.
			if (cacheAccessor.has(article.textUrl)) continue;
			
			HttpGet get = new HttpGet(article.textUrl);
			String text = HttpUtils.readHttpResponseAsString(get);
			cacheAccessor.put(article.textUrl, text);
		}
	}
}
