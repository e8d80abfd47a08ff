/*
 * Stand-in for a UIDAI RD service app (the fingerprint device's driver, e.g. com.mantra.rdservice): answers the
 * in.gov.uidai.rdservice.fp.CAPTURE intent with PID_DATA in the RD service format, built from its PID_OPTIONS and the
 * finger that lies on its scanner (placeFinger). The PID block (Data, type X: here base64 of the Pid XML, not
 * encrypted) carries the finger's template, and Hmac its SHA-256. install() makes the device apps count as installed
 * on the Robolectric phone.
 */
package rdservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RdServiceActivity extends Activity {

    static final String[] PACKAGES = {"com.mantra.rdservice", "com.scl.rdservice", "com.tatvik.bio.tmf20", "com.acpl.registersdk"};
    private static String finger;

    /** The finger template of the customer whose finger now lies on the scanner (null: nobody's). */
    public static void placeFinger(String template) {
        finger = template;
    }

    public static void install(Context context) {
        for (String name : PACKAGES) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String options = String.valueOf(getIntent().getStringExtra("PID_OPTIONS"));
        String fType = attribute(options, "fType", "0");
        String resp;
        String blocks = "";
        if (!getIntent().getAction().equals("in.gov.uidai.rdservice.fp.CAPTURE") || !options.startsWith("<PidOptions")) {
            resp = "<Resp errCode=\"710\" errInfo=\"Invalid PID options\" fCount=\"0\" fType=\"" + fType + "\" nmPoints=\"0\" qScore=\"0\"/>";
        } else if (finger == null) {
            resp = "<Resp errCode=\"700\" errInfo=\"Capture timed out\" fCount=\"0\" fType=\"" + fType + "\" nmPoints=\"0\" qScore=\"0\"/>";
        } else {
            String pid = "<Pid ts=\"" + System.currentTimeMillis() + "\" ver=\"" + attribute(options, "pidVer", "2.0")
                    + "\" wadh=\"\"><Bios><Bio type=\"" + (fType.equals("0") ? "FMR" : "FIR") + "\" posh=\"UNKNOWN\">" + finger
                    + "</Bio></Bios></Pid>";
            byte[] bytes = pid.getBytes(StandardCharsets.UTF_8);
            resp = "<Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\" fType=\"" + fType + "\" nmPoints=\"36\" qScore=\"74\"/>";
            blocks = "<DeviceInfo dpId=\"STANDIN.RD\" rdsId=\"STANDIN.AND.001\" rdsVer=\"1.0.0\" mi=\"STANDIN100\" mc=\"\" dc=\"\"/>"
                    + "<Skey ci=\"20301231\"></Skey><Hmac>" + Base64.getEncoder().encodeToString(sha256(bytes)) + "</Hmac>"
                    + "<Data type=\"X\">" + Base64.getEncoder().encodeToString(bytes) + "</Data>";
        }
        setResult(RESULT_OK, new Intent().putExtra("PID_DATA", "<?xml version=\"1.0\"?><PidData>" + resp + blocks + "</PidData>"));
        finish();
    }

    static String attribute(String xml, String name, String otherwise) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : otherwise;
    }

    static byte[] sha256(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
