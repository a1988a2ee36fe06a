/*
 * Tracks three virus database versions in PrefsManager: the latest on the server, the one
 * installed locally, and the one the last scan finished with. checkServerUpdate posts a request
 * only when the last fetch has expired, and stores the version that comes back. updateLocalVersion
 * and updateScanFinishVersion each copy a version one step along that chain. getVersionState
 * compares them: 1 means local lags the server, 2 means the scan lags local, and 3 means all three
 * match.
 */
package com.security.antivirus.scan.manager;

import android.text.TextUtils;

import com.security.antivirus.scan.util.ApiClient;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.JsonOptHelper;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.TimeUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class VirusDbVersionManager {
	private VirusDbVersionManager() {
		
	}
	
	private static volatile VirusDbVersionManager instance = null;

	public static VirusDbVersionManager getInstance() {
		if (instance == null) {
			synchronized (VirusDbVersionManager.class) {
				if (instance == null) {
					instance = new VirusDbVersionManager();
				}
			}
		}

		return instance;
	}

	public String getServerVersion() {
		return PrefsManager.getString("virus_last_server_version",
				"VER20190210");
	}
	
	public String getLocalVersion() {
		return PrefsManager.getString("virus_last_local_version",
				"VER20190210");
	}
	
	public String getScanFinishVersion() {
		return PrefsManager.getString("virus_last_scan_finish_version",
				"VER20190210");
	}
	
	public int getVersionState() {
		if (!getLocalVersion().equals(getServerVersion())) {
			return 1;
		} else if (!getScanFinishVersion().equals(getLocalVersion())) {
			return 2;
		} else {
			return 3;
		}
	}
	
	/**
	 * Stops fetches from overlapping. It is set in checkServerUpdate and cleared when the callback
	 * finishes or fails, or when no fetch is due.
	 */
	private AtomicBoolean updating = new AtomicBoolean(false); 
	
	private void requestServerVersion() {
		JSONObject o = ApiClient.buildBaseParams("get_virus_version");
		try {
			o.put("fmt", "1");
		} catch (JSONException e) {
		}
		
		Map<String, String> postData = new HashMap<>();
		// The JSON parameters are sent encrypted under data, with sig set to an MD5 over a fixed
		// prefix plus the plain JSON.
		postData.put("data", AppUtils2.encrypt(o.toString()));
		postData.put("new_encrypt", "1");
		postData.put("sig", StringUtils.md5("<SIGNATURE_SALT>" + o.toString()));
		
		ApiClient.postAsync("http://update.example/entry.php", postData, new okhttp3.Callback() {
			@Override
			public void onFailure(okhttp3.Call call, IOException exception) {
				updating.set(false);
			}

			@Override
			public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
				try {
					if (response.isSuccessful()) {
						String content = response.body().string();
						try {
							JSONObject respO = new JSONObject(content);
							JSONObject data = respO.getJSONObject("data");
							// A missing version falls back to the default; only a non-empty value
							// overwrites the stored server version.
							String version = JsonOptHelper.optString(data, "version", "VER20190210");
							
							if (!TextUtils.isEmpty(version)) {
								PrefsManager.put("virus_last_server_version", version);
							}
						} catch (Exception e) {
						}
						
						// The fetch time is stamped on any successful HTTP response, even one
						// whose body fails to parse, so a malformed reply still waits out the next
						// expiry window.
						PrefsManager.put("last_time_update_from_server", System.currentTimeMillis());
					}
				} finally {
					// The finally block closes the response and releases the guard even if reading
					// the body throws.
					response.close();
					updating.set(false);
				}
			}
			
		});
	}
	
	public void checkServerUpdate() {
		// compareAndSet lets only one caller through while a fetch is in flight; the others return
		// at once.
		if (!updating.compareAndSet(false, true)) {
			return;
		}
		
		long lastCheck = PrefsManager.getLong("last_time_update_from_server", 0);
		if (TimeUtil.isExpired(lastCheck)) {
			requestServerVersion();
		} else {
			// When no fetch is due, the guard is released here, since no callback will do it.
			updating.set(false);
		}
	}
	
	public void updateLocalVersion() {
		PrefsManager.put("virus_last_local_version",
				PrefsManager.getString("virus_last_server_version",
						"VER20190210"));
	}
	
	public void updateScanFinishVersion() {
		PrefsManager.put("virus_last_scan_finish_version",
				PrefsManager.getString("virus_last_local_version",
						"VER20190210"));
	}
}
