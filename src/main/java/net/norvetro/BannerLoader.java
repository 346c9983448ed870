/*
 * Turns content data into banner content for a given context; loading can fail with IOException.
 */
package net.norvetro;

import android.content.Context;

import java.io.IOException;

public interface BannerLoader {
	BannerContent load(Context context, ContentData data) throws IOException;
}
