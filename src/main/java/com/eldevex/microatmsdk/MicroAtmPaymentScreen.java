/*
 * Runs one card transaction on a Bluetooth card reader and hands its outcome back to the calling
 * activity as result extras. onCreate reads the merchant, amount and transaction type from the
 * starting intent and the reader family from stored preferences, and onResume starts a Bluetooth
 * scan whose listener picks a reader by address prefix and name. Reader family 1 is driven through
 * CAFSwipeController callbacks (connect, device info, card data, PIN block), while family 2 is
 * driven through blocking Controler calls made on a worker thread. Both paths fill the shared
 * cardDetails and KSN values and end in postData, which runs TransactionTask to post the request
 * and then close or closeError to set the result and finish. transInProgress is set while the
 * request runs and keeps onResume and swipeCardMoreFun from starting another read.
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
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrebex.pos.library.inter.AFCardType;
import com.zenrebex.pos.library.inter.AFDevice;
import com.zenrebex.pos.library.inter.AFSwipeControllerListener;
import com.zenrebex.pos.library.inter.CAFSwipeController;
import com.eldevex.microatmsdk.custom.CustomDialog;
import com.eldevex.microatmsdk.data.CardDetails;
import com.eldevex.microatmsdk.data.EldeVexUtils;
import com.eldevex.microatmsdk.data.KeyInfo;
import com.eldevex.microatmsdk.data.MicroAtmPaymentReqModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionPrintModel;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.data.MiniStatementModel;
import com.eldevex.microatmsdk.datacache.DataSource;
import com.eldevex.microatmsdk.utils.Globals;
import com.eldevex.microatmsdk.utils.HttpRequest;
import com.eldevex.microatmsdk.utils.Utils;
import com.google.gson.Gson;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MicroAtmPaymentScreen extends Activity {

    /**
     * Message codes the listener's connection callbacks send to mHandler; each one maps to a
     * single toast in handleMessage.
     */
    public static final int STATE_CONNECT_SUCCESS = 1001;
    public static final int STATE_CONNECT_FAIL = 1002;
    public static final int STATE_NO_CONNECTED= 1003;
    public static final int STATE_DISCONNECTED = 1004;

    public static final int DEFAULT_MK_INDEX = 1;
    public static final int DEFAULT_TLK_INDEX = 10;
    public static final int DEFAULT_PIN_WK_INDEX = 1;
    public static final int DEFAULT_MAC_WK_INDEX = 1;
    public static final int DEFAULT_DATA_WK_INDEX = 1;
    public static final int DEFAULT_DATA_KSN_INDEX = 1;

    /**
     * Created in onResume only when null, so one instance lasts across resumes; it scans for
     * readers of both families and also drives family 1, and onDestroy clears and nulls it.
     */
    private CAFSwipeController m_swiperController = null;
    /**
     * Decimal amount string from the intent, or "" when absent; types 2 and 3 parse it with
     * Double.parseDouble, so for those types it has to be numeric.
     */
    private String amount;
    /**
     * True while a scan started by onResume runs; it blocks a second startScanDevice, and for
     * family 2 it stops later device lists from connecting again once one connect has succeeded.
     */
    private boolean isScanning;
    private boolean isLogout = false;
    private boolean isPayment = false;
    private AFDevice m_device;
    private String cardNumber;
    private String expiryDate;
    /**
     * Card data gathered by either reader path; created on the first read and then reused, so a
     * value from an earlier read stays unless a later read overwrites it.
     */
    private CardDetails cardDetails;
    private Gson gson = new Gson();
    /**
     * Set after the first PIN of a type 8 or 10 transaction so that the next onReturnPinBlock
     * treats its block as the new PIN.
     */
    private boolean isNewPinEntry = false;
    /**
     * KSN of the first PIN in the family 2 two-PIN flow; inputPin saves it before reading the
     * second PIN, and postData sends it as the pin KSN.
     */
    private String oldPinKsn;
    private String remarks;
    private boolean amountEditable = false;
    private EditText statusTv;
    private double latitude;
    private double longitude;
    private DataSource dataSource;
    private String txnId;
    private String imei;
    private String serialNumber;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private boolean isBlueInfoShow;
    private String mobileNumber;
    private String merchId;
    private String password;
    /**
     * Reader family from the MICROATM_MANUFACTURER preference; it stays 0 when the preference is
     * missing, and then no scanned device matches either branch, so nothing connects.
     */
    private int device;
    /**
     * Transaction type from the TYPE extra, 2 by default; it chooses the amount handling, the EMV
     * transaction type, the one-PIN or two-PIN flow and the server URL.
     */
    private int type;
    /**
     * True from TransactionTask.onPreExecute until onPostExecute; while it is set, onResume skips
     * scanning and swipeCardMoreFun starts no new read.
     */
    private boolean transInProgress = false;
    private String magKsnVal;
    private String superMerchId;
    /**
     * Entry mode that onDetectedCard sets for family 1; onReturnCardInfo copies it into
     * cardDetails, so it holds whatever card type was detected last.
     */
    private String posEntryMode;
    private String deviceMac;
    private static final int TIMEOUT = 3000;
    private CustomDialog errDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.microatm_payment_screen);
        Utils.logD("paymentScreen :");
        context = this;
        dataSource = new DataSource(context);
        // A stored value must be an integer string, since a non-empty non-numeric value makes
        // parseInt throw here.
        String manufacturer = dataSource.shardPreferences.getValue(
                "MICROATM_MANUFACTURER");
        if (Utils.isValidString(manufacturer)) {
            device = Integer.parseInt(manufacturer);
        }
        statusTv = findViewById(R.id.textView);

        Intent intent = getIntent();
        if (intent != null) {
            superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
            merchId = intent.getStringExtra("MERCHANT_USERID");
            password = intent.getStringExtra("MERCHANT_PASSWORD");

            mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
            // Missing phone number, amount and remarks become "", so the request fields and later
            // string calls never get null from these extras.
            if (!Utils.isValidString(mobileNumber)) {
                mobileNumber = "";
            }

            amount = intent.getStringExtra("AMOUNT");
            if (!Utils.isValidString(amount)) {
                amount = "";
            }

            remarks = intent.getStringExtra("REMARKS");
            if (!Utils.isValidString(remarks)) {
                remarks = "";
            }

            txnId = intent.getStringExtra("TXN_ID");
            imei = intent.getStringExtra("IMEI");
            amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
            latitude = intent.getDoubleExtra("LATITUDE", 0D);
            longitude = intent.getDoubleExtra("LONGITUDE", 0D);
            // With no TYPE extra the screen runs as type 2, which needs a numeric amount.
            type = intent.getIntExtra("TYPE", 2);
            deviceMac = intent.getStringExtra("DEVICE_MAC");
        }
        // Without a super merchant id the screen finishes without setting a result; types 2 and 3
        // also need an amount, and closeError hands that case back as an error message with
        // RESULT_OK.
        if (!Utils.isValidString(superMerchId)) {
            Utils.logD("payment screen supermerchId");
            finish();
        } else if ((type == 2 || type == 3) && !Utils.isValidString(amount)) {
            closeError("Please enter Amount");
        }

        // A null adapter is handled in onResume as a device with no Bluetooth, where only a toast
        // is shown.
        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.logD("onResume...");

        // ------------startScan Device----------//
        if (m_swiperController == null) {
            // Kept across resumes so the listener and any scan already running survive a pause.
            m_swiperController = new CAFSwipeController(getApplicationContext(), listener);
        }
        // The family 2 library is initialised on every resume before any connect, since connecting
        // happens later from the scan callbacks.
        if (device == 2) {
            Controler.Init(this,
                    CommEnum.CONNECTMODE.BLUETOOTH,
                    6);
        }

        // While a request is being posted, postData has already disconnected the reader, so a
        // resume must not start a new scan and card read.
        if (!transInProgress) {
            if (bluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(), R.string.tip_no_device_found, Toast.LENGTH_SHORT).show();
                return;
            }

            if (bluetoothAdapter.isEnabled()) {
                if (!isScanning) {
                    isScanning = true;
                    m_swiperController.startScanDevice(null);
                }
            } else {
                // With Bluetooth off, the user is asked once to make the device discoverable for
                // 300 seconds; onStop resets isBlueInfoShow so the prompt can show again after the
                // screen comes back.
                if (!isBlueInfoShow) {
                    isBlueInfoShow = true;
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.logD("onPause...");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.logD("onStop...");
        // Reset so the Bluetooth prompt may show again on the next resume.
        isBlueInfoShow = false;

        // Readers are let go whenever the screen stops and the next onResume scans and connects
        // again; m_swiperController is non-null here because onResume created it.
        if (device == 1) {
            if (m_swiperController.isConnected()) {
                Utils.logD("disconnectDevice");
                m_swiperController.disconnectDevice();
            }
        } else if (device == 2) {
            Controler.disconnectPos();
        }

        // Clearing the flag lets the next onResume start a fresh scan; the library scan itself is
        // not stopped here.
        if (isScanning) {
            isScanning = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Utils.logD("onDestroy...");
        // For family 1 the first branch clears the controller and for any other family the later
        // block does, so after onDestroy m_swiperController is null in every case.
        if (device == 1 && m_swiperController != null) {
            m_swiperController.clearController();
            m_swiperController = null;
        } else if (device == 2) {
            Controler.Destory();
        }

        if (m_swiperController != null) {
            m_swiperController.clearController();
            m_swiperController = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press returns the connected reader's address as devmac, or "" when none
        // is known; repeats from holding the key are skipped, and super then handles the key as
        // usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent res = new Intent();
            if (m_device != null) {
                res.putExtra("devmac", m_device.getAddress());
            } else {
                res.putExtra("devmac", "");
            }
            setResult(RESULT_OK, res);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the family 1 reader for its info; the reply arrives in onReturnDeviceInfo, which starts
     * the trade.
     */
    private void getPaxDeviceInfo() {
        m_swiperController.getDeviceInfo();
    }

    // Event Listener for AFSwipeController
    private AFSwipeControllerListener listener = new AFSwipeControllerListener() {

        /**
         * Triggered when device is scanning
         */
        @Override
        public void onDeviceScanning() {
            Utils.logD("onDeviceScanning....");
        }

        /**
         * Triggered when device stops scanning
         */
        @Override
        public void onDeviceScanStopped() {
            Utils.logD("onDeviceScanStopped....");
            Utils.logD("onDeviceScanStopped 1....");
            // Lets onResume start a new scan after the library stops scanning by itself.
            isScanning = false;
        }

        /**
         * Triggered when device list is refreshed while scanning
         */
        @Override
        public void onDeviceListRefresh(List<AFDevice> afDevices) {
            Utils.logD("onDeviceListRefresh....");

            updateText("Searching Devices");

            // Only addresses with one of three prefixes are considered, and deviceMac is
            // overwritten with each such address even if no connection follows.
            for(AFDevice dev : afDevices) {
                Utils.logD("address::"+dev.getAddress()+"Name : "+dev.getDeviceName());
                if(dev.getAddress().startsWith("47") || dev.getAddress().startsWith("08:00:46")
                        || dev.getAddress().startsWith("04:23")) {
                    deviceMac = dev.getAddress();
                    String name = dev.getDeviceName();
                    // Family 1 connects to the first matching reader whose name contains mPOS or
                    // AF60S and stops the scan; the outcome comes later in onDeviceConnected or
                    // onDeviceConnectedFailed.
                    if (device == 1
                            && dev.getAddress().startsWith("47")) {
                        if ( name.contains("mPOS") || name.contains("AF60S") ) {
                            m_swiperController.connectDevice(deviceMac, 20L);
                            m_swiperController.stopScanDevice();
                            break;
                        }
                    } else if (device == 2 && isScanning &&
                            dev.getAddress().startsWith("04:23")
                            && (name.contains("MP-9") || name.contains("MP-2"))) {
                        // Family 2 connects synchronously inside this callback after dropping any
                        // open connection; on success it stops the scan, takes the serial number
                        // from ReadPosInfo2 and starts the card read on a worker thread, while a
                        // failed connect leaves isScanning set so a later list can try again.
                        if (Controler.posConnected()){
                            Controler.disconnectPos();
                        }
                        updateText("Connecting Device");
                        ConnectPosResult connectPosResult = Controler.connectPos(deviceMac);
                        if (connectPosResult.bConnected) {
                            // Cleared before the scan stops so any further device list cannot
                            // connect a second time.
                            isScanning = false;
                            m_swiperController.stopScanDevice();
                            updateText("Device connected");
                            ReadPosInfoResult info = Controler.ReadPosInfo2();
                            serialNumber = info.sn;
                            swipeCardMoreFun();
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Device connected
         */
        @Override
        public void onDeviceConnected() {
            Utils.logD("onDeviceConnected....");
            // The handler only shows a toast; the device info request below is what moves the
            // family 1 flow on.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(STATE_CONNECT_SUCCESS);
                updateText("Device connected");
                getPaxDeviceInfo();
            }
        }

        /**
         * Device connection failed
         */
        @Override
        public void onDeviceConnectedFailed() {
            Utils.logD("onDeviceConnectedFailed....");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(STATE_CONNECT_FAIL);
            }
        }

        /**
         * Device disconnected
         */
        @Override
        public void onDeviceDisconnected() {
            Utils.logD("onDeviceDisconnected....");
            Utils.logD("onDeviceDisconnected 1....");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(STATE_DISCONNECTED);
            }
        }

        /**
         * Listen for timeout
         */
        @Override
        public void onTimeout(int timeoutCode) {
        }

        /**
         * Device is waiting
         */
        @Override
        public void onWaitingForDevice() {
            Utils.logD("onWaitingForDevice....");
        }

        /**
         * Receives the device info; its KSN is used as serial number
         */
        @Override
        public void onReturnDeviceInfo(Map<String, String> deviceInfoData) {
            Utils.logD("onReturnDeviceInfo....");

            // The reader's KSN is used as its serial number, and the trade only starts when a KSN
            // is present; otherwise the flow stops here with nothing shown.
            String sn = deviceInfoData.get("KSN");
            if (Utils.isValidString(sn)) {
                serialNumber = sn;
                swipePax();
            }
        }

        @Override
        public void onReturnDeviceLog(ArrayList<String> arr) {
            Log.d("dbg", " In onReturnDeviceLog: " + arr.size());
            for (String str : arr) {
                Log.d("dbg", "onReturnDeviceLog: " + str);
            }
            Log.d("dbg", " returning from onReturnDeviceLog: ");

        }

        /**
         * Will trigger when waiting for card swipe
         */
        @Override
        public void onWaitingForCardSwipe() {
            statusTv.setText("Insert/Swipe Card");
            Utils.logD("onWaitingForCardSwipe....");
        }

        @Override
        public void onError(int errorCode) {
            Utils.logD("onError...." + errorCode);
        }

        /**
         * Receives the card data read by the device
         */
        @Override
        public void onReturnCardInfo(Map<String, String> cardData) {

            updateText("Reading Card");

            m_swiperController.getDeviceLog();
//printing data
            String iccardflag = cardData.get("ICCARDFLAG");
            if (iccardflag != null && iccardflag.equals("01")) {

                cardNumber = cardData.get("CARDNUMBER");
                Utils.logD("\ntrack2length: " + cardData.get("TRACK2LENGTH"));
                Utils.logD("\ntrack3length: " + cardData.get("TRACK3LENGTH"));
                Utils.logD("\nneedpin: " + cardData.get("NEEDPIN"));
                Utils.logD("\nCRDSQN: " + cardData.get("CRDSQN"));
                expiryDate = cardData.get("EXPIRED");

            } else {

                cardNumber = cardData.get("CARDNUMBER");
                Utils.logD("\ntrack2length: " + cardData.get("TRACK2LENGTH"));
                Utils.logD("\ntrack3length: " + cardData.get("TRACK3LENGTH"));
                Utils.logD("\nneedpin: " + cardData.get("NEEDPIN"));

                expiryDate = cardData.get("EXPIRED");

            }

            // Each field is copied only when present, so an absent value keeps whatever
            // cardDetails already held from an earlier read.
            if (cardDetails == null) {
                cardDetails = new CardDetails();
            }
            String number = cardData.get("CARDNUMBER");
            if (Utils.isValidString(number)) {
                cardDetails.setCardNumber(number);
            }

            String track2 = cardData.get("TRACK2");
            if (Utils.isValidString(track2)) {
                cardDetails.setTrack2Data(track2);
            }

            String chip = cardData.get("ICDATA");
            if (Utils.isValidString(chip)) {
                cardDetails.setChipData(chip);
            }

            // Card data carries no entry mode, so the one set earlier by onDetectedCard is used.
            if (Utils.isValidString(posEntryMode)) {
                cardDetails.setPosEntryMode(posEntryMode);
            }

            String date = cardData.get("EXPIRED");
            if (Utils.isValidString(date)) {
                cardDetails.setExpiryDate(date);
            }

            // For types 2 and 3 the amount goes in as a decimal, for example "150.5" becomes
            // 150.5; other types leave it unset.
            if (type == 2 || type == 3) {
                double trans = Double.parseDouble(amount);
                cardDetails.setAmount(trans);
            }
            // A PIN block that comes with the card data is stored, but onReturnPinBlock replaces
            // it when the requested PIN entry returns a block.
            String pinBlock = cardData.get("PINBLOCK");
            if (Utils.isValidString(pinBlock)) {
                cardDetails.setPin(pinBlock);
            }

            // Requests a PIN entry on the reader; the block arrives in onReturnPinBlock, which
            // either asks for a second PIN or posts the request.
            m_swiperController.getPinBlock(100);
            updateText("Enter Pin");

        }

        @Override
        public void onNeedInsertICCard() {
            Utils.logD("onNeedInsertICCard....");
        }

        @Override
        public void onDetectedCard(AFCardType afCardType) {
            Utils.logD("onDetectedCard....");

            // Maps the detected card type to an entry mode: IC_CARD gives "051", MAGNETIC_CARD
            // "801" and RF_CARD "071"; any other type keeps the previous value.
            if (afCardType.toString().equalsIgnoreCase("IC_CARD")) {
                posEntryMode = "051";
            } else if (afCardType.toString().equalsIgnoreCase("MAGNETIC_CARD")) {
                posEntryMode = "801";
            } else if (afCardType.toString().equalsIgnoreCase("RF_CARD")) {
                posEntryMode = "071";
            }
        }

        /**
         * Triggered when card swipe is cancelled
         */
        @Override
        public void onCancelSwiper() {
            Utils.logD("onCancelSwipe....");
        }

        @Override
        public void onPBOCTwo(int statusCode, Map<String, String> tlvMap, String infoString) {
            Utils.logD("onPBOCTwo....");
        }

        @Override
        public void onReturnPinBlock(Map<String, String> data) {
            Utils.logD("onReturnPinBlock....");

            // A missing or empty PINBLOCK ends the flow with an alert, and nothing is posted.
            if (Utils.isValidString(data.get("PINBLOCK"))) {

                // A missing KSN becomes "", which postData treats as absent, so no pin KSN goes
                // into the request.
                String pinKsn = data.get("KSN");
                if (!Utils.isValidString(pinKsn)) {
                    pinKsn = "";
                }

                // Second PIN of the two-PIN flow: the block is stored as the new PIN and the
                // request is posted with this entry's KSN, which postData sends as the new-PIN KSN
                // for types 8 and 10.
                if (isNewPinEntry) {
                    isNewPinEntry = false;
                    String pinBlock = data.get("PINBLOCK");
                    if (Utils.isValidString(pinBlock)) {
                        cardDetails.setNewPin(pinBlock);
                    }

                    postData(pinKsn, magKsnVal);
                } else if (type == 8
                        || type == 10) {
                    // PIN change/reset: the first PIN is the old one, ask for the new one next
                    isNewPinEntry = true;
                    String pinBlock = data.get("PINBLOCK");
                    if (Utils.isValidString(pinBlock)) {
                        cardDetails.setPin(pinBlock);
                    }
                    m_swiperController.getPinBlock(100);
                } else {
                    // Single-PIN types store the block as the PIN and post straight away with this
                    // entry's KSN.
                    String pinBlock = data.get("PINBLOCK");
                    if (Utils.isValidString(pinBlock)) {
                        cardDetails.setPin(pinBlock);
                    }

                    postData(pinKsn, magKsnVal);
                }

            } else {
                Utils.showSimpleAlert(MicroAtmPaymentScreen.this,
                        "Pin input is null", true);
            }
        }

        @Override
        public void onReturnMoney(String money) {
            Utils.logD("onReturnMoney....");
            Utils.logD("money : " + money + "\n");
        }

        @Override
        public void onPressCancelKey() {
            Utils.showSimpleAlert(MicroAtmPaymentScreen.this,
                    "User clicked cancel button", true);
        }


        @Override
        public void onGenerateQRCodeSuccess() {
            Utils.logD("\nQR code generated successfully!");
        }


        @Override
        public void onGetESignatureData(String data) {
            Utils.logD("onGetESignatureData....");
            Utils.logD("data : \n");
            Utils.logD(data + "\n");
        }


        @Override
        public void onUpdataFirmwareProcess(float total) {
        }

        @Override
        public void onUpdataFirmwareSuccess() {
        }
    };

    /**
     * The text is set through runOnUiThread because callers include the card-reading worker thread
     * and library callbacks.
     */
    public void updateText(final String text) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusTv.setText(text);
            }
        });
    }

    /**
     * Runs on the worker thread started by swipeCardMoreFun; Controler.ReadCard blocks until a
     * card is read, cancelled or timed out, and the result is then copied into cardDetails and
     * posted.
     */
    public void startSwiper() {

        ReadCardParam cardParam = new ReadCardParam();

        cardParam.setAllowfallback(true);
        // Types 2 and 3 send the amount in hundredths, rounded to absorb binary fraction error, so
        // "150.5" gives 150.5 * 100 = 15050; other types read with amount 0 under a balance
        // transaction type just to get the card.
        if(type == 2 || type == 3) {
            double amt = Double.parseDouble(amount);
            amt = amt * 100;
            cardParam.setAmount(Math.round(amt));
            cardParam.setMposFourthLineContent("Amount : " + amount);
            cardParam.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
        } else {
            cardParam.setTransType(CommEnum.TRANSTYPE.FUNC_BALANCE);
            cardParam.setTransName("Get card number");
            cardParam.setAmount(0L);
        }

        // The read allows fallback, sets a card wait of 30, takes a PIN of up to 6 digits during
        // the read, and asks for the card number in the result.
        cardParam.setCardTimeout((byte) 30);
        cardParam.setPinMaxLen((byte) 6);
        cardParam.setPinInput((byte) 1);
        cardParam.setRequireReturnCardNo((byte) 1);
        // The EMV 9C value is 0x01 for type 2, 0x31 for type 4 and 0x00 for every other type.
        if (type == 2) {
            cardParam.setEmvTransactionType((byte) 0x01);
            Utils.logD("CW 9c tag: 0x01");
        } else if(type == 4) {
            cardParam.setEmvTransactionType((byte) 0x31);
            Utils.logD("BI 9c tag: 0x31");
        } else {
            cardParam.setEmvTransactionType((byte) 0x00);
            Utils.logD("Other 9c tag: 0x00");
        }
        // Tags requested from the reader for the read result.
        List tags = new ArrayList<>();
        tags.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);//authorised amount
        tags.add(EmvTagDef.EMV_TAG_9F26_IC_AC);//ARQC
        tags.add(EmvTagDef.EMV_TAG_9F27_IC_CID);//cryptogram information data
        tags.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);//Issuer Application Data
        tags.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);//UN
        tags.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);//Application Transaction Counter
        tags.add(EmvTagDef.EMV_TAG_95_TM_TVR);//TVR
        tags.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);//Transaction date
        tags.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);//Transaction Type
        tags.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);//Transaction Currency Code
        tags.add(EmvTagDef.EMV_TAG_82_IC_AIP);//Application Interchange Profile
        tags.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);//Terminal Country Code
        tags.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN); //Other amount
        tags.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);//Terminal Capabilities
        tags.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);//CVM Result
        tags.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);//Terminal Type
        tags.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);//Interface Device (IFD) Serial Number
        tags.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);             //Dedicated File (DF) Name
        tags.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);  //Application Version Number (Terminal)
        tags.add(EmvTagDef.EMV_TAG_9F63_TM_BIN); //BIN
        tags.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
        tags.add(EmvTagDef.EMV_TAG_9F07_IC_AUC);
        tags.add(EmvTagDef.EMV_TAG_9F06_TM_AID);
        cardParam.setTags(tags);
        ReadCardResult cardResult;
        cardResult = Controler.ReadCard(cardParam);

        // Any communication error ends the read after a log line, leaving the screen open with no
        // result.
        if (!cardResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
            Utils.logD("Constants.ERROR_READ_ERROR");
            return;
        }

        Utils.logD("StartEmv cardType:" + cardResult.cardType);
        Utils.logD("StartEmv pansn:" + cardResult.pansn);

        // cardType 0 (user cancel) and 4 (chip card needed) show a toast and finish the screen, 5
        // (timeout) only shows a toast and keeps the screen open, 1 to 3 are magnetic, IC and RF
        // reads, and any other value does nothing.
        switch (cardResult.cardType) {
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(context, getString(R.string.user_cancel));
                        finish();
                    }
                });
                break;
            case 1:
            case 2:
            case 3:
                StringBuilder sb = new StringBuilder();
                if (cardResult.cardType == 1) {
                    sb.append("\ncardType:" + "Mag Card");
                } else if (cardResult.cardType == 2) {
                    sb.append("\ncardType:" + "IC Card");
                } else if (cardResult.cardType == 3) {
                    sb.append("\ncardType:" + "RF Card");
                }
                if (cardDetails == null) {
                    cardDetails = new CardDetails();
                }
                String number = cardResult.pan;
                if (Utils.isValidString(number)) {
                    cardDetails.setCardNumber(number);
                }

                String pansn = cardResult.pansn;
                if (Utils.isValidString(pansn)) {
                    cardDetails.setPansn(pansn);
                }

                String track2 = cardResult.track2;
                if (Utils.isValidString(track2)) {
                    cardDetails.setTrack2Data(track2);
                }

                String chip = cardResult.icData;
                if (Utils.isValidString(chip)) {
                    cardDetails.setChipData(chip);
                }

                // The entry mode follows the read's card type with the same codes as
                // onDetectedCard: 1 gives "801", 2 "051" and 3 "071".
                if (cardResult.cardType == 1) {
                    cardDetails.setPosEntryMode("801");
                } else if (cardResult.cardType == 2) {
                    cardDetails.setPosEntryMode("051");
                } else if (cardResult.cardType == 3) {
                    cardDetails.setPosEntryMode("071");
                }

                String expiry = cardResult.expData;
                if (Utils.isValidString(expiry)) {
                    cardDetails.setExpiryDate(expiry);
                }

                if (type == 2 || type == 3) {
                    double trans = Double.parseDouble(amount);
                    cardDetails.setAmount(trans);
                }

                // The PIN entered during the read is the first PIN; for types 8 and 10 it is the
                // old one.
                String pinBlock = cardResult.pinblock;
                if (Utils.isValidString(pinBlock)) {
                    cardDetails.setPin(pinBlock);
                }

                String mag_ksn = cardResult.mag_ksn;
                String pin_ksn = cardResult.pin_ksn;
                // Nothing is posted when the read returns no pin KSN; types 8 and 10 go on to read
                // the new PIN through inputPin, while other types post now with the read's pin and
                // mag KSNs.
                if (Utils.isValidString(pin_ksn)) {
                    if (type == 10
                            || type == 8) {
                        inputPin(pin_ksn, cardResult.pan, mag_ksn);
                    } else {
                        postData(pin_ksn, mag_ksn);
                    }
                }

                sb.append("\npansn:" + cardResult.pansn);
                sb.append("\nksn:" + cardResult.ksn);
                sb.append("\nmac_ksn:" + cardResult.mac_ksn);
                sb.append("\nmag_ksn:" + cardResult.mag_ksn);
                sb.append("\npin_ksn:" + cardResult.pin_ksn);
                Utils.logD(sb.toString());
                break;
            case 4://need to insert iccard
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(context, getString(R.string.need_insert_iccard));
                        finish();
                    }
                });
                break;
            case 5://time over

                Utils.logD("CommEnum.SWIPECARDTYPE.TIMEOVER");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(context, getString(R.string.timeout));
                    }
                });
                break;
        }

    }

    /**
     * Reads the second PIN for types 8 and 10 after startSwiper has stored the first; oldPinKsn
     * keeps the first PIN's KSN, because this read returns its own KSN, which postData sends as
     * the new-PIN KSN.
     */
    private void inputPin(String ksn, String pan, String magKsn) {

        updateText("Enter Pin");
        oldPinKsn = ksn;
        InputPinResult pinResult;
        // Blocks the worker thread while the reader takes up to 6 digits with a wait of 30, using
        // the card number just read.
        pinResult = Controler.InputPin((byte) 6, (byte) 30, pan);

        if(pinResult.commResult == CommEnum.COMMRET.NOERROR)
        {
            // Only the OK key leads to a post; cancel, timeout and communication errors are logged
            // and the screen stays open with nothing sent.
            if(pinResult.keyType.equals(CommEnum.POSKEYTYPE.OK))
            {
                // The PIN block and KSN come back as bytes and are turned into strings with
                // Misc.hex2asc before they are stored and posted.
                String pinBlock = Misc.hex2asc(pinResult.pinBlock);
                cardDetails.setNewPin(pinBlock);
                Utils.logD("ksn:" + Misc.hex2asc(pinResult.pinKsn));
                postData(Misc.hex2asc(pinResult.pinKsn), magKsn);
            }
            else if(pinResult.keyType.equals(CommEnum.POSKEYTYPE.CANCEL))
            {
                Utils.logD(getString(R.string.user_cancel));
            }
            else if(pinResult.keyType.equals(CommEnum.POSKEYTYPE.TIMEOUT))
            {
                Utils.logD(getString(R.string.timeout));
            }
        }else{
            if(pinResult.commResult == CommEnum.COMMRET.TIMEOUT)
            {
                Utils.logD(getString(R.string.timeout));
            }
        }

    }

    /**
     * Called from the family 1 PIN callback, from startSwiper or from inputPin, so it may run off
     * the main thread.
     */
    private void postData(String pinKsn, String magKsn) {
        try {
            // Ends any family 2 reader exchange and disconnects that reader before the request is
            // built; this runs for both families.
            Controler.CancelComm();
            Utils.logD("Controler.CancelComm post");
            Controler.disconnectPos();
            Utils.logD("Controler.disconnectPos post");
            MicroAtmPaymentReqModel reqModel = new MicroAtmPaymentReqModel();
            reqModel.setLatitude(latitude);
            reqModel.setLongitude(longitude);
            reqModel.setTxnId(txnId);

            // The auth token comes from the transaction limits reply held in Globals; when there
            // is none, the request goes without one.
            if (Globals.txnLimitsRespModel != null) {
                Utils.logD("Txn Limit Resp Model :" + Globals.txnLimitsRespModel.toString());
                String authToken = Globals.txnLimitsRespModel.getAuthToken();
                if (Utils.isValidString(authToken)) {
                    reqModel.setAuthToken(authToken);
                }
            }

            reqModel.setCardDetails(cardDetails);
            //-------------------key info------------------------------
            KeyInfo keyInfo = new KeyInfo();

            if (Globals.keysResponseModel != null) {
                String ipek = Globals.keysResponseModel.getIpek();
                if (Utils.isValidString(ipek)) {
                    keyInfo.setIpek(ipek);
                } else {
                    Utils.logD("KEK : null");
                }
            }

            // For types 8 and 10 the passed KSN belongs to the second PIN and goes in newPinKsn,
            // with oldPinKsn as the pin KSN when it holds a value; other types send it as the pin
            // KSN, and an empty KSN sets neither.
            if(Utils.isValidString(pinKsn)) {
                if (type == 10
                        || type == 8) {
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
            reqModel.setKeyInfo(keyInfo);

            if (Utils.isValidString(serialNumber)) {
                reqModel.setMposSerialNumber(serialNumber);
            }

            reqModel.setRequestRemarks(remarks);
            // The stored MERCHANT_ID, when present, is sent as the merchant transaction id.
            String merchantId = dataSource.shardPreferences.getValue(
                    "MERCHANT_ID");
            if (Utils.isValidString(merchantId)) {
                reqModel.setMerchantTransactionId(merchantId);
            }

            reqModel.setPhoneNumber(mobileNumber);
            if(Utils.isValidString(imei)) {
                reqModel.setDeviceImei(imei);
            }

            // AsyncTask.execute has to be called on the main thread, and postData may run on the
            // card-reading worker thread, so the start is posted to the UI thread.
            TransactionTask task = new TransactionTask();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.execute(reqModel);
                }
            });

        } catch (Throwable e) {
            // Any failure while building the request is only printed; no task runs and the screen
            // stays open.
            e.printStackTrace();
        }
    }

    /**
     * Shows Globals.lastErrMsg in a non-cancelable dialog, clears the message and returns false;
     * returns true when there is no message.
     */
    private boolean showTransErrorDialog() {
        boolean result = true;
        if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {

            if (isLogout) {
                isLogout = false;
            }

            errDlg = new CustomDialog(MicroAtmPaymentScreen.this,
                    Globals.lastErrMsg, true);
            errDlg.setTitle(getString(R.string.alert_dialog_title));
            errDlg.setCancelable(false);
            Globals.lastErrMsg = "";
            Utils.dismissProgressDialog();
            errDlg.show();
            result = false;
        }
        return result;
    }

    /**
     * Builds the result from Globals.microAtmResponse; when there is no reply or no data, each
     * extra keeps its default of false, null, 0.0 or "".
     */
    private void close() {
        Utils.logD("close()");
        Intent i = new Intent();

        boolean status = false;
        String message = null;
        double transAmount = 0.0;
        double balAmount = 0.0;
        String rrn = "";
        String transType = "";
        String fpId = "";

        if (Globals.microAtmResponse != null) {
            status = Globals.microAtmResponse.isStatus();
            message = Globals.microAtmResponse.getMessage();
            Utils.logD(Globals.microAtmResponse.toString());
            MicroAtmTransactionPrintModel data = Globals.microAtmResponse.getData();
            if (data != null) {
                transAmount = data.getTransactionAmount();
                rrn = data.getBankRRN();
                balAmount =  data.getBalanceAmount();
                transType = data.getTransactionType();
                fpId = data.getFpTransactionId();

                // Type 7 also returns the mini statement entries under LIST when
                // Utils.isValidArrayList accepts the list.
                if (type == 7) {
                    List<MiniStatementModel> list = data.getMiniStatementStructureModel();
                    if (Utils.isValidArrayList((ArrayList<MiniStatementModel>) list)) {
                        i.putParcelableArrayListExtra("LIST", (ArrayList<MiniStatementModel>) list);
                        Utils.logD("list :" + list);
                    }
                }
            }
        }

        i.putExtra("TRANS_STATUS",status);
        Utils.logD("TRANS_STATUS : " + status);
        i.putExtra("MESSAGE",message);
        Utils.logD("MESSAGE : " + message);
        i.putExtra("TRANS_AMOUNT",transAmount);
        Utils.logD("TRANS_AMOUNT : " + transAmount);
        i.putExtra("BALANCE_AMOUNT",balAmount);
        Utils.logD("BALANCE_AMOUNT : " + balAmount);
        i.putExtra("RRN",rrn);
        Utils.logD("RRN : " + rrn);
        i.putExtra("TRANS_TYPE",transType);
        Utils.logD("TRANS_TYPE : " + transType);
        i.putExtra("TYPE",type);
        Utils.logD("TYPE : " + type);
        i.putExtra("TXN_ID",txnId);
        Utils.logD("TXN ID :" + txnId);
        i.putExtra("FP_TRANS_ID",fpId);
        Utils.logD("FP ID :" + fpId);

        // RESULT_OK needs a non-empty message; without one the caller gets RESULT_CANCELED even
        // though the extras are filled.
        if(Utils.isValidString(message)) {
            setResult(RESULT_OK, i);
        } else {
            setResult(RESULT_CANCELED, i);
        }
        // Cleared so that a later transaction does not read this reply.
        Globals.microAtmResponse = null;
        finish();
    }

    /**
     * Returns only TRANS_STATUS false, the message and the transaction id; an empty message gives
     * RESULT_CANCELED.
     */
    private void closeError(String msg) {
        Utils.logD("closeError");
        Intent i = new Intent();
        i.putExtra("TRANS_STATUS",false);
        Utils.logD("TRANS_STATUS : false");
        i.putExtra("MESSAGE",msg);
        Utils.logD("MESSAGE : " + msg);
        i.putExtra("TXN_ID",txnId);
        Utils.logD("TXN ID :" + txnId);
        if(Utils.isValidString(msg)) {
            setResult(RESULT_OK, i);
        } else {
            setResult(RESULT_CANCELED, i);
        }
        Globals.microAtmResponse = null;
        finish();
    }

    /**
     * Starts the family 1 trade once the device info has arrived; type 4 and all other types
     * differ only in the trade parameters, and the card data then arrives in onReturnCardInfo.
     */
    private void swipePax() {
        if(type == 4) {
            m_swiperController.setTradeParam(1, 4);
            Utils.logD("BI trade param: 0x31");
            m_swiperController.startPos(amount, 30L);
            m_swiperController.getDeviceLog();
        } else {
            m_swiperController.setTradeParam(2, 1);
            Utils.logD("Other trade param: 0x01");
            m_swiperController.startPos(amount, 30L);
            m_swiperController.getDeviceLog();
        }
    }

    /**
     * Connects straight to the stored deviceMac without a scan, using the same steps as the scan
     * callback; an address without the family's prefix is ignored.
     */
    private void connectDevice() {
        Utils.logD("Connect Device");
        updateText("Connecting Device");
        Utils.logD("Device Mac : " + deviceMac);
        if (device == 1 && deviceMac.startsWith("47")) {
            m_swiperController.connectDevice(deviceMac, 20L);
        } else if (device == 2 &&
                deviceMac.startsWith("04:23")) {
            if (Controler.posConnected()){
                Utils.logD("Device Connected : Morefun is connected");
                Controler.disconnectPos();
            }

            ConnectPosResult connectPosResult = Controler.connectPos(deviceMac);
            Utils.logD("Device Connect Morefun");
            if (connectPosResult.bConnected) {
                Utils.logD("Device Connected");
                updateText("Device connected");
                ReadPosInfoResult info = Controler.ReadPosInfo2();
                serialNumber = info.sn;
                swipeCardMoreFun();
            }
        }
    }

    /**
     * Starts the family 2 card read unless a request is already being posted.
     */
    private void swipeCardMoreFun() {
        Utils.logD("Trans : " + transInProgress);
        if (!transInProgress) {
            Utils.logD("morefun insert card");
            updateText("Insert Card");
            // the reader waits for the card and the PIN: off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startSwiper();
                }
            }).start();
        }

    }

    class TransactionTask extends AsyncTask<MicroAtmPaymentReqModel, Object, Object> {

        @Override
        protected void onPreExecute() {
            // Marks the transaction busy and clears any earlier error, so only errors from this
            // request decide the result.
            transInProgress = true;
            statusTv.setText("Processing...");
            Utils.dismissProgressDialog();
            Globals.lastErrMsg = "";
            Utils.getProgressDialog(context);
        }

        @Override
        protected Object doInBackground(MicroAtmPaymentReqModel... params) {
            try {
                MicroAtmPaymentReqModel req = params[0];
                String url = "";
                // The transaction type picks the server URL; types without a case leave the URL
                // "".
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

                    case 8:
                        url = EldeVexUtils.getMicroAtmChangePinUrl();
                        break;

                    case 10:
                        url = EldeVexUtils.getMicroAtmPinResetUrl();
                        break;

                    case 9:
                        url = EldeVexUtils.getMicroAtmCardActivationUrl();
                        break;

                    default:
                        break;
                }

                String data = gson.toJson(req);
                if (Utils.isValidString(data)) {
                    MicroAtmTransactionResponse resp = (MicroAtmTransactionResponse)
                            HttpRequest.postTransactionData(url, data,
                                    context, MicroAtmTransactionResponse.class, imei,superMerchId);

                    if (resp != null) {
                        Utils.logD(resp.toString());
                        // Status code 10006 turns the reply into an error message and sets
                        // isLogout; any other reply is kept in Globals.microAtmResponse for close.
                        if (resp.getStatusCode() == 10006L) {
                            isLogout = true;
                            Globals.lastErrMsg = resp.getMessage();
                        } else {
                            Utils.logD("Status : " + resp.isStatus());
                            Globals.microAtmResponse = resp;
                        }
                    } else if (!Utils.isValidString(Globals.lastErrMsg)) {
                        // A null reply keeps any error message already set during the call and
                        // uses the response_null text otherwise.
                        Globals.lastErrMsg = getString(R.string.response_null);
                    }
                }

            } catch (Exception e) {
                // The exception text is used only when no error message is set yet.
                if (!Utils.isValidString(Globals.lastErrMsg)) {
                    Globals.lastErrMsg = e.toString();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            Utils.dismissProgressDialog();
            transInProgress = false;

            // Any error message ends in closeError; otherwise close returns the stored reply.
            if (Utils.isValidString(Globals.lastErrMsg)) {
                closeError(Globals.lastErrMsg);
            } else {
                close();
            }
            super.onPostExecute(o);
        }
    }

    /**
     * Created with the no-argument Handler while the activity is built on the main thread, so
     * messages sent from library callbacks are handled there and can show toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_CONNECT_SUCCESS:
                    Utils.showToast(context,context.getString(R.string.toast_connect_success));
                    break;
                case STATE_CONNECT_FAIL:
                    Utils.showToast(context,context.getString(R.string.toast_connect_fail));
                    break;
                case STATE_NO_CONNECTED:
                    Utils.showToast(context,context.getString(R.string.toast_no_connected));
                    break;
                case STATE_DISCONNECTED:
                    Utils.showToast(context,context.getString(R.string.toast_device_disconnect));
                    break;
            }
        }
    };
}
