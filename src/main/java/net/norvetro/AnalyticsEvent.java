/*
 * Holds one analytics event: a timestamp, a non-empty target id, a non-empty event name and two
 * string-keyed parameter maps. The public constructors take either JSON object strings, which
 * parseJsonMap turns into maps through parseMap, or ready-made maps. All of them end in the
 * private constructor, which validates the names and copies the maps. Callers read the data back
 * as one merged map through toMap, or as two separate JSON objects.
 */
package net.norvetro;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class AnalyticsEvent {
	public final long timestamp;
	public final String targetId;
	public final String event;

	/**
	 * Never null after construction. The private constructor copies entries into fresh HashMaps,
	 * so keys added to the caller's map later do not appear here.
	 */
	private Map params;
	private Map extraParams;
	
	public AnalyticsEvent(final long timestamp, final String targetId, final String event, final String params, final String extraParams) {
		// A null or whitespace-only JSON string yields a null map, and the private constructor
		// treats a null map as empty.
		this(timestamp, targetId, event, parseJsonMap(params), parseJsonMap(extraParams));
	}

	private AnalyticsEvent(final long timestamp, final String targetId, final String event, final Map params, final Map extraParams) {
		this.params = new HashMap();
		this.extraParams = new HashMap();
		
		if (event == null || event.equals(""))
			throw new IllegalArgumentException("Argument 'event' must not be empty");
		if (targetId == null || targetId.equals(""))
			throw new IllegalArgumentException("Argument 'targetId' must not be empty");
		
		this.timestamp = timestamp;
		this.targetId = targetId;
		this.event = event;
		
		if (params != null)
			for (Object o : params.keySet())
				this.params.put(o, params.get(o));
		
		if (extraParams != null)
			for (Object o : extraParams.keySet())
				this.extraParams.put(o, extraParams.get(o));
	}
	
	public AnalyticsEvent(final String event, final String targetId) {
		// A null targetId falls back to Apricot.getTargetId(), and the timestamp is the current
		// time in milliseconds. The (String) cast selects the JSON-string constructor, so both
		// parameter maps start empty.
		this(new Date().getTime(), targetId == null ? Apricot.getTargetId() : targetId, event, (String) null, null);
	}
	
	public AnalyticsEvent(final String event, final Map params) {
		this(event, params, null);
	}
	
	public AnalyticsEvent(final String event, final Map params, final Map extraParams) {
		this(new Date().getTime(), Apricot.getTargetId(), event, params, extraParams);
	}

	private static Map parseMap(final JSONObject o) {
		if (o == null)
			return null;
		
		try {
			Map result = new HashMap();

			// Keys are stored as strings. A JSONException while reading a value is rethrown as
			// IllegalArgumentException.
			for (Iterator i = o.keys(); i.hasNext(); /**/) {
				Object key = i.next();
				result.put(key.toString(), o.getString(key.toString()));
			}
			
			return result;
		} catch (JSONException e) {
			throw new IllegalArgumentException("Argument 'o' must be convertible to Map<String, String>");
		}
	}

	private static Map parseJsonMap(final String json) {
		// The pattern matches only empty or whitespace-only text, so "  " returns null instead of
		// reaching the JSON parser.
		if (json == null || json.matches("^\\s*$"))
			return null;
		
		try {
			return parseMap(new JSONObject(json));
		} catch (JSONException e) {
			throw new IllegalArgumentException("Argument 'json' must be correct json string");
		}
	}
	
	/**
	 * Extra parameters are copied after the regular ones, with extraPrefix put in front of each
	 * key. With prefix "x_", extra key "a" becomes "x_a". If a prefixed extra key equals a regular
	 * key, the extra value replaces it. A null prefix means no prefix at all.
	 */
	public final Map toMap(String extraPrefix) {
		if (extraPrefix == null)
			extraPrefix = "";
		
		// convert to map of <String,String>
		Map map = new HashMap();
		for (Object key : params.keySet())
			map.put(key, params.get(key));
		for (Object key : extraParams.keySet())
			map.put(extraPrefix + key, extraParams.get(key));
		
		return map;
	}
	
	public final JSONObject toParamsJson() {
		JSONObject o = new JSONObject();
		try {
			// Any exception stops the copy, and the object built up to that point is returned.
			for (Object key : params.keySet())
				o.put((String) key, params.get(key));
		} catch (Exception e) { /**/ }
		return o;
	}
	
	public final JSONObject toExtraParamsJson() {
		JSONObject o = new JSONObject();
		try {
			for (Object key : extraParams.keySet())
				o.put((String) key, extraParams.get(key));
		} catch (Exception e) { /**/ }
		return o;
	}

	@Override
	public final boolean equals(final Object o) {
		// Only timestamp, event and targetId take part in equality and hashing, so two events that
		// differ only in their parameters are equal.
		if (o instanceof AnalyticsEvent) {
			final AnalyticsEvent ev = (AnalyticsEvent) o;
			return this.timestamp == ev.timestamp && this.event.equals(ev.event) && this.targetId.equals(ev.targetId);
		} else
			return false;
	}

	@Override
	public final int hashCode() {
		return (new Long(timestamp)).hashCode() + targetId.hashCode() + event.hashCode();
	}
}
