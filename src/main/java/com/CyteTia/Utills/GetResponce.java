/*
 * Runs as an AsyncTask: doInBackground builds the form and sends it off the main thread. Callers
 * override onPostExecute, which AsyncTask calls on the main thread with the string returned here.
 * Any exception gives an empty string rather than null, and a missing "url" entry is one of them.
 * Callers therefore see a failure as a reply they cannot parse.
 */
package com.CyteTia.Utills;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Posts the key/value pairs as a form to the value of the key "url" and gives back the reply body.
 */
public class GetResponce extends AsyncTask<Void, Void, String> {

    private Context context;
    /**
     * keys.get(i) pairs with values.get(i), so both lists need the same length. If values is
     * shorter, the exception is caught and "" is returned.
     */
    private ArrayList<String> keys;
    private ArrayList<String> values;

    public GetResponce(Context context, ArrayList<String> keys, ArrayList<String> values) {
        this.context = context;
        this.keys = keys;
        this.values = values;
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = null;
        StringBuilder form = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            for (int i = 0; i < keys.size(); i++) {
                // The address is taken out of the form, not sent as a field. If "url" appears
                // twice, the later entry wins.
                if (keys.get(i).equals("url")) {
                    url = values.get(i);
                } else {
                    if (form.length() > 0) form.append('&');
                    // A null value is sent as an empty field, e.g. Memberid=.
                    form.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
                            .append(URLEncoder.encode(values.get(i) == null ? "" : values.get(i), "UTF-8"));
                }
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            connection.setConnectTimeout(95000);
            connection.setReadTimeout(95000);
            OutputStream os = connection.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();

            // Below 400 the normal stream is read; for 4xx and 5xx the error stream is read. A 500
            // that carries a page therefore returns that page's text as the reply.
            InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops the line breaks, so the reply comes back as one line.
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure returns "" and never null.
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
