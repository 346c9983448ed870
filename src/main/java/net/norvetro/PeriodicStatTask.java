/*
 * Runs every 30 seconds on the StatSender thread and uploads the stored analytics events while
 * Apricot reports an active chapter. The batch is a json_data object holding the phone id and a
 * data array. That array opens with an info_phone entry about the device, followed by one entry
 * per event. In debug mode the batch is logged; otherwise it is posted as a form. Events are
 * deleted only after that step succeeds, so a failed send keeps them for the next run.
 */
package net.norvetro;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class PeriodicStatTask implements Runnable {
	private StatSender owner;

	PeriodicStatTask(StatSender owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			if (Apricot.isChapterActive()) {
				List<AnalyticsEvent> events = owner.dbHelper.loadEvents();
				if (events.size() != 0) {
					JSONObject obj = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    obj.put("json_data", jsonData);
                    jsonData.put("phone_id", owner.phoneId);
					JSONArray array = new JSONArray();
                    jsonData.put("data", array);

					JSONObject entry = new JSONObject();
					array.put(entry);
					entry.put("event", "info_phone");
					entry.put("time", "" + new Date().getTime() / 1000);
					// getTimezoneOffset gives minutes behind UTC, so multiplying by -60 gives
					// seconds ahead of UTC: at UTC+3 it returns -180, which is sent as 10800.
					entry.put("gmt_offset", "" + new Date().getTimezoneOffset() * -60);
					entry.put("sys_vers", Build.VERSION.RELEASE);
					entry.put("sys_name", "Google Android");
					entry.put("lib_vers", "0.1-a");
					entry.put("model", Build.MODEL);

					for (AnalyticsEvent event : events) {
						entry = new JSONObject();
						array.put(entry);

                        entry.put("event", event.event);
						// Stored timestamps are in milliseconds; the server gets whole seconds, as
						// in the info_phone entry.
						entry.put("time", event.timestamp / 1000);
						entry.put("target_id", event.targetId);

						Map<String, Object> params = event.toMap("user_");
						for (String key : params.keySet())
							entry.put(key, params.get(key));
					}

					if (Apricot.isDebug()) {
						Log.d("Apricot_StatSenderThread", obj.toString(4));
					} else {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost("http://stats.example/req.php");

						List<NameValuePair> pairs = new ArrayList<NameValuePair>();
						pairs.add(new BasicNameValuePair("prot_ver", "1"));
						pairs.add(new BasicNameValuePair("req", "2"));
						pairs.add(new BasicNameValuePair("json_data", obj.toString()));

						httpPost.setEntity(new UrlEncodedFormEntity(pairs));
						HttpResponse response = httpClient.execute(httpPost);
						if (response.getStatusLine().getStatusCode() == 200) {
							obj = new JSONObject(BannerController.readStream(response.getEntity().getContent()));
							// A server-side error code is only logged; the events below are still
							// deleted.
							if (obj.getInt("err") != 0) {
								Log.e("Apricot_StatSenderThread",
										"Stats couldn't be sent: server returned error " + obj.getInt("err") +
												(obj.has("descr") ? (": " + obj.getString("descr")) : ""));
							}
						} else {
							throw new Exception("Stats couldn't be sent: http status is not OK");
						}
					}
					// Each sent event is deleted by matching its name, time and target, so events
					// saved while this batch was being sent stay for the next run.
					for (AnalyticsEvent event : events)
						owner.dbHelper.deleteEvent(event);
				}
			}
		} catch (Throwable t) {
			Log.e("Apricot_StatSenderThread", "Stat send failed", t);
		}
		// Rescheduling sits outside the try, so the task keeps coming back every 30 seconds even
		// after a failure.
		owner.handler.postDelayed(owner.statSendTask, 30000);
	}
}
