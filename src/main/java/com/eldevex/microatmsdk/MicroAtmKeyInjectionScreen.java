/*
 * Runs a card reader session from start to end. It scans for a Bluetooth reader, reads the
 * reader's serial number, fetches key material for that serial from the server and loads it into
 * the reader. The path is chosen by device, which comes from the stored manufacturer value. Device
 * 1 drives CAFSwipeController and finishes after importing the main and working keys. Device 2
 * drives the static Controler API and goes on through key verification, EMV parameters, AIDs,
 * public keys, a limits request, a card read with PIN, and the transaction post. Each listener
 * callback or AsyncTask starts the next step when it completes, and Globals.lastErrMsg carries
 * errors between them: every task clears it first, sets it on failure, and showErrorDialog reports
 * and clears it.
 */
package com.eldevex.microatmsdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrebex.pos.library.inter.AFCardType;
import com.zenrebex.pos.library.inter.AFDevice;
import com.zenrebex.pos.library.inter.AFSwipeControllerListener;
import com.zenrebex.pos.library.inter.CAFSwipeController;
import com.eldevex.microatmsdk.custom.CustomDialog;
import com.eldevex.microatmsdk.data.CardDetails;
import com.eldevex.microatmsdk.data.EmvAidParamsRespModel;
import com.eldevex.microatmsdk.data.EmvAidParamsResponse;
import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.GeneralResponse;
import com.eldevex.microatmsdk.data.KeyInfo;
import com.eldevex.microatmsdk.data.KeyVerReqModel;
import com.eldevex.microatmsdk.data.KeysResponse;
import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.MicroAtmManufacturerReqModel;
import com.eldevex.microatmsdk.data.MicroAtmPaymentReqModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionPrintModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.data.MiniStatementModel;
import com.eldevex.microatmsdk.data.TxnLimitsReqModel;
import com.eldevex.microatmsdk.data.TxnLimitsRespModel;
import com.eldevex.microatmsdk.data.TxnLimitsResponse;
import com.eldevex.microatmsdk.datacache.DataSource;
import com.eldevex.microatmsdk.utils.Globals;
import com.eldevex.microatmsdk.utils.HttpRequest;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadDukptResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.util.Misc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Microatm Key Injection Screen
 */
public class MicroAtmKeyInjectionScreen extends Activity {


    private Context context;
    private ProgressBar progressBar;
    private TextView statusTv;
    /**
     * Set once the Bluetooth prompt has been launched, so onResume does not launch it again on
     * every resume; onStop clears it, so coming back to the screen may show the prompt once more.
     */
    private boolean isBlueInfoShow;
    private DataSource dataSource;
    private CustomDialog errDlg;
    /**
     * Operation code from the intent, defaulting to 2. It picks the transaction URL, the limits
     * service string, whether an amount is required, the EMV transaction type byte, and whether a
     * second PIN is taken (8 and 10).
     */
    private int type;
    /**
     * serialNumber comes from the reader (the KSN entry for device 1, ReadPosInfo2().sn for device
     * 2) and feeds the keys URL, key verification and the payment request. oldPinKsn keeps the PIN
     * KSN from the card read while a new PIN is entered, so postData can send both.
     */
    private String txnId,serialNumber,remarks,imei,deviceMac,posEntryMode,oldPinKsn;
    private double latitude;
    private double longitude;
    /**
     * Created on the first successful read and then reused, so a field that a later read does not
     * overwrite keeps its earlier value.
     */
    private CardDetails cardDetails;
    /**
     * Message codes that listener callbacks send to mHandler; each one maps to a toast.
     */
    public final static int STATE_CONNECT_SUCCESS = 1001;
    public final static int STATE_CONNECT_FAIL = 1002;
    public final static int STATE_NO_CONNECTED = 1003;
    public final static int STATE_DISCONNECTED = 1004;
    private static final int ERR_LOADMAINKEY = 10018;
    private static final int ERR_LOADWORKINGKEY = 10019;
    private static final int ERR_LOADIPEK = 10020;
    public final static int DEFAULT_MK_INDEX = 1;
    public final static int DEFAULT_DATA_WK_INDEX = 1;
    public final static int DEFAULT_DATA_KSN_INDEX = 1;
    public final static int DEFAULT_MAC_WK_INDEX = 1;
    public final static int DEFAULT_PIN_WK_INDEX = 1;
    public final static int DEFAULT_TLK_INDEX = 10;
    /**
     * Created in onResume when null and released in onDestroy. It exists for both device values,
     * because its scan callbacks start the connection on both paths.
     */
    private CAFSwipeController m_swiperController = null;
    private Gson gson = new Gson();
    private boolean amountEditable = false;

    /**
     * Hex text entries that downloadPUK converts with Misc.asc2hex and adds to the reader through
     * ICPublicKeyManage, one call per entry in array order; each result is only logged.
     */
    private final String[] keys = {
            "9F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E"
                    + "78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC"
                    + "44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060",

            "9F0605A0000003339F220103DF050420221231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F9"
                    + "41C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557"
                    + "D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF03148"
                    + "7F0CD7C0E86F38F89A66F8C47071A8B88586F26",

            "9F0605A0000003339F220104DF050420221231DF060101DF070101DF0281F8BC853E6B5365E89E7EE9317C94B02D0ABB0DBD91C05A224A2554AA29ED9FCB9D86EB9CCBB322A5781"
                    + "1F86188AAC7351C72BD9EF196C5A01ACEF7A4EB0D2AD63D9E6AC2E7836547CB1595C68BCBAFD0F6728760F3A7CA7B97301B7E0220184EFC4F653008D93CE098C0D93B45201096D1AD"
                    + "FF4CF1F9FC02AF759DA27CD6DFD6D789B099F16F378B6100334E63F3D35F3251A5EC78693731F5233519CDB380F5AB8C0F02728E91D469ABD0EAE0D93B1CC66CE127B29C7D77441"
                    + "A49D09FCA5D6D9762FC74C31BB506C8BAE3C79AD6C2578775B95956B5370D1D051" + "9E37906B384736233251E8F09AD79DFBE2C6ABFADAC8E4D8624318C27DAF1DF040103DF0314F5270"
                    + "81CF371DD7E1FD4FA414A665036E0F5E6E5",


    };
    /**
     * Parsed from the MICROATM_MANUFACTURER preference and 0 when that is missing. With 0,
     * onDeviceListRefresh connects nothing and KeysTask loads no keys.
     */
    private int device;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True from the scan start in onResume until the scan stops or a device 2 connection succeeds.
     * The device 2 branch requires it, so a list refresh that arrives after connecting does not
     * connect again.
     */
    private boolean isScanning;
    /**
     * Filled by KeysTask; the same object also goes to Globals.keysResponseModel, which postData
     * reads for the IPEK.
     */
    private KeysResponseModel keyResponseModel;
    /**
     * True from TransactionTask.onPreExecute until its onPostExecute; swipeCardMoreFun starts no
     * new read while it is set.
     */
    private boolean transInProgress = false;
    private EmvAidParamsRespModel emvAidParamsRespModel;
    private String mobileNumber,amount,merchId,superMerchId,password;
    private boolean isLogout = false;

