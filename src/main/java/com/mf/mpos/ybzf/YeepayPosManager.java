/*
 * Adapts a POS-manager interface onto the static Controler API of a Bluetooth card terminal,
 * delivering every outcome to a registered listener. Each request either runs on the calling
 * thread or starts a worker thread, calls Controler, and stores its results in instance fields. It
 * then posts one of the prebuilt Runnables to a Handler, which reads those fields and calls the
 * listener. The PAN stored by startSwiper is shared state: getPinBlock and getEncryptionData
 * refuse to run without it. mErrorCode is likewise shared, and onError reads it. The expected
 * order is getInstance, then setDQSwiperControllerListener, then a scan and connectDevice, then
 * card and key operations.
 */
package com.mf.mpos.ybzf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.createQRcode;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.GetTusnInfoResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;
import com.yeepay.mpos.money.manager.PosManager;
import com.yeepay.mpos.money.manager.PosManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared PosManager. Each callback Runnable reads instance fields only when it runs, so the
 * worker must assign a field before posting the Runnable that delivers it.
 */
public class YeepayPosManager implements PosManager{
	private String mSnNumber;
	private int mErrorCode;
	private String mTerminalType;
	private String mBattery;
	/**
	 * Prepended to the terminal serial number when getDeviceInfo builds the KSN and TERMINALSN
	 * entries.
	 */
	private final String tusnHead = "00003103";
	/**
	 * Cleared at the start of each scan, filled by the search callback, and handed to the listener
	 * when the scan window closes.
	 */
	private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
	/**
	 * Replaced by a new map on each getDeviceInfo call; delivered by onReturnDeviceInfo.
	 */
	private Map<String,String> mapDeviceInfo;
	/**
	 * Replaced by setCardInfo on each successful card read; delivered by onReturnCardInfo.
	 */
	private Map<String,String> mapCardInfo;
	/**
	 * Created lazily by getInstance and reused for the life of the process.
	 */
	private static YeepayPosManager yeepayPosManager;
	/**
	 * Set by the read-card step listener to 2, 0 or 1, then delivered by onDetectedCard.
	 */
	private int mCardType;
	/**
	 * PAN of the last card read. startSwiper resets it to an empty string, so getPinBlock fails
	 * with 106 and getEncryptionData fails with 108 until a read returns card data.
	 */
	private String mPan;
	private String mRandomFactor;
	/**
	 * Holds the sndata field of the TUSN result, delivered as the fourth argument of
	 * onEncryptionData.
	 */
	private String mResult;
	private String mAppVersion;
	private String mMac;
	private String mMacRandom;
	private String mPinBlock;
	private String mPbocSecondResult;
	private Context context;
	private PosManagerListener posManagerListener;
	private Handler handler;
    /**
     * The next three flags carry the boolean results of the QR display, main-key load and work-key
     * load to their callbacks.
     */
    private boolean onDevQrcodeFlag;
    private boolean updateMasterKeyFlag;
    private boolean updateWorkKeyFlag;
	private static final String TAG = "YeepayPosManager";

	
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * all listener callbacks run on that thread. Controler is initialised once here in Bluetooth
	 * mode.
	 */
	private YeepayPosManager(Context context){
		this.context = context;
		handler = new Handler();
		init();
	}
	
	/**
	 * The callback Runnables check for a null listener and drop their event, so events posted
	 * before registration are lost.
	 */
	public void setDQSwiperControllerListener(PosManagerListener posManagerListener){
		this.posManagerListener = posManagerListener;
    }
	
