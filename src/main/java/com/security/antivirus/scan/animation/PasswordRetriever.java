package com.security.antivirus.scan.animation;

import c.aa;
import c.ab;
import c.v;
import c.z;

import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.locker.settings.ConnectivityChecker;
import com.security.antivirus.scan.event.StatusHolder;
import com.security.antivirus.scan.util.ApiClient;
import com.security.antivirus.scan.util.AppUtils2;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.c_2;
import org.json.JSONObject;

/**
 * Requests run off the calling thread, and each outcome is passed on as a StatusHolder. The
 * outcome is UNCONNECTED when offline, FAIL on exceptions or transport errors, and otherwise the
 * status parsed from the reply.
 */
public class PasswordRetriever
{
    private static String lockerPasswordKey = "lockerPWD";

    public static void retrieveByEmail(final String email, final String password)
    {
        AsyncExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // password_type 1 sends the encrypted password together with the email.
                    // retrieveFileByEmail uses type 2 and uploads a file instead.
                    JSONObject ops = ApiClient.buildBaseParams("retrive_password");

                    ops.put("password_type", 1);
                    ops.put("email", email);
                    ops.put("password", AppUtils2.encrypt(password));

                    // Parameters are built before the connectivity check. An error while building
                    // them is therefore reported as FAIL even when the device is offline.
                    if (ConnectivityChecker.isConnected(ApplicationEx.getInstance()))
                    {
                        post(ops);
                    }
                    else
                    {
                        c_2.a().d(new StatusHolder(StatusHolder.Status.UNCONNECTED));
                    }

                }
                catch (Exception e)
                {
                    c_2.a().d(new StatusHolder(StatusHolder.Status.FAIL));
                }
            }
        });
    }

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

                    if (ConnectivityChecker.isConnected(ApplicationEx.getInstance()))
                    {
                        postWithFile(jsonObject, file);
                    }
                    else
                    {
                        c_2.a().d(new StatusHolder(StatusHolder.Status.UNCONNECTED));
                    }
                }
                catch (Exception ex)
                {
                    c_2.a().d(new StatusHolder(StatusHolder.Status.FAIL));
                }
            }
        });
    }

    private static void postWithFile(JSONObject data, File file)
    {
        try
        {
            // A null or empty file is reported as FAIL and no request is made.
            if (file != null && file.length() > 0)
            {
                v.a_2 builder = new v.a_2();

                builder.a(v.e);

                builder.a("file", file.getName(), aa.a(c.u.a(file.getAbsolutePath()), file));

                // The whole JSON payload goes encrypted in the data field. new_encrypt is sent
                // beside it as plain "1".
                builder.a("data", AppUtils2.encrypt(data.toString()));

                builder.a("new_encrypt", "1");

                v requestBody = builder.a();

                z request = new z.a_2().a("https://server.example/entry.php").a(requestBody).a();

                ApiClient.createHttpClient().a(request).a(new c.f()
                {
                    @Override
                    public void a(c.e call, IOException e)
                    {
                        c_2.a().d(new StatusHolder(StatusHolder.Status.FAIL));
                    }

                    @Override
                    public void a(c.e call, ab response) throws IOException
                    {
                        StatusHolder.Status status = parseStatus(response.f().e());

                        c_2.a().d(new StatusHolder(status));
                    }
                });
            }
            else
            {
                c_2.a().d(new StatusHolder(StatusHolder.Status.FAIL));
            }
        }
        catch (Exception e)
        {
            c_2.a().d(new StatusHolder(StatusHolder.Status.FAIL));
        }
    }

    private static void post(JSONObject data)
    {
        try
        {
            Map<String, Object> params = new HashMap();

            // The same encrypted data plus new_encrypt pair as the file upload, but without a file
            // part.
            params.put("data", AppUtils2.encrypt(data.toString()));

            params.put("new_encrypt", "1");

            ApiClient.postAsync("https://server.example/entry.php", params, new c.f()
            {
                @Override
                public void a(c.e call, IOException e)
                {
                    c_2.a().d(new StatusHolder(StatusHolder.Status.FAIL));
                }

                @Override
                public void a(c.e call, ab response) throws IOException
                {
                    StatusHolder.Status status = parseStatus(response.f().e());

                    c_2.a().d(new StatusHolder(status));
                }
            });
        }
        catch (Exception ex)
        {
            c_2.a().d(new StatusHolder(StatusHolder.Status.FAIL));
        }
    }

    // Maps the server status code: "0" success, "105" wait, anything else failure
    private static StatusHolder.Status parseStatus(String resp)
    {
        StatusHolder.Status status = StatusHolder.Status.FAIL;

        try
        {
            // Expects a body like {"status":{"code":...}}. A non-JSON body or a missing key leaves
            // the result as FAIL. The code is compared as a string, so a numeric 0 also matches
            // "0".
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