    /**
     * Receives CAFSwipeController events. Only the scan, device list, connect, disconnect, device
     * info and error callbacks act; the card, PIN, firmware and QR callbacks are empty because
     * card work on device 2 goes through Controler instead.
     */
    private AFSwipeControllerListener listener = new AFSwipeControllerListener() {
        public void onDeviceScanning() {
            Utils.logD("onDeviceScanning....");
            statusTv.setText("Scanning Devices");
        }

        public void onDeviceScanStopped() {
            Utils.logD("onDeviceScanStopped....");
            // Clearing the flag lets the next onResume start a fresh scan.
            isScanning = false;
        }

        public void onDeviceListRefresh(List<AFDevice> devList) {
            Utils.logD("onDeviceListRefresh....");
            for (AFDevice dev : devList) {
                Utils.logD("address::" + dev.getAddress() + "Name : " + dev.getDeviceName());

                // Only addresses with one of these three prefixes are considered. deviceMac is
                // overwritten for every match, so it holds the last match seen unless a connect
                // below breaks out of the loop first.
                if (dev.getAddress().startsWith("47") || dev.getAddress().startsWith("08:00:46") ||
                        dev.getAddress().startsWith("04:23")) {
                    deviceMac = dev.getAddress();

                    String name = dev.getDeviceName();

                    // Device 1 needs an address starting with "47" and a name containing "mPOS" or
                    // "AF60S". The outcome comes back through onDeviceConnected or
                    // onDeviceConnectedFailed, and the flow continues from there.
                    if (device == 1 && dev.getAddress().startsWith("47") && (name.contains("mPOS") ||
                            name.contains("AF60S"))) {
                        m_swiperController.connectDevice(deviceMac, 20L);
                        // Leaving the loop keeps a single refresh from issuing more than one
                        // connect.
                        break;
                    }

                    if (device == 2 && isScanning && dev.getAddress().startsWith("04:23")) {
                        // Any open Controler connection is dropped first, so connectPos always
                        // starts from a disconnected reader.
                        if (Controler.posConnected()) {
                            Controler.disconnectPos();
                        }

                        // connectPos returns its result directly. On success the scan stops and
                        // getMoreFunDeviceInfo starts the key download. On failure the loop moves
                        // on to the next matching address.
                        if (Controler.connectPos(deviceMac).bConnected) {
                            isScanning = false;
                            m_swiperController.stopScanDevice();
                            statusTv.setText("Device Connected");
                            getMoreFunDeviceInfo();
                            break;
                        }
                    }
                }
            }
        }

        public void onDeviceConnected() {
            Utils.logD("onDeviceConnected....");
            // Requesting device info here is what leads to onReturnDeviceInfo and then KeysTask.
            if (mHandler != null) {
                statusTv.setText("Device Connected");
                mHandler.sendEmptyMessage(STATE_CONNECT_SUCCESS);
                getPaxDeviceInfo();
            }

        }

        public void onDeviceConnectedFailed() {
            Utils.logD("onDeviceConnectedFailed....");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(STATE_CONNECT_FAIL);

            }

        }

