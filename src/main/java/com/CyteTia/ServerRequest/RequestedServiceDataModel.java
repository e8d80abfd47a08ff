/*
 * Request runner for BaseRequestData. The setters fix the URL parts and the request, then execute
 * checks connectivity and runs send on a new thread. send builds a URL-encoded form from the
 * params in insertion order. For serviceType 1 it appends the form as a query string; for any
 * other type it posts it. Only an HTTP 200 body is returned. No-network and failure callbacks
 * reach the delegate through a main-thread Handler, while onSuccess is called directly on the
 * worker thread.
 */
package com.CyteTia.ServerRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.CyteTia.Utills.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a BaseRequestData to baseUrl + user + "/" + webServiceType + webservice on a background thread and gives the
 * reply to the delegate.
 */
public class RequestedServiceDataModel {
    private final String baseUrl;
    private final Context context;
    private final ResponseDelegate delegate;
    /**
     * Both default to empty, so with neither set the URL is baseUrl + "/" + webservice.
     */
    private String webServiceType = "";
    private String user = "";
    private BaseRequestData baseRequestData;

    public RequestedServiceDataModel(String baseUrl, Context context, ResponseDelegate delegate) {
        this.baseUrl = baseUrl;
        this.context = context;
        this.delegate = delegate;
    }

    public void setWebServiceType(String webServiceType) {
        this.webServiceType = webServiceType;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * execute copies this reference when it starts, so a later set does not change a request
     * already running.
     */
    public void setBaseRequestData(BaseRequestData baseRequestData) {
        this.baseRequestData = baseRequestData;
    }

    public void execute() {
        final BaseRequestData data = baseRequestData;
        // Posting through the main looper puts onNoNetwork and onFailure on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Checked before any thread starts. When offline, onNoNetwork is posted and nothing is
        // sent.
        if (!Util.isOnline(context)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onNoNetwork("No network", data);
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result;
                try {
                    // Any exception from send is posted as onFailure with its message, and a
                    // non-200 status is one of them. String.valueOf turns a null message into
                    // "null".
                    result = send(data);
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onFailure(String.valueOf(e.getMessage()), data);
                        }
                    });
                    return;
                }
                // Not posted: it runs on the worker thread, so a delegate must switch to the main
                // thread itself before touching views.
                delegate.onSuccess(result, data);
            }
        }).start();
    }

    private String send(BaseRequestData data) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : data.getParams().entrySet()) {
            // "&" goes only between pairs, never before the first.
            if (form.length() > 0) form.append('&');
            // String.valueOf turns a null value into the text "null" before encoding.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        // Plain concatenation: baseUrl "B", user "u", webServiceType "t/" and webservice "W" give
        // "Bu/t/W".
        String url = baseUrl + user + "/" + webServiceType + data.getWebservice();
        // Only 1 means GET. Every other value, 0 and 2 included, posts the form.
        boolean get = data.getServiceType() == 1;
        // For GET, "?" and the form are added only when there are params, e.g. a=1 and b="x y"
        // give url?a=1&b=x+y.
        HttpURLConnection connection = (HttpURLConnection) new URL(get && form.length() > 0 ? url + "?" + form : url).openConnection();
        try {
            // Each limit is 95 seconds, so a stalled server can hold the thread for that long at
            // connect and again at read.
            connection.setConnectTimeout(95000);
            connection.setReadTimeout(95000);
            if (!get) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 throws, including other 2xx codes such as 201, and the
            // body is then not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("Server replied " + connection.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks and none are added back, so a multi-line body
                // comes back as one line.
                reply.append(line);
            }
            reader.close();
            return reply.toString();
        } finally {
            // Runs after both a return and a throw, so the connection is released either way.
            connection.disconnect();
        }
    }
}
