/*
 * Sends the SDK's HTTP calls: a GET and a POST that each return the raw response stream, and a
 * transaction POST that parses the response into a class the caller gives. All three build much
 * the same headers from device data, SDK version, and the SESSION_ID and TOKEN values kept in the
 * DataSource preference table. After a 200, the first two write any new token and session back to
 * that table, so each successful call feeds the next. Non-200 statuses return null with
 * Globals.lastErrMsg set, while exceptions are rethrown as the declared checked exception carrying
 * a localized message.
 */
package com.eldevex.microatmsdk.utils;

import android.content.Context;

import com.eldevex.microatmsdk.R;
import com.eldevex.microatmsdk.datacache.DataSource;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

public class HttpRequest {
    private static final String CONTENT_TYPE = "application/json";
    private static Gson gson = new Gson();

    /**
     * Performs a GET, the HttpURLConnection default, and on 200 returns the open response stream
     * for the caller to read and close; any other status returns null with Globals.lastErrMsg set
     * from a string resource.
     */
    public static InputStream getInputStreamFromUrl(String urlStr,
                                                    Context context, String imei, String tenantId) throws EldeVexException {
        Utils.logD(urlStr);
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // A new DataSource for each request reads the session and token that earlier responses
            // stored.
            DataSource ds = new DataSource(context);

            // The IMEI header is optional and is added only when Utils.isValidString accepts it;
            // session, token and version headers follow the same rule.
            if (Utils.isValidString(imei)) {
                conn.setRequestProperty("deviceIMEI", imei);
            }

            String sessionId = ds.shardPreferences.getValue("SESSION_ID");
            if (Utils.isValidString(sessionId)) {
                conn.setRequestProperty("JSESSIONID", sessionId);
            }

            String tokenS = ds.shardPreferences.getValue("TOKEN");
            if (Utils.isValidString(tokenS)) {
                conn.setRequestProperty("token", tokenS);
            }

            String trnTimestamp = Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss");
            conn.setRequestProperty("trnTimestamp", trnTimestamp);
            Utils.logD("Time : " + trnTimestamp);

            String vc = Utils.getVersion(context);
            if (Utils.isValidString(vc)) {
                conn.setRequestProperty("sdKVersionCode", vc);
                Utils.logD("Version : " + vc);
            }

            conn.setRequestProperty("sdkType", "Android-SDK");

            String sdkVersionName = Utils.getVersionName(context);
            if (Utils.isValidString(sdkVersionName)) {
                conn.setRequestProperty("sdkVersion", sdkVersionName);
            }

            conn.setRequestProperty("appName", context.getString(R.string.app_name));

            // tenantId is sent as given, with no validity check, unlike the optional headers
            // above.
            conn.setRequestProperty("superMerchantId", tenantId);

            // getResponseCode opens the connection, so every header must already be set;
            // HttpURLConnection rejects request properties once it is connected.
            int statusCode = conn.getResponseCode();

            Utils.logD("Status Code : " + statusCode);

            if (statusCode == HttpURLConnection.HTTP_OK) {

                // A token header on a successful response replaces the stored TOKEN, which later
                // requests send back.
                String header = conn.getHeaderField("token");
                if (Utils.isValidString(header)) {
                    ds.shardPreferences.set("TOKEN", header);
                }
                String sessId = conn.getHeaderField("Set-Cookie");
                if (Utils.isValidString(sessId)) {
                    // Keeps only the first cookie segment and strips its name: "JSESSIONID=abc123;
                    // Path=/" splits to "JSESSIONID=abc123" and becomes "abc123".
                    sessId = sessId.split(";")[0].replace("JSESSIONID=", "");
                    ds.shardPreferences.set("SESSION_ID", sessId);
                }

                return conn.getInputStream();
            } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {

                Globals.lastErrMsg = context
                        .getString(R.string.bad_req);
                // Returning null instead of throwing lets callers tell an HTTP-level rejection
                // apart from a transport failure, which throws.
                return null;
            } else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                Globals.lastErrMsg = context
                        .getString(R.string.internal_error);
                return null;
            } else {
                Globals.lastErrMsg = context
                        .getString(R.string.server_issue);
                return null;
            }

        } catch (UnknownHostException e) {
            // UnknownHostException is caught ahead of the generic handler, so a failed name lookup
            // gets the connectivity message instead of the general network one.
            Globals.lastErrMsg = context.getString(R.string.device_connectivity);
            throw new EldeVexException(Globals.lastErrMsg, "");
        } catch (Exception e) {
            Globals.lastErrMsg = context.getString(R.string.network_error);
            throw new EldeVexException(Globals.lastErrMsg, "");
        }
    }

    /**
     * POSTs an encrypted JSON body and on 200 returns the raw response stream, storing any
     * returned token and session the same way as the GET path. body must be non-null, because its
     * length is logged before the try block; a body that Utils.isValidString rejects skips
     * encryption and is sent as an empty payload with no hash or eskey header.
     */
    public static InputStream postData(String urlStr, String body, Context context, String imei, String tenantId) throws EldeVexException {
        Utils.logD(urlStr);
        Utils.logD("Body : " + body.length() + " chars");
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE);

            DataSource ds = new DataSource(context);

            String encryptData = "";
            if (Utils.isValidString(body)) {
                // A new session key is generated for each request; the body is encrypted with it,
                // and the key itself, passed through encryptUsingPublicKey, is sent in the eskey
                // header.
                byte[] enKey = EncrptionMethodV2.generateSessionKey();
                encryptData = EncrptionMethodV2.encryptUsingSessionKey(enKey, body.getBytes());
                HashGenerator hashGenerator = new HashGenerator();
                // The hash header is a Base64 SHA-256 of the plaintext body bytes, not of the
                // encrypted payload, and getBytes() uses the platform default charset.
                String hash = new String(Base64.encode(hashGenerator.generateSha256Hash(body.getBytes())));

                conn.setRequestProperty("hash", hash);

                String encryptedKey = EncrptionMethodV2.encryptUsingPublicKey(enKey, context);
                conn.setRequestProperty("eskey", encryptedKey);
            }

            conn.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));
            conn.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));

            Utils.logD("imei: " + imei);
            if (Utils.isValidString(imei))
                conn.setRequestProperty("deviceIMEI", imei);

            String sessionId = ds.shardPreferences.getValue("SESSION_ID");
            if (Utils.isValidString(sessionId)) {
                conn.setRequestProperty("JSESSIONID", sessionId);
            }

            String tokenS = ds.shardPreferences.getValue("TOKEN");
            if (Utils.isValidString(tokenS)) {
                conn.setRequestProperty("token", tokenS);
            }

            String vc = Utils.getVersion(context);
            if (Utils.isValidString(vc))
                conn.setRequestProperty("sdKVersionCode", vc);

            conn.setRequestProperty("sdkType", "Android-SDK");

            String sdkVersionName = Utils.getVersionName(context);
            if (Utils.isValidString(sdkVersionName)) {
                conn.setRequestProperty("sdkVersion",
                        sdkVersionName);
            }

            conn.setRequestProperty("appName", context.getString(R.string.app_name));

            conn.setRequestProperty("superMerchantId", tenantId);

            conn.setDoInput(true);
            // setDoOutput must be set for getOutputStream to allow writing the request body.
            conn.setDoOutput(true);

            // The payload is the encrypted string encoded as UTF-8, or zero bytes when encryption
            // was skipped.
            byte[] req = encryptData.getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(req);
            os.close();

            int statusCode = conn.getResponseCode();
            Utils.logD("Status Code " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {

                String header = conn.getHeaderField("token");
                if (Utils.isValidString(header)) {
                    ds.shardPreferences.set("TOKEN", header);
                }
                String sessId = conn.getHeaderField("Set-Cookie");
                if (Utils.isValidString(sessId)) {
                    sessId = sessId.split(";")[0].replace("JSESSIONID=", "");
                    ds.shardPreferences.set("SESSION_ID", sessId);
                }
                return conn.getInputStream();
            } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                Globals.lastErrMsg = context.getString(R.string.bad_req);
                return null;
            } else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Globals.lastErrMsg = context.getString(R.string.internal_error);
                return null;
            } else {
                Globals.lastErrMsg = context.getString(R.string.server_issue);
                return null;
            }

        } catch (UnknownHostException e) {
            e.printStackTrace();
            Globals.lastErrMsg = context.getString(R.string.network_error);
            throw new EldeVexException(context.getString(R.string.device_connectivity), "");
        } catch (Exception e) {
            e.printStackTrace();
            Globals.lastErrMsg = context.getString(R.string.network_error);
            throw new EldeVexException(context.getString(R.string.network_error), "");
        }
    }

    /**
     * Works like postData, but it always encrypts the body, allows a 92 000 ms connect timeout,
     * and on 200 hands the stream to Utils.parseResponse to build an instance of clazz. It does
     * not store a token or session from the response. A 504 maps to the timeout message, and a
     * null body throws inside the try and comes out as the network-error exception.
     */
    public static Object postTransactionData(String urlStr, String body, Context context,
                                             Class clazz, String imei, String tenantId) throws EldeVexException {
        InputStream in = null;
        try {

            Utils.logD(urlStr);

            Utils.logD("Body : " + body.length() + " chars");

            URL url = new URL(urlStr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // 92 * 1000 = 92 000 ms covers only establishing the connection; no read timeout is
            // set.
            conn.setConnectTimeout(92 * 1000);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", CONTENT_TYPE);

            // Encryption runs every time here, so even an empty body is encrypted and hashed.
            byte[] enKey = EncrptionMethodV2.generateSessionKey();

            String encryptData = EncrptionMethodV2.encryptUsingSessionKey(enKey, body.getBytes());

            String encryptedKey = EncrptionMethodV2.encryptUsingPublicKey(enKey, context);
            conn.setRequestProperty("eskey", encryptedKey);

            HashGenerator hashGenerator = new HashGenerator();
            String hash = new String(Base64.encode(hashGenerator.generateSha256Hash(body.getBytes())));

            conn.setRequestProperty("hash", hash);

            conn.setRequestProperty("trnTimestamp", Utils.getDate(new Date(), "dd/MM/yyyy HH:mm:ss"));

            conn.setRequestProperty("deviceMac", Utils.getUniqueDeviceId(context));

            DataSource ds = new DataSource(context);

            if (Utils.isValidString(imei)) {
                conn.setRequestProperty("deviceIMEI", imei);
            }

            String sessionId = ds.shardPreferences.getValue("SESSION_ID");
            if (Utils.isValidString(sessionId)) {
                conn.setRequestProperty("JSESSIONID", sessionId);
            }

            String tokenS = ds.shardPreferences.getValue("TOKEN");
            if (Utils.isValidString(tokenS)) {
                conn.setRequestProperty("token", tokenS);
            }

            String vc = Utils.getVersion(context);
            if (Utils.isValidString(vc))
                conn.setRequestProperty("sdKVersionCode", vc);

            conn.setRequestProperty("sdkType", "Android-SDK");

            String sdkVersionName = Utils.getVersionName(context);
            if (Utils.isValidString(sdkVersionName)) {
                conn.setRequestProperty("sdkVersion", sdkVersionName);
            }

            conn.setRequestProperty("appName", context.getString(R.string.app_name));

            conn.setRequestProperty("superMerchantId", tenantId);

            conn.setDoInput(true);
            conn.setDoOutput(true);

            byte[] req = encryptData.getBytes("UTF-8");

            Utils.logD("Output bytes : " + req);

            int time = conn.getConnectTimeout();
            Utils.logD("" + time);

            OutputStream os = conn.getOutputStream();

            os.write(req);

            os.close();

            Utils.logD("After execute");

            // The body is written and its stream closed before getResponseCode, which then waits
            // for the server's reply.
            int statusCode = conn.getResponseCode();
            Utils.logD("Status Code " + statusCode);
            if (statusCode == HttpURLConnection.HTTP_OK) {

                in = conn.getInputStream();

                return Utils.parseResponse(in, clazz, context);
            } else if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {

                Globals.lastErrMsg = context.getString(R.string.bad_req);
                return null;
            } else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                Globals.lastErrMsg = context
                        .getString(R.string.internal_error);
                return null;
            } else if (statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {

                // A gateway's 504 reuses the same timeout message as a local
                // SocketTimeoutException.
                Globals.lastErrMsg = context
                        .getString(R.string.timeout);
                return null;
            } else {

                Globals.lastErrMsg = context
                        .getString(R.string.server_issue);
                return null;
            }

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException, so it must be caught before the generic
            // handler to get the timeout message.
            Utils.logE(e.toString());

            Globals.lastErrMsg = context.getString(R.string.timeout);
            throw new EldeVexException(Globals.lastErrMsg, "");
        } catch (UnknownHostException e) {
            Utils.logE(e.toString());

            throw new EldeVexException(context.getString(R.string.device_connectivity), "");
        } catch (Exception e) {
            Utils.logE(e.toString());

            Globals.lastErrMsg = context.getString(R.string.network_error);
            throw new EldeVexException(
                    context.getString(R.string.network_error), "");
        }
    }
}
