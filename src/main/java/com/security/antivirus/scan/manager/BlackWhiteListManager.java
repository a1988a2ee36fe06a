package com.security.antivirus.scan.manager;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.event.ScreenOnEvent;
import com.security.antivirus.scan.util.ApiClient;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.JsonOptHelper;
import com.security.antivirus.scan.util.LocaleManager;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.util.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑白名单管理类
 * 
 */
public class BlackWhiteListManager {
	private List<String> whiteList = new ArrayList<String>();
	private Set<VirusSignature> blackList = new HashSet<VirusSignature>();
	
	private AtomicBoolean isUpdating = new AtomicBoolean(false);
	private AtomicBoolean isLoaded = new AtomicBoolean(false);
	

	// The getters hold the class lock, which refresh takes before either list's lock; holding one
	// list's lock first would deadlock with the other getter.
	public List<String> getWhiteList(){
		synchronized (BlackWhiteListManager.class) {
			if(!isLoaded.get()){
				refresh(true);
			}
			return whiteList;
		}

	}
	public Set<VirusSignature> getBlackList(){
		synchronized (BlackWhiteListManager.class) {
			if(!isLoaded.get()){
				refresh(true);
			}
			return blackList;
		}

	}

	private static volatile BlackWhiteListManager instance = null;

	public static BlackWhiteListManager getInstance() {
		if (instance == null) {
			synchronized (BlackWhiteListManager.class) {
				if (instance == null) {
					instance = new BlackWhiteListManager();
				}
			}
		}
		return instance;
	}

	private BlackWhiteListManager() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ScreenOnEvent event) {
        refresh(false);
	}

	public void refresh(boolean fromCache) {
		if (!isUpdating.get()) {
			synchronized (BlackWhiteListManager.class) {
				if (!isUpdating.get()) {
					long lastTime = PrefsManager.getLong(
							"white_and_black_list_from_backend_time", 0L);
					if (TimeUtil.timeDiff(System.currentTimeMillis(),
							(lastTime)) > (8)) {
						isUpdating.getAndSet(true);
						// The stored lists serve until the server's answer replaces them, also
						// when none comes (offline or a failed request).
						loadWhiteList();
						loadBlackList();
						fetchFromServer();
					} else {
						if(fromCache){
							try {
								isUpdating.getAndSet(true);
								loadWhiteList();
								loadBlackList();
							} catch (Exception e) {
							}finally{
								isUpdating.getAndSet(false);
								isLoaded.getAndSet(true);
							}
						}
					}
				}
			}
		}
	}

	private void fetchFromServer() {
		AsyncExecutor.enqueue(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject requestParams = ApiClient
							.buildBaseParams("get_no_scan_data");
					try {
						requestParams.put("lang", LocaleManager.getInstance()
								.getLanguage());
					} catch (Exception e) {
					}

					if (NetworkUtils.isNetworkConnected(ApplicationEx
							.getInstance())) {
						Map<String, Object> params = new HashMap<String, Object>();
						String encrypted = AppUtils2
								.encrypt(requestParams.toString());
						params.put("data", encrypted);

						ApiClient.postAsync("https://backend.example/entry.php", params, new okhttp3.Callback() {
							
							@Override
							public void onFailure(okhttp3.Call arg0, IOException arg1) {
								isUpdating.getAndSet(false);
								isLoaded.getAndSet(true);
							}

							@Override
							public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
								if (response.isSuccessful()) {
									try {
										String body = response.body().string();
										boolean saveData = saveServerData(body);
										if (saveData) {
											// 重新加载黑白名单
											loadWhiteList();
											loadBlackList();
										}
									} catch (Exception e) {
									}
								}

								isUpdating.getAndSet(false);
								isLoaded.getAndSet(true);
							}
						});
					} else {
						isUpdating.getAndSet(false);
						isLoaded.getAndSet(true);
					}
				} catch (Exception e) {
				}
			}
		});
        
	}
	private void loadWhiteList(){
		synchronized (whiteList) {
			whiteList.clear();
			try {
				String json = PrefsManager.getString(
						"white_and_black_list_from_backend", "");
				if (!StringUtils.isNullOrEmpty(json)) {
					JSONObject object = new JSONObject(json);
					JSONArray arrays = JsonOptHelper.optJSONArray(object,
							"white", null);
					for (int i = 0; i < arrays.length(); i++) {
						String value = arrays.get(i).toString();
						whiteList.add(value);
					}
				}
			} catch (Exception e) {
			}
			
		}
	}
	private void loadBlackList(){
		synchronized (blackList) {
			blackList.clear();
			try {
				String json = PrefsManager.getString(
						"white_and_black_list_from_backend", "");
				if (!StringUtils.isNullOrEmpty(json)) {
					JSONObject object = new JSONObject(json);
					JSONArray arrays = JsonOptHelper.optJSONArray(object,
							"black", null);
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject child = new JSONObject(arrays.get(i)
								.toString());
						String hash = JsonOptHelper.optString(child, "hash", "");
						String virusName = JsonOptHelper.optString(child,
								"virus_name", "");
						int score = JsonOptHelper.optInt(child, "score", 0);
						String packageString = JsonOptHelper.optString(child,
								"package_name", "");
						String behavior = JsonOptHelper.optString(child,
								"behavior", "");
						blackList.add(new VirusSignature(hash, score, virusName,
								packageString, behavior));
					}
				}
			} catch (Exception e) {
			}
		}	
	}
	private boolean saveServerData(String response){
		boolean isSaved = false;
		try{
			JSONObject obj = new JSONObject(response);
			JSONObject child = obj.getJSONObject("data");			
			String data = child.toString();
			PrefsManager.putString("white_and_black_list_from_backend", data);
			PrefsManager.putLong("white_and_black_list_from_backend_time",
					System.currentTimeMillis());
			isSaved = true;
		}catch(Exception e){
			
		}
		return isSaved;
	}
	public static class VirusSignature {
		public String md5;
		public int score;
		public String virusName;
		public String packageName;
		public String behavior;

		public VirusSignature(String md5, int score, String virusName,
				String packageName, String behavior) {
			this.md5 = md5;
			this.score = score;
			this.virusName = virusName;
			this.packageName = packageName;
			this.behavior = behavior;
		}

		@Override
		public String toString() {
			return "md5: " + md5 + ", score: " + score + ",virus_name:"
					+ virusName + ", pkgName:" + packageName + ", behavior: "
					+ behavior;
		}

		@Override
		public int hashCode() {
			return md5.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof VirusSignature))
				return false;
			VirusSignature s = (VirusSignature) o;
			return this.md5.equals(s.md5);
		}
	}
}
