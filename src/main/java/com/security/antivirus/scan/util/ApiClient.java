package com.security.antivirus.scan.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.common.sdk.base.util.ServerAddress;
import com.security.antivirus.scan.app.ApplicationEx;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POSTs to the app's servers over OkHttp, and the device and app fields every request
 * carries. Every call goes through ServerAddress, so one setting can point them elsewhere.
 */
public class ApiClient {
    private static OkHttpClient client;

    /** The action plus the device and app fields; callers add their own and encrypt the whole. */
    public static JSONObject buildBaseParams(String action) {
        JSONObject params = new JSONObject();
        try {
            Application application = ApplicationEx.getInstance();
            params.put("action", action);
            params.put("aid", Settings.Secure.getString(application.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            params.put("pkg_name", application.getPackageName());
            params.put("ver", application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionCode);
            params.put("cid", 114);
            params.put("timezone", TimeZone.getDefault().getID());
            params.put("os_ver", Build.VERSION.RELEASE);
            params.put("model_code", Build.MODEL);
            params.put("country", Locale.getDefault().getCountry());
        } catch (JSONException | PackageManager.NameNotFoundException e) {
        }
        return params;
    }

    public static synchronized OkHttpClient createHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String url = ServerAddress.resolve(request.url().toString());
                            return chain.proceed(request.newBuilder().url(url).build());
                        }
                    })
                    .build();
        }
        return client;
    }

    private static Request buildPost(String url, Map<String, ?> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    /** Posts the params as a form on the calling thread. */
    public static Response postSync(String url, Map<String, ?> params) throws IOException {
        return createHttpClient().newCall(buildPost(url, params)).execute();
    }

    /** Posts the params as a form; the callback runs on OkHttp's thread. */
    public static void postAsync(String url, Map<String, ?> params, Callback callback) {
        createHttpClient().newCall(buildPost(url, params)).enqueue(callback);
    }
}
