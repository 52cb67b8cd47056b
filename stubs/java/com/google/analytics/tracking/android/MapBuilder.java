// Stand-in for the Google Analytics v3 MapBuilder: builds the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder() {
	}

	private MapBuilder put(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().put("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label)
				.put("&ev", value != null ? value.toString() : null);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
