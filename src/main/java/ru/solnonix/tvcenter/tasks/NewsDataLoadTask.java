/*
 * Fetches two property lists over HTTP, first the category list with its regions and rubrics and
 * then the article feed, and turns them into NewsCategory and NewsArticle objects. Articles are
 * keyed by id, so a feed row repeated under several rubrics yields one article, while every rubric
 * id seen for it is gathered in a parallel map. Both downloads and all parsing finish before
 * DbHelper is touched, so a failed request or a malformed entry throws out of doInBackground
 * without writing partial data.
 */
package ru.solnonix.tvcenter.tasks;

import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

import ru.solnonix.shared.HttpUtils;
import ru.solnonix.shared.TaskService;
import ru.solnonix.tvcenter.DataLoadService;
import ru.solnonix.tvcenter.DbHelper;
import ru.solnonix.tvcenter.StaticUtils;
import ru.solnonix.tvcenter.domain.NewsArticle;
import ru.solnonix.tvcenter.domain.NewsCategory;

public class NewsDataLoadTask extends DataLoadService.DataLoadTask {

	/**
	 * Reports the news-data class bit as the kind of data this task loads.
	 */
	@Override
	public int getDataClassesMask() {
		return DataLoadService.CLASS_NEWS_DATA;
	}

	public NewsDataLoadTask(TaskService srv) {
		super(srv);
	}

	@Override
	protected void doInBackground() throws Exception {
		super.doInBackground();

		NSDictionary dictCategoriesRoot = (NSDictionary) HttpUtils
				.readHttpResponseAsPlist(new HttpGet(
						"http://app.newsfeed.example/rubrics.plist"));

		// Regions and rubrics share the same entry layout, so the two loops below differ only in
		// their target list.
		NSArray arRegions = (NSArray) dictCategoriesRoot
				.objectForKey("TvcRegions");
		NSArray arRubrics = (NSArray) dictCategoriesRoot
				.objectForKey("TvcRubrics");

		List<NewsCategory> regions = new ArrayList<NewsCategory>();
		List<NewsCategory> rubrics = new ArrayList<NewsCategory>();

		for (NSObject o : arRegions.getArray()) {
			NSDictionary d = (NSDictionary) o;
			regions.add(new NewsCategory(d.objectForKey("TvcRubricId")
					.toString(), d.objectForKey("TvcRubricTitle").toString()));
		}

		for (NSObject o : arRubrics.getArray()) {
			NSDictionary d = (NSDictionary) o;
			rubrics.add(new NewsCategory(d.objectForKey("TvcRubricId")
					.toString(), d.objectForKey("TvcRubricTitle").toString()));
		}

		NSArray arArticlesRoot = (NSArray) HttpUtils
				.readHttpResponseAsPlist(new HttpGet(
						"http://app.newsfeed.example/news.plist"));

		final Map<String, NewsArticle> articles = new HashMap<String, NewsArticle>();
		final Map<String, List<String>> categoriesForArticle = new HashMap<String, List<String>>();
		
		for (NSObject o: arArticlesRoot.getArray()) {
			NSDictionary d = (NSDictionary) o;
			String categoryId = d.objectForKey("TvcRubricId").toString();
			String articleId = d.objectForKey("TvcArticleId").toString();

			// The category list is filled for every row, before the duplicate check, so an article
			// id listed under rubrics r1 and r2 ends with [r1, r2] while its fields come from the
			// first row only.
			if (!categoriesForArticle.containsKey(articleId))
				categoriesForArticle.put(articleId, new LinkedList<String>());
			categoriesForArticle.get(articleId).add(categoryId);
			
			if (articles.containsKey(articleId)) continue;
			
			// Picture, preview and video links are optional and stay null when their key is
			// absent; title, description, share link and date must be present or the cast or
			// toString throws.
			NSObject pictureUrl = d.objectForKey("TvcArticlePictureUrl");
			NSObject previewUrl = d.objectForKey("TvcArticlePreviewUrl");
			NSObject videoUrl = d.objectForKey("TvcArticleVideoUrl");
			long date = ((NSDate)d.objectForKey("TvcArticleDate")).getDate().getTime();
			articles.put(articleId, new NewsArticle(
					articleId, 
					date - 4*60*60*1000, // shifted back by four hours
					d.objectForKey("TvcArticleTitle").toString(), 
					d.objectForKey("TvcArticleDescription").toString(),
					"http://app.newsfeed.example/txt/" + articleId + ".txt",
					StaticUtils.trimUri(d.objectForKey("TvcShareLink").toString()),
					pictureUrl == null ? null : StaticUtils.trimUri(pictureUrl.toString()),
					previewUrl == null ? null : StaticUtils.trimUri(previewUrl.toString()),
					videoUrl == null ? null : StaticUtils.trimUri(videoUrl.toString())));
		}
		
		DbHelper db = DbHelper.get(getService());
		// Categories are stored before articles, which are passed as the deduplicated map values
		// together with their collected rubric id lists.
		db.storeNewsCategories(regions, rubrics);
		db.storeNewsArticles(articles.values(), categoriesForArticle, 50);
	}

}
