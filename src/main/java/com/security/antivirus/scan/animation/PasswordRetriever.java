/*
 * Sends a password-retrieval request on a background thread and reports the outcome only as
 * StatusHolder events on the default EventBus. retrieveByEmail sends the email and the password as
 * a form field passed through AppUtils2.encrypt. retrieveFileByEmail instead uploads a file in a
 * multipart form. Both check connectivity first and post UNCONNECTED without any request when
 * offline. Exceptions and transport failures become FAIL, and a server response is mapped by
 * parseStatus.
 */
package com.security.antivirus.scan.animation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.util.NetworkUtils;
import com.security.antivirus.scan.event.StatusHolder;
import com.security.antivirus.scan.util.ApiClient;
import com.security.antivirus.scan.util.AppUtils2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PasswordRetriever
{
    private static String lockerPasswordKey = "lockerPWD";

    /**
     * Returns at once. password_type 1 marks this variant, and the password goes through
     * AppUtils2.encrypt before it enters the JSON, which post then passes through encrypt again as
     * a whole.
     */
    public static void retrieveByEmail(final String email, final String password)
    {
        AsyncExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Errors from building or filling the params, including from
                    // AppUtils2.encrypt, land in the catch below and are reported as FAIL.
                    JSONObject ops = ApiClient.buildBaseParams("retrive_password");

                    ops.put("password_type", 1);
                    ops.put("email", email);
                    ops.put("password", AppUtils2.encrypt(password));

                    if (NetworkUtils.isNetworkConnected(ApplicationEx.getInstance()))
                    {
                        post(ops);
                    }
                    else
                    {
                        // UNCONNECTED rather than FAIL lets subscribers tell a missing connection
                        // apart from a server or parse error.
                        EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.UNCONNECTED));
                    }

                }
                catch (Exception e)
                {
                    EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.FAIL));
                }
            }
        });
    }

    /**
     * Same flow with password_type 2 and no password; postWithFile sends the file as a separate
     * multipart part.
     */
    public static void retrieveFileByEmail(final String email, final File file)
    {
        AsyncExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    JSONObject jsonObject = ApiClient.buildBaseParams("retrive_password");

                    jsonObject.put("password_type", 2);
                    jsonObject.put("email", email);

                    if (NetworkUtils.isNetworkConnected(ApplicationEx.getInstance()))
                    {
                        postWithFile(jsonObject, file);
                    }
                    else
                    {
                        EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.UNCONNECTED));
                    }
                }
                catch (Exception ex)
                {
                    EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.FAIL));
                }
            }
        });
    }

    private static void postWithFile(JSONObject data, File file)
    {
        try
        {
            // A null or empty file never reaches the network and is reported as FAIL directly.
            if (file != null && file.length() > 0)
            {
                MultipartBody.Builder builder = new MultipartBody.Builder();

                builder.setType(MultipartBody.FORM);

                builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(file.getAbsolutePath()), file));

                // Only the JSON parameters go through AppUtils2.encrypt; the file part is sent as
                // its raw bytes.
                builder.addFormDataPart("data", AppUtils2.encrypt(data.toString()));

                builder.addFormDataPart("new_encrypt", "1");

                MultipartBody requestBody = builder.build();

                Request request = new Request.Builder().url("https://server.example/entry.php").post(requestBody).build();

                // enqueue runs these callbacks on an OkHttp worker thread, so the events are
                // posted from that thread, not the caller's.
                ApiClient.createHttpClient().newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.FAIL));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        StatusHolder.Status status = parseStatus(response.body().string());

                        EventBus.getDefault().post(new StatusHolder(status));
                    }
                });
            }
            else
            {
                EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.FAIL));
            }
        }
        catch (Exception e)
        {
            EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.FAIL));
        }
    }

    /**
     * Sends the encrypted JSON as the "data" form field with new_encrypt set to "1" through
     * ApiClient.postAsync. An error while building the params posts FAIL.
     */
    private static void post(JSONObject data)
    {
        try
        {
            Map<String, Object> params = new HashMap();

            params.put("data", AppUtils2.encrypt(data.toString()));

            params.put("new_encrypt", "1");

            ApiClient.postAsync("https://server.example/entry.php", params, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.FAIL));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    StatusHolder.Status status = parseStatus(response.body().string());

                    EventBus.getDefault().post(new StatusHolder(status));
                }
            });
        }
        catch (Exception ex)
        {
            EventBus.getDefault().post(new StatusHolder(StatusHolder.Status.FAIL));
        }
    }

    // Maps the server status code: "0" success, "105" wait, anything else failure
    private static StatusHolder.Status parseStatus(String resp)
    {
        // FAIL stays the result when the body is not JSON or lacks status.code.
        StatusHolder.Status status = StatusHolder.Status.FAIL;

        try
        {
            // Reading the code through get(...).toString() makes a numeric 0 and a string "0"
            // compare the same.
            String code = new JSONObject(resp).getJSONObject("status").get("code").toString();

            if (code.equals("0"))
            {
                status = StatusHolder.Status.SUCCCESS;
            }
            else if (code.equals("105"))
            {
                status = StatusHolder.Status.HANGON;
            }
        }
        catch (Exception ex)
        {
        }

        return status;
    }
}
