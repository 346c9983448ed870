/*
 * Downloads the feature property list and maps each dictionary to a Program with its id, title,
 * description and optional archive, picture and preview links, then hands the whole list to
 * DbHelper in one call.
 */
package ru.solnonix.tvcenter.tasks;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

import ru.solnonix.shared.HttpUtils;
import ru.solnonix.shared.TaskService;
import ru.solnonix.tvcenter.DataLoadService;
import ru.solnonix.tvcenter.DbHelper;
import ru.solnonix.tvcenter.StaticUtils;
import ru.solnonix.tvcenter.domain.Program;

public class ProgramsDataLoadTask extends DataLoadService.DataLoadTask {

	/**
	 * Reports the programs-data class bit as the kind of data this task loads.
	 */
	@Override
	public int getDataClassesMask() {
		return DataLoadService.CLASS_PROGRAMS_DATA;
	}

	public ProgramsDataLoadTask(TaskService srv) {
		super(srv);
	}

	@Override
	protected void doInBackground() throws Exception {
		super.doInBackground();

		NSArray arPrograms = (NSArray) HttpUtils
				.readHttpResponseAsPlist(new HttpGet(
						"http://app.newsfeed.example/feature.plist"));

		List<Program> programs = new ArrayList<Program>();

		for (NSObject o : arPrograms.getArray()) {
			NSDictionary d = (NSDictionary) o;
			String programId = d.objectForKey("TvcFeatureID").toString();
			// Optional links stay null when their key is missing and are otherwise passed through
			// StaticUtils.trimUri; id, title and description are read without a check, so a
			// missing one throws before anything is stored.
			NSObject archiveUrl = d.objectForKey("TvcFeatureFileUrl");
			NSObject pictureUrl = d.objectForKey("TvcFeatureImagesUrl");
			NSObject previewUrl = d.objectForKey("TvcFeaturePreviewUrl");
			programs.add(new Program(
					programId,
					d.objectForKey("TvcFeatureTitle").toString(),
					d.objectForKey("TvcFeatureDescription").toString(),
					archiveUrl == null ? null : StaticUtils.trimUri(archiveUrl
							.toString()),
					pictureUrl == null ? null : StaticUtils.trimUri(pictureUrl
							.toString()),
					previewUrl == null ? null : StaticUtils.trimUri(previewUrl
							.toString())));
		}

		DbHelper.get(getService()).storePrograms(programs);
	}
}