	/**
	 * Only the context from the first call is kept; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static YeepayPosManager getInstance(Context context) {
        if (yeepayPosManager == null) {
        	yeepayPosManager = new YeepayPosManager(context);
        }
        return yeepayPosManager;
	}
	
	private void init(){
		Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH, 41);
	}
	
	@Override
	public void startScan(String[] devTypes, long time) {
		Log.d(TAG, "startScan");
		//过滤devTypes暂时不适用
		bluetoothDevices.clear();
		Controler.startSearchDev(new Controler.IonSearchDev() {
			@Override
			public void onSearchDev(BluetoothDevice device) {
				bluetoothDevices.add(device);
			}
		});
		// This Handler runs on the thread that called startScan, so the delayed stop and delivery
		// happen there after time milliseconds.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Controler.stopSearchDev();
                posManagerListener.onDeviceListRefresh(bluetoothDevices);
                Log.d(TAG, "onDeviceListRefresh");
            }
        }, time);
	}

	@Override
	public void stopScan() {
		Log.d(TAG, "stopScan");
		Controler.stopSearchDev();
	}

	@Override
	public void connectDevice(final String devAddress, long time) {
		Log.d(TAG, "connectDevice devAddress:"+devAddress+"timeout:"+time);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Controler.posConnected()) {
					Controler.disconnectPos();
				}
				if (Controler.connectPos(devAddress).bConnected) {
					Log.d(TAG, "onDeviceConnected 1");
					handler.post(onDeviceConnected);
				} else {
					handler.post(onDeviceConnectedFailed);
				}
			}
		}).start();
	}

	@Override
	public void disconnectDevice() {
		Log.d(TAG, "disconnectDevice");
		Controler.disconnectPos();
		handler.post(onDeviceDisconnected);
		
	}

	@Override
	public boolean isConnected() {
		Log.d(TAG, "isConnected");
		return Controler.posConnected();
	}
	
	/**
	 * Each Runnable below forwards one event to the listener on the handler thread.
	 */
	private Runnable onDeviceConnected = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onDeviceConnected>>>");
				posManagerListener.onDeviceConnected();
			}
		}
	};

    private Runnable onDeviceConnectedFailed = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onDeviceConnectedFailed>>>");
				posManagerListener.onDeviceConnectedFailed();
			}
		}
	};

    private Runnable onDeviceDisconnected = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onDeviceDisconnected>>>");
				posManagerListener.onDeviceDisconnected();
			}
		}
	};
	
	private Runnable onReturnCardInfo = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onReturnCardInfo>>>");
				posManagerListener.onReturnCardInfo(mapCardInfo);
			}
		}
	};
	
	private Runnable onDetectedCard = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onDetectedCard>>>");
				posManagerListener.onDetectedCard(mCardType);
			}
		}
	};

	private Runnable onReturnDeviceInfo = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onReturnDeviceInfo>>>");
				posManagerListener.onReturnDeviceInfo(mapDeviceInfo);
			}
		}
	};

	private Runnable onWaitingForCardSwipe = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onWaitingForCardSwipe>>>");
				posManagerListener.onWaitingForCardSwipe();
			}
		}
	};

	private Runnable onTimeout = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onTimeout>>>");
				posManagerListener.onTimeout();
			}
		}
	};

	/**
	 * Passes whatever code was last stored in mErrorCode before this Runnable runs.
	 */
	private Runnable onError = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onError>>>" + mErrorCode);
				posManagerListener.onError(mErrorCode);
			}
		}
	};

	private Runnable onNeedInsertICCard = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onNeedInsertICCard>>>");
				posManagerListener.onNeedInsertICCard();
			}
		}
	};

	private Runnable onEncryptPin = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onEncryptPin>>>");
				posManagerListener.onEncryptPin(mPinBlock);
			}
		}
	};
	
	/**
	 * Delivers the MAC and MAC random value stored by calcMac.
	 */
	private Runnable onPinMac = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onPinMac>>>");
				posManagerListener.onPinMac(mMac,mMacRandom);
			}
		}
	};
	
	private Runnable onPressCancelKey = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onPressCancelKey>>>");
				posManagerListener.onPressCancelKey();
			}
		}
	};
	
	/**
	 * Delivers the five values stored by getEncryptionData, in the order the listener method
	 * expects.
	 */
	private Runnable onEncryptionData = new Runnable() {
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onEncryptionData>>>");
				posManagerListener.onEncryptionData(mTerminalType, mSnNumber,
						mRandomFactor, mResult, mAppVersion);
			}
		}
	};
	
	private Runnable onBatteryElectricity = new Runnable(){
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onBatteryElectricity>>>");
				posManagerListener.onBatteryElectricity(mBattery);
			}
			
		}
		
	};

    private Runnable onDevQrcode = new Runnable() {

        @Override
        public void run() {
            if (posManagerListener != null) {
            	Log.d(TAG, ">>>onDevQrcode>>>");
            	posManagerListener.onDevQrcode(onDevQrcodeFlag);
            }
        }
    };

    /**
     * Reports true on every call; getBackHome posts it only after ResetPos.
     */
    private Runnable onBackMposHome = new Runnable() {

        @Override
        public void run() {
            if (posManagerListener != null) {
            	Log.d(TAG, ">>>onBackMposHome>>>");
            	posManagerListener.onBackMposHome(true);
            }
        }
    };

    private Runnable onPBOCSecondResult = new Runnable() {

        @Override
        public void run() {
            if (posManagerListener != null) {
            	Log.d(TAG, ">>>onPBOCSecondResult>>>");
            	posManagerListener.onPBOCSecondResult(mPbocSecondResult);
            }
        }
    };
    
    private Runnable onUpdateMasterKey = new Runnable(){
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onUpdateMasterKey>>>");
				posManagerListener.onUpdateMasterKey(updateMasterKeyFlag);
			}
		}
		
	};
	
	private Runnable onUpdateWorkingKey = new Runnable(){
		@Override
		public void run() {
			if (posManagerListener != null) {
				Log.d(TAG, ">>>onUpdateWorkingKey>>>");
				posManagerListener.onUpdateWorkingKey(updateWorkKeyFlag);
			}
		}
		
	};

	@Override
	public synchronized void getDeviceInfo() {
		new Thread(new Runnable() {

            @Override
            public void run() {
            	// Error 111 is used by every operation here when no terminal is connected.
            	if (!isConnected()) {
                    mErrorCode = 111;
                    handler.post(onError);
                    return;
                }

                mapDeviceInfo = new HashMap<String, String>();
                // A failed read yields 999. A btype of 1 or less yields 100 and no device info,
                // the same threshold lowBattery uses.
                ReadPosInfoResult readPosInfoResult = Controler.ReadPosInfo2();
                if (readPosInfoResult.commResult == CommEnum.COMMRET.NOERROR) {
                    Log.d(TAG, "getBatteryState:" + Constants.convertBattery(readPosInfoResult.btype));
                    if (readPosInfoResult.btype <= 1) {
                        mErrorCode = 100;
                        handler.post(onError);
                    } else {
                    	// KSN and TERMINALSN hold the same value. For example, an sn of "123"
                    	// gives "00003103123".
                    	mapDeviceInfo.put("KSN", tusnHead+readPosInfoResult.sn);
                    	// The app, firmware and hardware version entries all take posVer.
                    	mapDeviceInfo.put("APPVERSION", readPosInfoResult.posVer);
                    	mapDeviceInfo.put("FWVERSION", readPosInfoResult.posVer);
                    	mapDeviceInfo.put("TERMINALSN", tusnHead+readPosInfoResult.sn);
                    	mapDeviceInfo.put("HARDWAREVERSION", readPosInfoResult.posVer);
                         // Init status maps to the ISTMK/ISTWK pair: WORKKEYLOAD gives 01/01,
                         // MAINKEYLOAD gives 01/00, and any other status gives 00/00.
                         if(readPosInfoResult.initStatus == CommEnum.POSSTATUS.WORKKEYLOAD){
                             mapDeviceInfo.put("ISTMK", "01");
                             mapDeviceInfo.put("ISTWK", "01");
                        }else if(readPosInfoResult.initStatus == CommEnum.POSSTATUS.MAINKEYLOAD){
                             mapDeviceInfo.put("ISTMK", "01");
                             mapDeviceInfo.put("ISTWK", "00");
                        }else if(readPosInfoResult.initStatus == CommEnum.POSSTATUS.DEFAULT){
                            mapDeviceInfo.put("ISTMK", "00");
                            mapDeviceInfo.put("ISTWK", "00");
                        }else{
                            mapDeviceInfo.put("ISTMK", "00");
                            mapDeviceInfo.put("ISTWK", "00");
                        }
                        Log.d(TAG, "getDeviceInfo:" + Misc.mapToString(mapDeviceInfo));
                        handler.post(onReturnDeviceInfo);
                    }
                } else {
                    mErrorCode = 999;
                    handler.post(onError);
                }
            }
        }).start();
	}

	@Override
	public synchronized void getBatteryState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isConnected()) {
					mErrorCode = 111;
					handler.post(onError);
					return;
				}
				ReadPosInfoResult readPosInfoResult = Controler.ReadPosInfo2();
				if (readPosInfoResult.commResult != CommEnum.COMMRET.NOERROR) {
					mErrorCode = 999;
					handler.post(onError);
					return;
				}
				Log.d(TAG, "getBatteryState:" + Constants.convertBattery(readPosInfoResult.btype));
				mBattery = Constants.convertBattery(readPosInfoResult.btype);
				handler.post(onBatteryElectricity);
				}
		}).start();
	}

	@Override
	public synchronized void startSwiper(int cardType, String amt, int time,
			String SystemDate) {
		if (!isConnected()) {
            mErrorCode = 111;
            handler.post(onError);
            return;
        }
		if (lowBattery()) {
            return;
        }
		Controler.ResetPos();
		Log.d(TAG, "startSwiper transType:" + cardType);
		Log.d(TAG, "startSwiper amt:" + amt);
		Log.d(TAG, "startSwiper time:" + time);
		Log.d(TAG, "startSwiper tranLogNo:" + SystemDate);
		setPan("");
		handler.post(onWaitingForCardSwipe);
		
				try {
		final ReadCardParam readCardParam = new ReadCardParam();
        readCardParam.setAllowfallback(true);
        // A null or empty amount becomes 0; otherwise the text is parsed, so "100" gives 100.
        // Non-numeric text throws NumberFormatException, which is caught below as error 102.
        readCardParam.setAmount(amt == null || amt.isEmpty() ? 0 : Long.parseLong(amt));
        readCardParam.setPinInput((byte) 0);
        readCardParam.setPinMaxLen((byte) 6);
        // Narrowed to a byte, so only the low eight bits reach the terminal; for example, 300
        // becomes 44.
        readCardParam.setCardTimeout((byte) time);
        // Values 0, 1 and 2 select sale, balance and void. Any other value sets an empty
        // transaction name and leaves the transaction type unset.
        switch (cardType) {
            case 0:
                readCardParam.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
                break;
            case 1:
                readCardParam.setTransType(CommEnum.TRANSTYPE.FUNC_BALANCE);
                break;
            case 2:
                readCardParam.setTransType(CommEnum.TRANSTYPE.FUNC_VOID_SALE);
                break;
            default:
            	readCardParam.setTransName("");
            	break;
        }
        // Progress bytes 0x05, 0x06 and 0x07 set mCardType to 2, 0 and 1 and post onDetectedCard;
        // any other step byte is ignored.
        readCardParam.setOnSteplistener(new ReadCardParam.onStepListener() {
			@Override
			public void onStep(byte bBuf) {
				switch(bBuf){
				case 0x05:
					mCardType = 2;
					handler.post(onDetectedCard);
					break;
				case 0x06:
					mCardType = 0;
					handler.post(onDetectedCard);
					break;
				case 0x07:
					mCardType = 1;
					handler.post(onDetectedCard);
					break;
				}
			}
		});
        // The SystemDate argument is passed through unchanged as the lsh value, which the log
        // above labels tranLogNo.
        readCardParam.setLsh(SystemDate);
					ReadCardResult readCardResult = Controler.ReadCard(readCardParam);
					Log.d(TAG, "ReadCard result:" + readCardResult.commResult);
	                if (readCardResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
	                    Log.d(TAG, "StartEmv cardType:" + readCardResult.cardType);

	                    // The terminal's card type decides the event. For types 1, 2 and 3, the
	                    // string code becomes "2", "0" and "1" respectively and is stored in
	                    // CARDTYPE.
	                    switch (readCardResult.cardType) {
	                        case 0://按键取消
	                        	Log.d(TAG, "startSwiper onPressCancelKey");
	                            handler.post(onPressCancelKey);
	                            break;
	                        case 1:
	                        case 2:
	                        case 3:
	                            String strCardType;
	                            if(readCardResult.cardType == 1){
	                            	strCardType = "2";
	                            }else if(readCardResult.cardType == 2){
	                            	strCardType = "0";
	                            }else{
	                            	strCardType = "1";
	                            }
	                            // The PAN is stored before onReturnCardInfo is posted, so a
	                            // getPinBlock or getEncryptionData call made from that callback
	                            // sees the new card.
	                            setPan(readCardResult.pan);
	                            setCardInfo(strCardType, readCardResult.pan,
	                                    readCardResult.expData, readCardResult.pansn, readCardResult.track2,
	                                    readCardResult.track3, readCardResult.icData);
	                            handler.post(onReturnCardInfo);
	                            break;
	                        // Terminal card type 4 asks the listener for an IC card insertion.
	                        case 4:
	                            handler.post(onNeedInsertICCard);
	                            break;
	                        case 5://超时
	                        	Log.d(TAG, "startSwiper timeOUt");
	                            handler.post(onTimeout);
	                            break;
	                        case 6://交易失败，请重刷卡或插卡
	                            mErrorCode = 102;
	                            handler.post(onError);
	                            break;
	                        default:
	                            mErrorCode = 999;
	                            handler.post(onError);
	                            break;
	                    }
	                //异常处理
	                }else if(readCardResult.commResult == CommEnum.COMMRET.TIMEOUT){
	                	Log.d(TAG, "ReadCard timeOUt 2");
	                	handler.post(onTimeout);
	                }else if(readCardResult.commResult == CommEnum.COMMRET.CONNDISCONNECT){
	                    mErrorCode = 111;
	                    handler.post(onError);
	                }else if(readCardResult.commResult == CommEnum.COMMRET.CANCEL){
	                    handler.post(onPressCancelKey);
	                }else{
	                	Log.d(TAG, "Constants.ERROR_READ_ERROR");
	                    mErrorCode = 102;
	                    handler.post(onError);
	                }
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					mErrorCode = 102;
					handler.post(onError);
				} catch (Exception e) {
					e.printStackTrace();
					mErrorCode = 102;
					handler.post(onError);
				}
	}

	@Override
	public void cancelSwiper() {
		if (!isConnected()) {
            mErrorCode = 111;
            handler.post(onError);
            return;
        }
		Log.d(TAG, "cancelSwiper");
		Controler.CancelComm();
	}

	@Override
	public synchronized void updateMainKey(final int keyIndex, final String mainKey) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isConnected()) {
                    mErrorCode = 111;
                    handler.post(onError);
                    return;
                }
				if (lowBattery()) {
                    return;
                }
				if (keyIndex<0 || keyIndex>2 || mainKey == null || mainKey.isEmpty()) {
					mErrorCode = 107;
					handler.post(onError);
					return;
				}
				byte[] enCPK = null;
				byte[] enMacK = null;
				byte[] enPinK = null;
				if (keyIndex == 0) {
					if(mainKey.length() != 24){
						mErrorCode = 107;
						handler.post(onError);
						return;
					}
					enCPK = Misc.asc2hex(mainKey, 0, 16, 0);
					enMacK = Misc.asc2hex(mainKey, 0, 16, 0);
					enPinK = Misc.asc2hex(mainKey, 16, 8, 0);
				} else if (keyIndex == 1) {
					if(mainKey.length() != 40){
						mErrorCode = 107;
						handler.post(onError);
						return;
					}
					enCPK = Misc.asc2hex(mainKey, 0, 16, 0);
					enMacK = Misc.asc2hex(mainKey, 16, 16, 0);
					enPinK = Misc.asc2hex(mainKey, 32, 8, 0);
				} else {
					enCPK = Misc.asc2hex(mainKey, 0, 16, 0);
					enMacK = Misc.asc2hex(mainKey, 16, 16, 0);
					enPinK = Misc.asc2hex(mainKey, 32, 8, 0);
				}
				
				Log.d(TAG, "updateMainKey type:" + keyIndex);
				
				// Always loads into INDEX0 as a KEK-encrypted double-length key, whatever keyIndex
				// was. The load result goes to onUpdateMasterKey as a flag rather than through
				// onError.
				LoadMainKeyResult loadMainKeyResult = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK, CommEnum.KEYINDEX.INDEX0,CommEnum.MAINKEYTYPE.DOUBLE, enCPK,enMacK, enPinK);
				updateMasterKeyFlag = loadMainKeyResult.loadResult;
				handler.post(onUpdateMasterKey);
                }
		}).start();
	}

	@Override
	public synchronized void updateWorkingKey(final String macKey, final String desKey, final String pinKey) {
		new Thread(new Runnable() {
			@Override
            public void run() {
				if (!isConnected()) {
                    mErrorCode = 111;
                    handler.post(onError);
                    return;
                }
				if (lowBattery()) {
                    return;
                }

				CommEnum.KEYINDEX keyIndex = CommEnum.KEYINDEX.INDEX0;
				byte[] key = null;
				// macKey and pinKey must be non-null and of equal length, otherwise error 107.
				if (macKey == null || pinKey == null || (macKey.length() != pinKey.length())) {
					mErrorCode = 107;
					handler.post(onError);
					return;
				}
				 String workKeys = null;
                 // For 24-character keys, each key is expanded to its first 16 characters followed
                 // by the whole key, giving 40 characters. The work key is PIN, MAC, MAC, for 120
                 // characters in all. Any other length is concatenated as is, so two 32-character
                 // keys give 96 characters.
                 if(pinKey.length()==24){
                     workKeys = pinKey.substring(0, pinKey.length() - 8) + pinKey + macKey.substring(0, macKey.length() - 8) + macKey + macKey.substring(0, macKey.length() - 8) + macKey;
                 }else{
                     workKeys = pinKey + macKey + macKey;
                 }

				// The hex text becomes bytes, and the byte array length is passed as the key
				// length for the double-length work key load into INDEX0.
				key = Misc.asc2hex(workKeys);
				LoadWorkKeyResult loadWorkKeyResult = Controler.LoadWorkKey(keyIndex,CommEnum.WORKKEYTYPE.DOUBLEMAG,key, key.length);
				updateWorkKeyFlag = loadWorkKeyResult.loadResult;
				handler.post(onUpdateWorkingKey);
            }
        }).start();
	}

	
	@Override
	public synchronized void getPinBlock(int pinType,int time) {
		if (!isConnected()) {
            mErrorCode = 111;
            handler.post(onError);
            return;
        }
		if (lowBattery()) {
            return;
        }
		Log.d(TAG, "getPinBlock type:" + pinType);
		
		if(pinType == 0){
			mPinBlock = "";
			handler.post(onEncryptPin);
            return;
		}
		if (mPan == null || mPan.isEmpty()) {
			mErrorCode = 106;
			handler.post(onError);
			return;
		}
		InputPinResult inputPinResult = Controler.InputPin((byte) 0x06, (byte)time, mPan);
		Log.d(TAG, "InputPin result:" + inputPinResult.commResult);

		if (inputPinResult.commResult == CommEnum.COMMRET.NOERROR) {
			// A completed exchange can still end in a cancel or a timeout key, so the key type
			// decides the event.
			if (inputPinResult.keyType.equals(CommEnum.POSKEYTYPE.OK)) {
				Log.d(TAG, "getPinBlock ok");
				if (inputPinResult.pwdLen == 0) {	// 密码长度0为无密码
					mPinBlock = "";
				} else{	// 有密码
					// The encrypted PIN block bytes are reported as hex text.
					mPinBlock = Misc.hex2asc(inputPinResult.pinBlock);
				}
				handler.post(onEncryptPin);
			} else if (inputPinResult.keyType.equals(CommEnum.POSKEYTYPE.CANCEL)) {
				handler.post(onPressCancelKey);
			} else if(inputPinResult.keyType.equals(CommEnum.POSKEYTYPE.TIMEOUT)){
				Log.d(TAG, "Inputpin timeOUt 1");
				handler.post(onTimeout);
			}
		}else if(inputPinResult.commResult == CommEnum.COMMRET.TIMEOUT){
			Log.d(TAG, "Inputpin timeOUt 2");
			handler.post(onTimeout);
		}else if(inputPinResult.commResult == CommEnum.COMMRET.CONNDISCONNECT){
            mErrorCode = 111;
            handler.post(onError);
		}else if(inputPinResult.commResult == CommEnum.COMMRET.CANCEL){
			handler.post(onPressCancelKey);
		}else {
			mErrorCode = 999;
			handler.post(onError);
		}
		
	}

	@Override
	public synchronized void calcMac(final String macData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isConnected()) {
                    mErrorCode = 111;
                    handler.post(onError);
                    return;
                }
				if (lowBattery()) {
                    return;
                }
				Log.d(TAG, "calcMac data len:" + macData.length());
				byte[] tmpBuf = null;
				tmpBuf = Misc.asc2hex(macData, macData.length(), 0);
				CalMacResult result = Controler.CalMac(CommEnum.MACALG.ENCRYPTION_MAC_UPAY, tmpBuf, tmpBuf.length);
                if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                	// The MAC bytes are turned into a String with the platform default charset,
                	// while the random value is hex-encoded; the logs below print both forms.
                	mMac = new String(result.macvalue);
                    mMacRandom = Misc.hex2asc(result.macrandom);
                    Log.d(TAG, "calcMac mac:" + Misc.BytesToStr(result.macvalue));
                    Log.d(TAG, "calcMac mMacRandom:" + Misc.BytesToStr(result.macrandom));
                    Log.d(TAG, "calcMac mac1:" + Misc.hex2asc(result.macvalue));
                    Log.d(TAG, "calcMac mMacRandom1:" + Misc.hex2asc(result.macrandom));
                    handler.post(onPinMac);
                } else {
                    mErrorCode = 999;
                    handler.post(onError);
                }
				}
        }).start();
	}

	@Override
	public synchronized void getEncryptionData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isConnected()) {
                    mErrorCode = 111;
                    handler.post(onError);
                    return;
                }
				if (lowBattery()) {
                    return;
                }
				if(mPan == null || mPan.isEmpty()){
                    mErrorCode = 108;
                    handler.post(onError);
                    return;
                }
				ReadPosInfoResult readPosInfoResult = Controler.ReadPosInfo2();
				GetTusnInfoResult getTusnInfoResult =Controler.GetTusnInfo(mPan);
				if (readPosInfoResult.commResult != CommEnum.COMMRET.NOERROR || getTusnInfoResult.commResult != CommEnum.COMMRET.NOERROR) {
					mErrorCode = 999;
					handler.post(onError);
					return;
				}
				// The terminal type reported here is fixed at "03"; the serial, random factor and
				// data all come from the TUSN result.
				mTerminalType = "03";
				mSnNumber =  getTusnInfoResult.tusn;
				mRandomFactor = getTusnInfoResult.random;
				mResult = getTusnInfoResult.sndata;
				mAppVersion = readPosInfoResult.posVer;
				Log.d(TAG, "getEncryptionData terminalType:" + mTerminalType);
                Log.d(TAG, "getEncryptionData appVersion:" + mAppVersion);
                handler.post(onEncryptionData);
			}
		}).start();
	}



	@Override
	public synchronized void getShowQRCode(final String qrcodedata, final int time) {
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (!isConnected()) {
					mErrorCode = 111;
					handler.post(onError);
					return;
				}
				if (lowBattery()) 
				{
					return;
				}
				Log.d(TAG, "getShowQRCode");
				createQRcode.QrData data = createQRcode.createQR(qrcodedata);
				if(data.width > 0)
				{
					Controler.ShowBitMap(data.width, time, data.buffer);
					onDevQrcodeFlag = true;
					handler.post(onDevQrcode);
				}
				else
				{
					onDevQrcodeFlag = false;
					handler.post(onDevQrcode);
				}
			}
		}).start();
	}

	@Override
	public void getBackHome() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isConnected()) {
					mErrorCode = 111;
					handler.post(onError);
					return;
				}
				if (lowBattery()) {
					return;
				}
				Controler.ResetPos();
				handler.post(onBackMposHome);
				
			}
		}).start();
	}

	/**
	 * Builds a fresh map for each read, so values from an earlier card never remain; the values
	 * are passed through as the terminal returned them.
	 */
	private void setCardInfo(String cardType,String cardNumber,String expired,String crdsqn,String track2,String track3,String iccData){
		mapCardInfo = new HashMap<String, String>();
		mapCardInfo.put("CARDTYPE", cardType);
		mapCardInfo.put("CARDNUMBER", cardNumber);
		mapCardInfo.put("EXPIRED", expired);
		mapCardInfo.put("CRDSQN", crdsqn);
		mapCardInfo.put("TRACK2", track2);
		mapCardInfo.put("TRACK3", track3);
		mapCardInfo.put("ICDATA", iccData);
	}
	
	private void setPan(String pan){
		this.mPan = pan;  
	}


	/**
	 * Returns true and posts error 100 only when connected, the read succeeds, and btype is 1 or
	 * less. A missing connection or a failed read returns false, so the caller carries on.
	 */
	private synchronized boolean lowBattery(){
		if (isConnected()) {
			ReadPosInfoResult readPosInfoResult = Controler.ReadPosInfo2();
			if (readPosInfoResult.commResult == CommEnum.COMMRET.NOERROR) {
				Log.d(TAG, "getBatteryState:" + Constants.convertBattery(readPosInfoResult.btype));
				if (readPosInfoResult.btype <= 1) {
					mErrorCode = 100;
					handler.post(onError);
					return true;
				}
			}
		}
		return false;
	}
}
