/*
 * Copies every field of an article through the NewsArticle constructor, which validates them
 * again, and adds the category's id and title. Both are null when no category is given, while the
 * article must be non-null. Equality stays id-only, inherited from NewsArticle.
 */
package ru.solnonix.tvcenter.domain;

public class NewsCategorizedArticle extends NewsArticle {

	public final String categoryId;
	public final String categoryTitle;
	
	//-------------------------------------------------------------------------
	
	public NewsCategorizedArticle(NewsCategory category, NewsArticle article) {
		super(article.id, article.date, article.title, article.description, article.textUrl, article.shareUrl, article.pictureUrl, article.previewUrl, article.videoUrl);
		
		categoryId = category == null ? null : category.id;
		categoryTitle = category != null ? category.title : null;
	}

}
