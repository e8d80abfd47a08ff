/*
 * Shows the shared server error dialog and runs the video KYC status check. The check is a
 * blocking JSON POST that returns the reply body and keeps its "status" value in the status field.
 * Because it blocks, it must run off the main thread or where network access on the main thread is
 * allowed.
 */
package com.CyteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Demo {

    public String status = "false";

    public void showDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Server Error")
                .setMessage("Server is not responding, please try again later.")
                .setPositiveButton("OK", null)
                .show();
    }

    public String executeVideoKYCStatusCheck(Activity activity, String url, String jsonstring) {
        // Reset first, so a failed call leaves "false" rather than the previous result.
        status = "false";
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            // Allows 95 seconds each for connecting and for reading.
            connection.setConnectTimeout(95000);
            connection.setReadTimeout(95000);
            OutputStream os = connection.getOutputStream();
            os.write(jsonstring.getBytes("UTF-8"));
            os.close();

            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();

            JSONObject jsonObject = new JSONObject(response.toString());
            // A reply without "status" throws JSONException and returns null, with status still
            // "false". A status other than "true" toasts the server's message but still returns
            // the body.
            status = jsonObject.getString("status");
            if (!status.equalsIgnoreCase("true")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return response.toString();
        } catch (SocketTimeoutException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(activity);
                }
            });
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
