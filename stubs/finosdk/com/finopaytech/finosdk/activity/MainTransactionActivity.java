/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), with only the
 * members the AEPS SDK calls. It carries out Fino AEPS and micro-ATM requests against the AEPS server stand-in
 * (stubs/server/aeps), which encrypts them for it; see MainTransactionActivity.
 */
package com.finopaytech.finosdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.finopaytech.finosdk.R;
import com.finopaytech.finosdk.encryption.AES_BC;
import com.finopaytech.finosdk.helpers.Utils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SDK's transaction screen. In: RequestData (the request, encrypted under the partner's client key), HeaderData
 * (the partner, its client key and the URL to carry the request out at, encrypted under the SDK key), ReturnTime.
 * It takes the customer's Aadhaar, bank IIN and finger (an RD service's capture) for FINOAEPS, or the card number and
 * PIN from the paired reader for MICROATM, carries the request out and answers RESULT_OK with ClientResponse (the
 * transaction, encrypted under the client key) or ErrorDtls "message|details"; backing out answers RESULT_CANCELED.
 * The server stand-in's certificate is the build's res/raw/easypay.
 */
public class MainTransactionActivity extends Activity {
    /** The key partners encrypt HeaderData under for the SDK. */
    static final String SDK_KEY = "f1n0-sdk-h3ad3r-k3y-9a7c5e3b1d2f";
    private static final int CAPTURE = 1;
    private JSONObject header;
    private JSONObject request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fino_activity_main_transaction);
        try {
            header = new JSONObject(AES_BC.getInstance().decryptDecode(getIntent().getStringExtra("HeaderData"), SDK_KEY));
            request = new JSONObject(AES_BC.getInstance().decryptDecode(getIntent().getStringExtra("RequestData"), header.getString("AuthKey")));
        } catch (Exception e) {
            answer(new Intent().putExtra("ErrorDtls", "Invalid request|" + e.getMessage()));
            return;
        }
        boolean atm = request.optString("Op").equals("MICROATM");
        if (atm && !Utils.isMicroATMDevicePaired(this)) {
            answer(new Intent().putExtra("ErrorDtls", "Device not connected|Pair a micro ATM reader in device settings"));
            return;
        }
        ((TextView) findViewById(R.id.tvFinoService)).setText((atm ? "Micro ATM " : "Fino AEPS ") + request.optString("ServiceType")
                + " Rs " + request.optString("Amount"));
        ((EditText) findViewById(R.id.etFinoCustomer)).setHint(atm ? "Card number" : "Aadhaar number");
        ((EditText) findViewById(R.id.etFinoSecond)).setHint(atm ? "PIN" : "Bank IIN");
        findViewById(R.id.btnFinoProceed).setOnClickListener(v -> {
            if (atm) {
                carryOut("CardNumber", "Pin", null);
            } else {
                Intent capture = new Intent("in.gov.uidai.rdservice.fp.CAPTURE").putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\">"
                        + "<Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\""
                        + " env=\"P\" posh=\"UNKNOWN\" wadh=\"\"/></PidOptions>");
                startActivityForResult(capture, CAPTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE && resultCode == RESULT_OK && data != null) {
            carryOut("AadharNumber", "IIN", data.getStringExtra("PID_DATA"));
        }
    }

    /** Sends the request with the customer's two fields (and PID data) to the server, off the main thread. */
    private void carryOut(String firstKey, String secondKey, String pidData) {
        String first = ((EditText) findViewById(R.id.etFinoCustomer)).getText().toString().replace(" ", "");
        String second = ((EditText) findViewById(R.id.etFinoSecond)).getText().toString().trim();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Intent result;
            try {
                JSONObject body = new JSONObject().put("RequestId", request.getLong("RequestId"))
                        .put("ClientId", header.getString("ClientId")).put(firstKey, first).put(secondKey, second);
                if (pidData != null) body.put("BiometricData", pidData);
                JSONObject reply = post(header.getString("ReturnURL"), body);
                if (reply.optInt("RESP_CODE") == 200) {
                    result = new Intent().putExtra("ClientResponse",
                            AES_BC.getInstance().encryptEncode(reply.getJSONObject("DATA").toString(), header.getString("AuthKey")));
                } else {
                    result = new Intent().putExtra("ErrorDtls", reply.optString("RESP_MSG") + "|Request " + request.optString("RequestId") + " not carried out");
                }
            } catch (Exception e) {
                result = new Intent().putExtra("ErrorDtls", "Transaction failed|" + e.getMessage());
            }
            Intent answer = result;
            main.post(() -> answer(answer));
        }).start();
    }

    private JSONObject post(String url, JSONObject body) throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = getResources().openRawResource(R.raw.easypay)) {
            trusted.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("authorization", "Fino " + header.getString("ClientId"));
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void answer(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }
}