        public void onDeviceDisconnected() {
            Utils.logD("onDeviceDisconnected....");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(STATE_DISCONNECTED);
            }
        }

        public void onWaitingForDevice() {
            Utils.logD("onWaitingForDevice....");
        }

        @Override
        public void onWaitingForCardSwipe() {

        }

        @Override
        public void onDetectedCard(AFCardType afCardType) {

        }

        @Override
        public void onReturnDeviceInfo(final Map<String, String> decodeData) {
            Utils.logD("onReturnDeviceInfo....");


            // The KSN entry of the returned map is used as the serial number. If it is missing or
            // empty, nothing further happens and the screen stays in its connected state.
            String deviceKsn = decodeData.get("KSN");

            if (Utils.isValidString(deviceKsn)) {
                serialNumber = deviceKsn;
                new KeysTask().execute(serialNumber);
            }

        }

        @Override
        public void onReturnDeviceLog(ArrayList<String> arrayList) {

        }

        @Override
        public void onPressCancelKey() {

        }

        @Override
        public void onReturnCardInfo(Map<String, String> map) {

        }

        @Override
        public void onReturnPinBlock(Map<String, String> map) {

        }

        @Override
        public void onReturnMoney(String value) {

        }

        @Override
        public void onGetESignatureData(String data) {

        }

        @Override
        public void onNeedInsertICCard() {

        }

        @Override
        public void onPBOCTwo(int statusCode, Map<String, String> tlvMap, String infoString) {

        }

        @Override
        public void onTimeout(int timeoutCode) {

        }

        @Override
        public void onError(int errorCode) {
            // Errors are only logged; the flow is not stopped or reported to the caller here.
            Utils.logD("onError...." + errorCode);
        }

        @Override
        public void onCancelSwiper() {

        }

        @Override
        public void onUpdataFirmwareSuccess() {

        }

        @Override
        public void onUpdataFirmwareProcess(float total) {

        }

        @Override
        public void onGenerateQRCodeSuccess() {

        }
    };
    /**
     * Built during activity construction, so it handles messages on the main thread. Listener
     * callbacks post their state codes here and the matching toast is shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_CONNECT_SUCCESS:

                    Utils.showToast(context, context.getString(R.string.toast_connect_success));
                    break;
                case STATE_CONNECT_FAIL:

                    Utils.showToast(context, context.getString(R.string.toast_connect_fail));
                    break;
                case STATE_NO_CONNECTED:

                    Utils.showToast(context, context.getString(R.string.toast_no_connected));
                    break;
                case STATE_DISCONNECTED:

                    Utils.showToast(context, context.getString(R.string.toast_device_disconnect));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Collects the configuration only: device type, intent extras, merchant data and the
        // Bluetooth adapter. Scanning starts later, in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_keyinjection_screen);

        context = MicroAtmKeyInjectionScreen.this;

        dataSource = new DataSource(context);
        // The stored manufacturer value selects the reader path; a non-numeric value makes
        // parseInt throw here.
        String manufacturer = dataSource.shardPreferences.getValue("MICROATM_MANUFACTURER");
        if (Utils.isValidString(manufacturer)) {
            device = Integer.parseInt(manufacturer);
        }

        Intent intent = getIntent();
        if (intent != null) {
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            merchId = intent.getStringExtra("MERCHANT_USERID");
            password = intent.getStringExtra("MERCHANT_PASSWORD");
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Mobile number, amount and remarks fall back to an empty string. Later checks and
            // request fields therefore see "" instead of null.
            if (!Utils.isValidString(mobileNumber))
                mobileNumber = "";
            amount = intent.getStringExtra("AMOUNT");
            if (!Utils.isValidString(amount))
                amount = "";
            remarks = intent.getStringExtra("REMARKS");
            if (!Utils.isValidString(remarks))
                remarks = "";
            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");

            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0.0d);
            longitude = intent.getDoubleExtra("LONGITUDE", 0.0d);
            // A missing TYPE extra falls back to 2, which requires an amount.
            type = intent.getIntExtra("TYPE", 2);
        }
        progressBar = findViewById(R.id.progress_bar);
        statusTv = findViewById(R.id.tv_status);

        // Merchant data is read from preferences only when Globals holds none. EmvAidParamsTask
        // and downloadPUK both read its id.
        if (Globals.merchantMasterData == null) {
            // Get Merchant data from pref
            String merchantData = dataSource.shardPreferences.getValue("MERCHANT_DATA");
            if (Utils.isValidString(merchantData)) {
                MerchantMasterData merchant = gson.fromJson(merchantData, MerchantMasterData.class);
                if (merchant != null) {
                    Globals.merchantMasterData = merchant;
                }
            }
        }

        // The adapter is null on hardware without Bluetooth; onResume checks this before scanning.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Device 2 continuation after connectPos succeeds. If the reader has already dropped the
     * connection, no serial is read and no key download starts.
     */
    private void getMoreFunDeviceInfo() {

        if (Controler.posConnected()) {
            serialNumber = Controler.ReadPosInfo2().sn;
            new KeysTask().execute(serialNumber);
        }

    }

    /**
     * The reply arrives asynchronously in listener.onReturnDeviceInfo, which starts KeysTask.
     */
    private void getPaxDeviceInfo() {
        m_swiperController.getDeviceInfo();
    }

    /**
     * keyinjection in MoreFun
     */
    private void keyInjectionMoreFun() {
        // Starts the device 2 key chain: main key, then DUKPT, then server verification of the
        // check value.
        Utils.logD("Key Injection Morefun");
        loadMainKey();


    }

    /**
     * loadMainKey in MoreFun
     */
    private void loadMainKey() {


        // The TMK text is cut into a low part, a high part and a check value, read from offsets 0,
        // 16 and 32 with the lengths passed. The server's TMK must follow that layout.
        String tmk = keyResponseModel.getTmk();

        byte[] bMainKeyL = Misc.asc2hex(tmk, 0, 16, 0);
        byte[] bMainKeyH = Misc.asc2hex(tmk, 16, 16, 0);
        byte[] bMainKeyCheck = Misc.asc2hex(tmk, 32, 6, 0);

        // The key is loaded into index 0 as a double-length key encrypted under KEK. On failure
        // the screen closes with a toast and no setResult call, so the caller receives
        // RESULT_CANCELED.
        boolean bkeyloadsuccess = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK,
                CommEnum.KEYINDEX.INDEX0, CommEnum.MAINKEYTYPE.DOUBLE, bMainKeyL, bMainKeyH, bMainKeyCheck).loadResult;
        if (bkeyloadsuccess) {
            loadDukpt();
        } else {

            Utils.showToast(context, "Load Main Key failed");
            finish();


        }
    }


    /**
     * loadDukpt in MoreFun
     */

    private void loadDukpt() {


        KeyVerReqModel keyVerReqModel = new KeyVerReqModel();
        String ipek = keyResponseModel.getIpek();
        // The IPEK and its KSN are converted from hex text to bytes in full, with no slicing.
        byte[] bIpek = Misc.asc2hex(ipek);


        String ksn = keyResponseModel.getIpekKsn();
        byte[] bIpekKsn = Misc.asc2hex(ksn);

        // Loaded into the same index 0 as the main key. The check value the reader returns is what
        // the server verifies next.
        LoadDukptResult loadDukptResult = Controler.LoadDukpt((byte) 4,
                CommEnum.KEYINDEX.INDEX0, bIpek, bIpekKsn);

        if (loadDukptResult.loadResult) {
            // The reader's check value is turned back into hex text and sent with the IPEK and
            // serial to CheckKeyTask; only a successful verification lets the setup continue.
            String checkValue = Misc.hex2asc(loadDukptResult.checkvalue);

            keyVerReqModel.setIpek(ipek);
            keyVerReqModel.setIpekKcv(checkValue);
            keyVerReqModel.setMposSerialNumber(serialNumber);

            new CheckKeyTask().execute(keyVerReqModel);
        } else {
            Utils.showToast(context, "Load Dukpt failed");
            finish();
        }
    }

    /**
     * Posts the payment request built in postData to the URL chosen by type, then always ends the
     * screen: through closeError when a message was recorded, otherwise through close.
     */
    class TransactionTask extends AsyncTask<MicroAtmPaymentReqModel, Object, Object> {
        protected void onPreExecute() {
            transInProgress = true;
            statusTv.setText("Processing...");
            // Any earlier progress dialog is dismissed before a new one opens, so only one is ever
            // shown; every task here follows the same pattern.
            Utils.dismissProgressDialog();
            // Cleared so that onPostExecute reacts only to errors from this request.
            Globals.lastErrMsg = "";
            Utils.getProgressDialog(context);

        }

        @Override
        protected Object doInBackground(MicroAtmPaymentReqModel... params) {
            try {

                MicroAtmPaymentReqModel model = params[0];
                String url = "";

                // Types 2, 3, 4, 7, 8, 9 and 10 each map to their own endpoint; any other type
                // leaves url as an empty string.
                switch (type) {
                    case 2:
                        url = EldeVexUtils.getMicroAtmCwUrl();
                        break;

                    case 3:
                        url = EldeVexUtils.getMicroAtmCdUrl();
                        break;
                    case 4:
                        url = EldeVexUtils.getMicroAtmBiUrl();
                        break;
                    case 7:
                        url = EldeVexUtils.getMicroAtmMsUrl();
                        break;
                    case 9:
                        url = EldeVexUtils.getMicroAtmCardActivationUrl();
                        break;
                    case 8:
                        url = EldeVexUtils.getMicroAtmChangePinUrl();
                        break;
                    case 10:
                        url = EldeVexUtils.getMicroAtmPinResetUrl();
                        break;

                }
                String data = gson.toJson(model);
                if (Utils.isValidString(data)) {
                    MicroAtmTransactionResponse microAtmResponse = (MicroAtmTransactionResponse) HttpRequest.postTransactionData(url, data, context, MicroAtmTransactionResponse.class, imei,superMerchId);
                    if (microAtmResponse != null) {
                        Utils.logD(microAtmResponse.toString());
                        long statusCode = microAtmResponse.getStatusCode();
                        // Status 10006 counts as an error: its message goes to lastErrMsg, so
                        // onPostExecute calls closeError, and isLogout is set. Any other code,
                        // success or not, is stored in Globals.microAtmResponse and returned by
                        // close.
                        if (statusCode == 10006L){
                            isLogout = true;
                            Globals.lastErrMsg = microAtmResponse.getMessage();
                        } else {
                            Utils.logD("Status : " + microAtmResponse.isStatus());
                            Globals.microAtmResponse = microAtmResponse;
                        }
                    } else {
                        // Since onPreExecute cleared the message, the generic text is used only if
                        // nothing set a message during this request.
                        if (!Utils.isValidString(Globals.lastErrMsg)) {
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }
                    }
                }

            } catch (Exception e) {
                // Exception text is used only when no more specific message was already recorded.
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }

            }

            return null;
        }

        protected void onPostExecute(Object result) {
            Utils.dismissProgressDialog();
            transInProgress = false;

            // Example: a null response sets the generic message, so closeError returns
            // TRANS_STATUS false with that text; a stored response goes through close instead.
            if (Utils.isValidString(Globals.lastErrMsg)) {
                closeError(Globals.lastErrMsg);

            } else {
                close();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Fetches transaction limits for a service name and merchant id and keeps them in
     * Globals.txnLimitsRespModel; postData later takes the auth token from it. A successful status
     * with no data is reported as "No Limits".
     */
    public class LimitsTask extends AsyncTask<TxnLimitsReqModel, Object, Object> {
        protected void onPreExecute() {

            Globals.lastErrMsg = "";
            Utils.dismissProgressDialog();
            Utils.getProgressDialog(context);

        }

        @Override
        protected Void doInBackground(TxnLimitsReqModel... params) {

            try {

                TxnLimitsReqModel model = params[0];
                String data = gson.toJson(model);
                String url = EldeVexUtils.getMicroAtmLimitsUrl();
                if (Utils.isValidString(url) && Utils.isValidString(data)) {
                    InputStream is = HttpRequest.postData(url, data, context, imei,superMerchId);
                    if (is != null) {
                        Utils.isGzipEnabled(context);
                        TxnLimitsResponse response = (TxnLimitsResponse) Utils.parseResponse(is,
                                TxnLimitsResponse.class, context);

                        if (response != null) {
                            Utils.logD(response.toString());
                            boolean isStatus = response.isStatus();
                            if (isStatus) {
                                TxnLimitsRespModel txnLimitsRespModel = response.getData();
                                if (txnLimitsRespModel != null) {
                                    Globals.txnLimitsRespModel = txnLimitsRespModel;
                                } else {
                                    Globals.lastErrMsg = "No Limits";
                                }
                            } else {
                                Globals.lastErrMsg = response.getMessage();
                            }
                        } else {
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }
                    } else {
                        Globals.lastErrMsg = getString(R.string.response_null);
                    }
                }
            } catch (Exception e) {
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }

            }

            return null;
        }

        protected void onPostExecute(Object result) {
            // showErrorDialog returns true when there was no error. In that case device 2 moves on
            // to the card read; otherwise the dialog is left on screen.
            boolean errorShow = showErrorDialog();
            if (errorShow) {
                if (device == 2) {
                    swipeCardMoreFun();
                }
            }
            // Dismissed only after swipeCardMoreFun has started its reader thread or closed the
            // screen.
            Utils.dismissProgressDialog();
            super.onPostExecute(result);
        }
    }


    /**
     * Fetches the EMV parameter TLV and AID list for the merchant and stores them in
     * emvAidParamsRespModel for setEmvTagMoreFun and downloadAID.
     */
    public class EmvAidParamsTask extends AsyncTask<Object, Object, Object> {
        protected void onPreExecute() {

            Globals.lastErrMsg = "";
            Utils.dismissProgressDialog();
            Utils.getProgressDialog(context);

        }

        @Override
        protected Void doInBackground(Object... params) {

            try {

                // If merchant data was never loaded, getId throws here and the catch turns the
                // exception text into the error shown in onPostExecute.
                int merchantId = Globals.merchantMasterData.getId();

                MicroAtmManufacturerReqModel model = new MicroAtmManufacturerReqModel();
                model.setMerchantId(merchantId);


                String data = gson.toJson(model);
                String url = EldeVexUtils.getMicroAtmEmvAidUrl();
                if (Utils.isValidString(url) && Utils.isValidString(data)) {
                    InputStream is = HttpRequest.postData(url, data, context, imei,superMerchId);
                    if (is != null) {
                        Utils.isGzipEnabled(context);
                        EmvAidParamsResponse response = (EmvAidParamsResponse) Utils.parseResponse(is,
                                EmvAidParamsResponse.class, context);

                        if (response != null) {
                            Utils.logD(response.toString());
                            boolean isStatus = response.isStatus();
                            if (isStatus) {
                                EmvAidParamsRespModel emvAidParamsRespModel = response.getData();
                                if (emvAidParamsRespModel != null) {
                                    MicroAtmKeyInjectionScreen.this.emvAidParamsRespModel = emvAidParamsRespModel;
                                }
                            } else {
                                Globals.lastErrMsg = response.getMessage();
                            }
                        } else {
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }
                    } else {
                        Globals.lastErrMsg = getString(R.string.response_null);
                    }
                }
            } catch (Exception e) {
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }

            }

            return null;
        }

        protected void onPostExecute(Object result) {
            boolean errorShow = showErrorDialog();
            if (errorShow) {
                Utils.dismissProgressDialog();
                // The rest of the reader setup (EMV tags, AIDs, public keys and then the limits
                // request) starts from here on the main thread.
                setEmvTagMoreFun();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * showErrorDialog
     *
     * @return true when there was no error to show
     */
    private boolean showErrorDialog() {
        // A null or empty message counts as no error. Otherwise a non-cancelable dialog is built
        // and the progress dialog is closed.
        boolean no_error = true;
        if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
            no_error = false;
            errDlg = new CustomDialog(this, Globals.lastErrMsg, true);
            errDlg.setTitle(getString(R.string.alert_dialog_title));
            errDlg.setCancelable(false);
            // Cleared before the dialog shows, so a later check does not report the same message
            // again.
            Globals.lastErrMsg = "";
            Utils.dismissProgressDialog();
            errDlg.show();
        }
        return no_error;
    }


    /**
     * setEmvTagMoreFun
     */
    private void setEmvTagMoreFun() {

        // With empty EMV parameters nothing is loaded and nothing follows, so the setup chain
        // stops here without a message.
        String emvParams = emvAidParamsRespModel.getEmvParams();
        if (Utils.isValidString(emvParams)) {
            // The whole TLV text from the server goes to the reader in one call; a false result
            // closes the screen.
            boolean bEmvtagret = Controler.SetEmvParamTlv(emvParams);
            Utils.logD("Emv : " + bEmvtagret);
            if (bEmvtagret) {
                // Records under EMV_TAG_PREF when the EMV parameters were last set.
                Utils.updateTimeStamp(context, "EMV_TAG_PREF");
                Utils.getProgressDialog(context);

                // This runs inside onPostExecute on the main thread, so runOnUiThread runs
                // downloadAID at once, and AIDs, public keys and the limits request all follow
                // within this call.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAID();
                    }
                });

            } else {
                Utils.showToast(context, "Set Emv Tag failed");
                finish();
            }
        }

    }

    /**
     * downloadAID
     */
    private void downloadAID() {

        List<String> aids = emvAidParamsRespModel.getAids();
        // With an invalid or empty AID list the method returns at once, so no public keys are
        // loaded and no limits request is made.
        if (Utils.isValidArrayList((ArrayList<?>) aids)) {
            for (int i = 0; i < aids.size(); i++) {
                String aid = aids.get(i);
                Utils.logD("Aid value  (" + i + ") : " + aid);
                // Each AID is added whatever the previous result was; results are only logged and
                // never stop the loop.
                ICAidResult aidRet = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD, Misc.asc2hex(aid));
                Utils.logD("Result (" + i + ") : " + aidRet.toString());
                Utils.logD("Comm Result (" + i + ") : " + aidRet.commResult.toString());


            }

            // The timestamp is updated once every AID has been attempted, whether or not each add
            // succeeded.
            Utils.updateTimeStamp(context, "DOWNLOAD_AID_PREF");
            Utils.dismissProgressDialog();
            downloadPUK();

        }
    }

    /**
     * DownloadPUK
     */
    private void downloadPUK() {

        Utils.logD("DownloadPuk ");

        // All public key entries are added in order; a failed add is only logged and the next
        // entry is still tried.
        for (int j = 0; j < keys.length; j++) {
            String key = keys[j];

            Utils.logD("Downlaod PUK length(" + (j + 1) + "/" + keys.length + ")");
            Utils.logD("Downlaod PUK  (" + j + ") : " + key);
            ICPublicKeyResult keyRet = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD, Misc.asc2hex(key));
            Utils.logD("Result (" + j + ") : " + keyRet.toString());
            Utils.logD("Comm Result (" + j + ") : " + keyRet.commResult.toString());
        }
        Utils.dismissProgressDialog();

        // Maps type to the limits service name; for example type 4 becomes "bi". A type without a
        // mapping sends an empty service string.
        if (type != -1) {
            String service = "";
            if (type == 2) {
                service = "cw";
            } else if (type == 3) {
                service = "cd";
            } else if (type == 4) {
                service = "bi";
            } else if (type == 9) {
                service = "ca";
            } else if (type == 8) {
                service = "pc";
            } else if (type == 10) {
                service = "rp";
            } else if (type == 7) {
                service = "ms";
            }

            TxnLimitsReqModel model = new TxnLimitsReqModel();
            model.setService(service);
            // The merchant id again comes from Globals, as in EmvAidParamsTask.
            model.setMerchantId(Globals.merchantMasterData.getId());
            new LimitsTask().execute(model);
        }

    }

    /**
     * swipeCardMoreFun
     */
    private void swipeCardMoreFun() {
        Utils.logD("Trans : " + transInProgress);

        // Types 2 and 3 need an amount. Example: type 2 started without an AMOUNT extra has amount
        // "", so the screen closes through closeError with "Please enter Amount".
        if ((type == 2 || type == 3) && !Utils.isValidString(amount)) {
            closeError("Please enter Amount");
        } else if (!transInProgress) {
            Utils.logD("morefun insert card");
            statusTv.setText("Insert Card");

            // the reader waits for the card and the PIN: off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startSwiper();
                }
            }).start();
        }

    }


    /**
     * Runs on the worker thread started by swipeCardMoreFun and blocks in Controler.ReadCard until
     * a card, a cancel or a timeout. Screen changes therefore go through runOnUiThread.
     */
    public void startSwiper() {

        ReadCardParam param = new ReadCardParam();
        param.setAllowfallback(true);
        if (type == 2 || type == 3) {
            // The amount is converted to minor units. Example: "150.50" gives 150.5 × 100 = 15050.
            // A non-numeric amount makes parseDouble throw on this thread.
            long transAmount = Math.round(Double.parseDouble(amount) * 100);
            param.setAmount(transAmount);

            param.setMposFourthLineContent("Amount : " + amount);
            param.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);

        } else {
            // Types without an amount still read the card with a zero amount, to get the card
            // number and PIN block.
            param.setTransType(CommEnum.TRANSTYPE.FUNC_BALANCE);
            param.setTransName("Get card number");
            param.setAmount(0L);

        }

        param.setCardTimeout((byte) 30);
        param.setPinMaxLen((byte) 6);
        param.setPinInput((byte) 1);
        param.setRequireReturnCardNo((byte) 1);

        // EMV transaction type byte by operation: type 2 sends 0x01, type 4 sends 0x31, and every
        // other type sends 0x00.
        if (type == 2) {
            param.setEmvTransactionType((byte) 1);
            Utils.logD("CW 9c tag: 0x01");
        } else if (type == 4) {
            param.setEmvTransactionType((byte) 0x31);
            Utils.logD("BI 9c tag: 0x31");
        } else {
            param.setEmvTransactionType((byte) 0);
            Utils.logD("Other 9c tag: 0x00");
        }

        // Tag list passed to the read call for the chip data returned with the card.
        List list = new ArrayList<>();
        list.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);      //AMOUNT
        list.add(EmvTagDef.EMV_TAG_9F26_IC_AC);             //Application Cryptogram
        list.add(EmvTagDef.EMV_TAG_9F27_IC_CID);            // Cryptogram Information Data
        list.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);     // IAD
        list.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);         // Unpredictable Number
        list.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);            // ATC
        list.add(EmvTagDef.EMV_TAG_95_TM_TVR);              // terminal verification result
        list.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);        //  Transaction Date
        list.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);        //  Transaction Type
        list.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);        //  currency code of transaction
        list.add(EmvTagDef.EMV_TAG_82_IC_AIP);              // Application interchange profile
        list.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);      // terminal country code
        list.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);     // amount other
        list.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);            // terminal capabilities
        list.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);      // cvm result
        list.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);       // terminal type
        list.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);          // Interface device Serial Number
        list.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);           // Dedicated File (DF) Name
        list.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);       // application version number
        list.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);            //bin
        list.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);      //TRSEQ
        list.add(EmvTagDef.EMV_TAG_9F07_IC_AUC);            //Application usage control
        list.add(EmvTagDef.EMV_TAG_9F06_TM_AID);            // AID terminal

        param.setTags(list);


        ReadCardResult readCardResult = Controler.ReadCard(param);

        // A communication error ends the method silently. The status stays at "Insert Card" and
        // the screen neither closes nor returns a result.
        if (!readCardResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            Utils.logD("Constants.ERROR_READ_ERROR");
            return;

        }

        Utils.logD("StartEmv cardType:" + readCardResult.cardType);


        // card types: 0 user cancelled, 1 mag, 2 IC, 3 RF, 4 IC card required, 5 timeout
        switch (readCardResult.cardType) {
            // Cases 1, 2 and 3 share the same handling; the text built in txnResult only goes to
            // the log.
            case 1:
            case 2:
            case 3:


                StringBuilder txnResult = new StringBuilder();
                if (readCardResult.cardType == 1) {
                    txnResult.append("\ncardType:Mag Card");
                } else if (readCardResult.cardType == 2) {
                    txnResult.append("\ncardType:IC Card");
                } else if (readCardResult.cardType == 3) {
                    txnResult.append("\ncardType:RF Card");
                }

                if (cardDetails == null) {
                    cardDetails = new CardDetails();
                }

                String cardNumber = readCardResult.pan;
                if (Utils.isValidString(cardNumber)) {
                    cardDetails.setCardNumber(cardNumber);
                }

                String panSn = readCardResult.pansn;
                if (Utils.isValidString(panSn)) {
                    cardDetails.setPansn(panSn);
                }

                String track2Data = readCardResult.track2;
                if (Utils.isValidString(track2Data)) {
                    cardDetails.setTrack2Data(track2Data);
                }

                String chipData = readCardResult.icData;
                if (Utils.isValidString(chipData)) {
                    cardDetails.setChipData(chipData);
                }

                // POS entry mode by card type: 1 gives "801", 2 gives "051", 3 gives "071".
                if (readCardResult.cardType == 1) {
                    cardDetails.setPosEntryMode("801");
                } else if (readCardResult.cardType == 2) {
                    cardDetails.setPosEntryMode("051");
                } else if (readCardResult.cardType == 3) {
                    cardDetails.setPosEntryMode("071");
                }
                String expiryDate = readCardResult.expData;
                if (Utils.isValidString(expiryDate)) {

                    cardDetails.setExpiryDate(expiryDate);
                }

                // The amount is stored only for types 2 and 3, as a double parsed from the same
                // text used for the minor-unit value above.
                if (type == 2 || type == 3) {
                    double amnt = Double.parseDouble(amount);
                    cardDetails.setAmount(amnt);
                }

                // The PIN block from this read is the cardholder's current PIN; inputPin adds a
                // second block as newPin.
                String pinBlock = readCardResult.pinblock;
                if (Utils.isValidString(pinBlock)) {
                    cardDetails.setPin(pinBlock);
                }
                String magKsn = readCardResult.mag_ksn;
                String pinKsn = readCardResult.pin_ksn;

                // With a PIN KSN, types 8 and 10 take a second PIN through inputPin before
                // posting, and other types post at once. Without a PIN KSN nothing is posted and
                // the screen stays open.
                if (Utils.isValidString(pinKsn)) {
                    if (type == 8 || type == 10) {
                        inputPin(pinKsn, readCardResult.pan, magKsn);
                    } else {
                        postData(pinKsn, magKsn);
                    }
                }
                txnResult.append("\nksn:" + readCardResult.ksn);
                txnResult.append("\nmac_ksn:" + readCardResult.mac_ksn);
                txnResult.append("\nmag_ksn:" + readCardResult.mag_ksn);
                txnResult.append("\npin_ksn:" + readCardResult.pin_ksn);

                Utils.logD(txnResult.toString());

                break;
            // Type 4 means an IC card is required: the screen shows a toast and closes with no
            // result set.
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(context, getString(R.string.need_insert_iccard));
                        finish();
                    }
                });
                break;
            // On timeout only a toast is shown; the screen stays open.
            case 5:
                Utils.logD("CommEnum.SWIPECARDTYPE.TIMEOVER");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(context, getString(R.string.timeout));
                    }
                });
                break;
            // On user cancel the screen closes with no result set, so the caller gets
            // RESULT_CANCELED.
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(context, getString(R.string.user_cancel));
                        finish();
                    }
                });
        }

    }

    /**
     * inputPin
     *
     * @param ksn pin KSN read with the card
     * @param pan card number
     * @param magKsn magnetic stripe KSN
     */
    private void inputPin(String ksn, String pan, String magKsn) {

        // Called on the reader thread from startSwiper, so the status change is posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusTv.setText("Enter Pin");
            }
        });
        // Keeps the KSN of the first PIN block, so postData can send it as the old KSN next to the
        // new one.
        oldPinKsn = ksn;
        // Blocks for a second PIN entry, using the same 6 and 30 values as the card read
        // parameters.
        InputPinResult res = Controler.InputPin((byte) 6, (byte) 30, pan);
        if (res.commResult == CommEnum.COMMRET.NOERROR) {
            // Only an OK key posts the request, with the new PIN block in cardDetails and the KSN
            // from this entry. Cancel or timeout is only logged, so nothing is posted and the
            // screen stays open.
            if (res.keyType.equals(CommEnum.POSKEYTYPE.OK)) {
                String newPinBlock = Misc.hex2asc(res.pinBlock);
                cardDetails.setNewPin(newPinBlock);
                Utils.logD("ksn:" + Misc.hex2asc(res.pinKsn));
                postData(Misc.hex2asc(res.pinKsn), magKsn);
            } else if (res.keyType.equals(CommEnum.POSKEYTYPE.CANCEL)) {
                Utils.logD(getString(R.string.user_cancel));
            } else if (res.keyType.equals(CommEnum.POSKEYTYPE.TIMEOUT)) {
                Utils.logD(getString(R.string.timeout));
            }
        } else if (res.commResult == CommEnum.COMMRET.TIMEOUT) {
            Utils.logD(getString(R.string.timeout));
        }
    }

    /**
     * Builds the payment request from card, key, device and merchant data and hands it to
     * TransactionTask. It runs on the reader thread.
     */
    private void postData(String pinKsn, String magKsn) {
        try {

            // Reader communication is cancelled and the connection closed before the network call.
            Controler.CancelComm();
            Utils.logD("Controler.CancelComm post");

            Controler.disconnectPos();

            Utils.logD("Controler.disconnectPos post");

            MicroAtmPaymentReqModel model = new MicroAtmPaymentReqModel();
            model.setLatitude(latitude);
            model.setLongitude(longitude);
            model.setTxnId(txnId);
            // The auth token from the limits response is attached only when LimitsTask stored one.
            if (Globals.txnLimitsRespModel != null) {
                String authToken = Globals.txnLimitsRespModel.getAuthToken();
                if (Utils.isValidString(authToken)) {
                    model.setAuthToken(authToken);
                }
            }


            model.setCardDetails(cardDetails);

            KeyInfo keyInfo = new KeyInfo();
            if (Globals.keysResponseModel != null) {
                // The IPEK comes from Globals.keysResponseModel, set by KeysTask, rather than from
                // the screen's own field.
                final String ipek = Globals.keysResponseModel.getIpek();
                if (Utils.isValidString(ipek)) {
                    keyInfo.setIpek(ipek);
                } else
                    Utils.logD("KEK : null");

            }

            // For types 8 and 10, pinKsn is the KSN from InputPin and becomes newPinKsn, while
            // oldPinKsn from the card read becomes pinKsn. Other types send the read's KSN as
            // pinKsn only. An empty pinKsn sends neither.
            if (Utils.isValidString(pinKsn)) {
                if (type == 8 || type == 10) {
                    if (Utils.isValidString(oldPinKsn)) {
                        keyInfo.setPinKsn(oldPinKsn);
                    }
                    keyInfo.setNewPinKsn(pinKsn);
                } else {

                    keyInfo.setPinKsn(pinKsn);
                }

            }

            if (Utils.isValidString(magKsn)) {
                keyInfo.setMagKsn(magKsn);
            }

            model.setKeyInfo(keyInfo);

            if (Utils.isValidString(serialNumber)) {
                model.setMposSerialNumber(serialNumber);
            }
            model.setRequestRemarks(remarks);
            // The stored MERCHANT_ID preference is sent as the merchant transaction id when
            // present.
            String merchantTransactionId = dataSource.shardPreferences.getValue("MERCHANT_ID");
            if (Utils.isValidString(merchantTransactionId)) {
                model.setMerchantTransactionId(merchantTransactionId);
            }
            model.setPhoneNumber(mobileNumber);
            if (Utils.isValidString(imei)) {
                model.setDeviceImei(imei);
            }
            // An AsyncTask must be executed from the main thread, so the post is handed to it from
            // this reader thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new TransactionTask().execute(model);
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns Globals.microAtmResponse into the result intent. Zero amounts, empty strings and false
     * status are used when the response or its data is missing.
     */
    private void close() {
        Utils.logD("close()");
        Intent returnIntent = new Intent();

        double transAmount = 0.0;
        String rrn = "";
        boolean status = false;
        String message = null;
        double balanceAmount = 0.0;
        String transType = "";
        String fpTransId = "";
        if (Globals.microAtmResponse != null) {
            status = Globals.microAtmResponse.isStatus();
            message = Globals.microAtmResponse.getMessage();
            Utils.logD(Globals.microAtmResponse.toString());
            MicroAtmTransactionPrintModel txnPrintData = Globals.microAtmResponse.getData();
            if (txnPrintData != null) {
                transAmount = txnPrintData.getTransactionAmount();
                rrn = txnPrintData.getBankRRN();
                balanceAmount = txnPrintData.getBalanceAmount();
                transType = txnPrintData.getTransactionType();
                fpTransId = txnPrintData.getFpTransactionId();

                // The mini statement list is attached only for type 7, and only when it is a
                // non-empty list.
                if (type == 7) {
                    List<MiniStatementModel> list = txnPrintData.getMiniStatementStructureModel();
                    if (Utils.isValidArrayList((ArrayList<?>) list)) {
                        returnIntent.putParcelableArrayListExtra("LIST", (ArrayList<MiniStatementModel>) list);
                        Utils.logD("list :" + list);
                    }
                }
            }
        }
        returnIntent.putExtra("TRANS_STATUS", status);
        Utils.logD("TRANS_STATUS : " + status);

        returnIntent.putExtra("MESSAGE", message);
        Utils.logD("MESSAGE : " + message);

        returnIntent.putExtra("TRANS_AMOUNT", transAmount);
        Utils.logD("TRANS_AMOUNT : " + transAmount);

        returnIntent.putExtra("BALANCE_AMOUNT", balanceAmount);
        Utils.logD("BALANCE_AMOUNT : " + balanceAmount);

        returnIntent.putExtra("RRN", rrn);
        Utils.logD("RRN : " + rrn);

        returnIntent.putExtra("TRANS_TYPE", transType);
        Utils.logD("TRANS_TYPE : " + transType);

        returnIntent.putExtra("TYPE", type);
        Utils.logD("TYPE : " + type);

        returnIntent.putExtra("TXN_ID", txnId);
        Utils.logD("TXN ID :" + txnId);

        returnIntent.putExtra("FP_TRANS_ID", fpTransId);
        Utils.logD("FP ID :" + fpTransId);

        // The result code depends only on whether a message exists, not on status. Example: a
        // declined transaction with a message returns RESULT_OK with TRANS_STATUS false.
        if (Utils.isValidString(message)) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }

        // Cleared so a later session does not return this response.
        Globals.microAtmResponse = null;
        finish();


    }

    /**
     * Returns only status false, the message and the transaction id, and sets no amounts or
     * references.
     */
    private void closeError(String errorMessage) {
        Utils.logD("closeError");
        Intent returnIntent = new Intent();


        returnIntent.putExtra("TRANS_STATUS", false);
        Utils.logD("TRANS_STATUS : false");

        returnIntent.putExtra("MESSAGE", errorMessage);
        Utils.logD("MESSAGE : " + errorMessage);

        returnIntent.putExtra("TXN_ID", txnId);
        Utils.logD("TXN ID :" + txnId);

        // Same rule as close: a non-empty message gives RESULT_OK; an empty one gives
        // RESULT_CANCELED.
        if (Utils.isValidString(errorMessage)) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }

        Globals.microAtmResponse = null;
        finish();


    }


    @Override
    protected void onStop() {
        super.onStop();
        Utils.logD("onStop...");
        isBlueInfoShow = false;
        if (device == 1) {
            if (m_swiperController.isConnected()) {
                Utils.logD("disconnectDevice");
                m_swiperController.disconnectDevice();
            }
        } else if (device == 2) {
            Utils.logD("Disconnect device");
            Controler.disconnectPos();
        }

        // The flag is reset together with the scan stop, so the next onResume scans again.
        if (isScanning) {
            isScanning = false;
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }

            m_swiperController.stopScanDevice();
        }

    }


    /**
     * keyInjectionPax
     */
    private void keyInjectionPax() {
        // Device 1 chain: import the main key, then the working keys, then finish. No card read or
        // transaction happens on this path.
        Utils.logD("Key Injection Pax");
        loadMainKeyPax();
    }

    private void loadMainKeyPax() {

        String tmk = keyResponseModel.getTmk();
        // The whole TMK text goes to the controller as one value, unlike the sliced load on device
        // 2.
        boolean bkeyloadsuccess = m_swiperController.importMainKey(tmk);

        if (bkeyloadsuccess) {
            loadWorkingKeyPax();
        } else {
            Utils.showToast(context, "Import Main Key failed");
            finish();
        }
    }

    private void loadWorkingKeyPax() {


        String d_wk = keyResponseModel.getDesKey();

        String p_wk = keyResponseModel.getPinKey();

        String m_wk = keyResponseModel.getMacKey();


        // Working keys are passed in the order PIN, MAC, data; all three come from the same keys
        // response.
        boolean bworkingkeyloadsuccess = m_swiperController.importWorkingKey(p_wk, m_wk, d_wk);

        if (!bworkingkeyloadsuccess) {
            Utils.showToast(context, "Import Working Key failed");
            finish();
        } else {
            // Success ends the device 1 session with RESULT_OK and no extras.
            setResult(Activity.RESULT_OK);
            finish();
        }

    }


    @Override
    public void onDestroy() {
        // Releases the controller and, for device 2, the Controler library.
        super.onDestroy();
        if (m_swiperController != null) {
            // Set to null so that a later onResume creates a new controller.
            m_swiperController.clearController();
            m_swiperController = null;
        }

        if (device == 2) {
            Controler.Destory();
        }

    }

    @Override
    protected void onResume() {
        // Prepares the readers and starts the device scan each time the screen comes to the front.
        super.onResume();
        Utils.logD("onResume...");

        if (m_swiperController == null) {
            m_swiperController = new CAFSwipeController(getApplicationContext(), listener);
        }
        if (device == 2) {
            // Controler is initialised on every resume for device 2, before the adapter check
            // below.
            Controler.Init(this, CommEnum.CONNECTMODE.BLUETOOTH, 6);
            Controler.openlog(false); // its frame trace would log the keys loaded into the reader
        }

        // Without an adapter only a toast is shown; no scan starts and nothing else proceeds.
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), R.string.tip_no_device_found, Toast.LENGTH_SHORT).show();
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            // A scan already running is not restarted; the flag is cleared by onDeviceScanStopped,
            // a device 2 connect or onStop.
            if (!isScanning) {
                isScanning = true;
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                m_swiperController.startScanDevice(null);
            }
        } else if (!isBlueInfoShow) {
            isBlueInfoShow = true;
            // Asks the user to make the device discoverable for 300 seconds, which also prompts to
            // turn Bluetooth on. The prompt is launched at most once until onStop.
            Intent openBlueIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            openBlueIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(openBlueIntent);
        }

    }

    /**
     * Downloads key material for the reader serial and stores it in the screen field and in
     * Globals. onPostExecute starts key injection for the path that device selects.
     */
    public class KeysTask extends AsyncTask<String, Object, Object> {
        @Override
        protected void onPreExecute() {
            Globals.lastErrMsg = "";
            Utils.dismissProgressDialog();
            Utils.getProgressDialog(context);

        }


        @Override
        protected Void doInBackground(String... param) {

            try {

                // The serial read from the reader becomes part of the keys URL.
                String url = EldeVexUtils.getKeysUrl(param[0]);
                if (Utils.isValidString(url)) {
                    InputStream is = HttpRequest.getInputStreamFromUrl(url, context, imei,superMerchId);
                    if (is != null) {
                        Utils.isGzipEnabled(context);

                        KeysResponse response = (KeysResponse) Utils.parseResponse(is, KeysResponse.class, context);

                        if (response != null) {
                            boolean isStatus = response.isStatus();
                            if (isStatus) {
                                KeysResponseModel keysResponse = response.getData();
                                // A successful status without data records no error but leaves
                                // keyResponseModel unset. onPostExecute then shows the "Key
                                // Response model is null" alert on a first run.
                                if (keysResponse != null) {
                                    keyResponseModel = keysResponse;

                                    Globals.keysResponseModel = keysResponse;
                                }
                            } else {
                                Globals.lastErrMsg = response.getMessage();
                            }
                        } else {
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }
                    } else {
                        Globals.lastErrMsg = getString(R.string.response_null);
                    }
                }
            } catch (Exception e) {
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }

            }

            return null;
        }

        protected void onPostExecute(Object result) {
            boolean errorShow = showErrorDialog();
            if (errorShow) {
                Utils.dismissProgressDialog();
                // A device value other than 1 or 2 injects nothing and the screen stays open.
                if (keyResponseModel != null) {
                    if (device == 2) {
                        keyInjectionMoreFun();
                    } else if (device == 1) {
                        keyInjectionPax();
                    }
                } else {
                    Utils.showSimpleAlert(MicroAtmKeyInjectionScreen.this, "Key Response model is null", true);
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the IPEK, its reader check value and the serial to the key verification endpoint. Only
     * a successful status lets the EMV parameter download start.
     */
    public class CheckKeyTask extends AsyncTask<KeyVerReqModel, Object, Object> {


        protected void onPreExecute() {

            Globals.lastErrMsg = "";
            Utils.dismissProgressDialog();
            Utils.getProgressDialog(context);

        }

        @Override
        protected Void doInBackground(KeyVerReqModel... params) {

            try {

                KeyVerReqModel keyVerReqModel = params[0];
                String data = gson.toJson(keyVerReqModel);
                String url = EldeVexUtils.getKeyVerUrl();
                if (Utils.isValidString(url) && Utils.isValidString(data)) {
                    InputStream is = HttpRequest.postData(url, data, context, imei,superMerchId);
                    if (is != null) {
                        Utils.isGzipEnabled(context);
                        GeneralResponse response = (GeneralResponse) Utils.parseResponse(is,
                                GeneralResponse.class, context);

                        if (response != null) {
                            Utils.logD(response.toString());
                            boolean isStatus = response.isStatus();
                            // A response with a false status turns the server message into the
                            // error shown in onPostExecute.
                            if (!isStatus) {
                                Globals.lastErrMsg = response.getMessage();
                            }
                        } else {
                            Globals.lastErrMsg = getString(R.string.response_null);
                        }
                    } else {
                        Globals.lastErrMsg = getString(R.string.response_null);
                    }
                }
            } catch (Exception e) {
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }

            }
            return null;
        }

        protected void onPostExecute(Object result) {
            boolean errorShow = showErrorDialog();
            if (errorShow) {
                Utils.dismissProgressDialog();
                // Verification passed, so the next step fetches the EMV parameters and AIDs to
                // load into the reader.
                new EmvAidParamsTask().execute();
            }
            super.onPostExecute(result);
        }


    }


}
