package kr.co.branetor.kplayer.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.branetor.kplayer.dto.IClientInitInfo;

public class PararmParsingUtil {
	/**
	 * Seeds the map from the server query, then turns on blocking so those keys keep the server's
	 * values.
	 */
	static Map<String, Object> parseQuery(IClientInitInfo.ApiUrl api) {
		Map<String, Object> query = api.getQueryMap();
		ParamHashMap params = new ParamHashMap();
		if (query != null) {
			params.setServerQuery(query);
		}
		params.blockDupWithServerKey = true;
		return params;
	}

	public static class ParamHashMap extends HashMap<String, Object> {
		private static final long serialVersionUID = -6174104548855182500L;

		boolean blockDupWithServerKey = false;
		ArrayList<String> serverKeys = new ArrayList<String>();

		void setServerQuery(Map<String, Object> query) {
			this.serverKeys.addAll(query.keySet());
			super.putAll(query);
		}

		@Override
		public Object put(String key, Object value) {
			// A blocked key is not stored and null is returned, as if the key were absent.
			if (this.blockDupWithServerKey && this.serverKeys.contains(key)) {
				return null;
			}
			return super.put(key, value);
		}

		@Override
		public void putAll(Map<? extends String, ? extends Object> map) {
			// Server keys are removed from a copy of the caller's map before copying.
			if (this.blockDupWithServerKey) {
				map = new HashMap<String, Object>(map);
				for (Object key : serverKeys.toArray()) {
					map.remove(key);
				}
			}
			super.putAll(map);
		}

	}
}
