/*
 * Adapts the vendor Controler SDK to the MposDevice interface for an MF60 reader over Bluetooth.
 * Most device operations are handed to an ApiExecutorService built around one
 * MF60DeviceImplLongTask. The object delivered to each OnReturn is cast to the type that the
 * like-named long-task method returns, then mapped to the caller's onSuccess or onError. State
 * shared across calls is the name and MAC of the last successful connection, which getDeviceInfo
 * reports. The static Controler.listener is also shared, and closeDevice and deviceStatusObserver
 * swap it between the two plug listeners.
 */
package com.mf.mpos.zhzf;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.yj.ApiExecutorService;
import com.mf.mpos.yj.IApiReturn;
import com.morefun.device.CalculateMacListener;
import com.morefun.device.OnLineICProcessParam;
import com.morefun.device.CardData;
import com.morefun.device.CloseDeviceListener;
import com.morefun.device.ConnectDeviceListener;
import com.morefun.device.DeviceLoseListener;
import com.morefun.device.DisplayLinesParam;
import com.morefun.device.DisplayLinesListener;
import com.morefun.device.DeviceInfo;
import com.morefun.device.FetchDevInfoListener;
import com.morefun.device.MposDevice;
import com.morefun.device.InputPinParam;
import com.morefun.device.InputPinListener;
import com.morefun.device.OnLineICProcessResult;
import com.morefun.device.OnLineICProcessListener;
import com.morefun.device.PbocStopListener;
import com.morefun.device.ReadCipherListener;
import com.morefun.device.ReadICListener;
import com.morefun.device.WaitingCardParam;
import com.morefun.device.UpdateICPublicKeyListener;
import com.morefun.device.UpdateWorkingKeyListener;
import com.morefun.device.WaitCardListener;
import com.morefun.device.WorkingKey;

public class MF60DeviceImpl implements MposDevice {
	private static final String TAG = "MF60DeviceImpl";
	private static MF60DeviceImpl simpleDeviceImpl = null;
	private Context cxt = null;
	private final ApiExecutorService apiExecutor;
	/**
	 * Both stay empty until connectDevice succeeds; getDeviceInfo reports them as the device name
	 * and MAC address.
	 */
	private String currentName = "";
	private String currentMac = "";
	private WaitingCardParam last = null;

	/**
	 * 仅打印日志的监听，关闭设备时临时使用
	 */
	Controler.IControlerListener emptylistener = new Controler.IControlerListener() {

		@Override
		public void device_Plugin(String devicename) {
			Log.i(TAG, "listener device_Plugin " + devicename);
		}

		@Override
		public void device_Plugout(String devicename) {
			Log.i(TAG, "listener device_Plugout " + devicename);
		}

	};

	/**
	 * Set by deviceStatusObserver; while it is null, a plug-out is only logged.
	 */
	DeviceLoseListener deviceLoseListener = null;

	/**
	 * Installed as Controler.listener by deviceStatusObserver and again at the end of closeDevice;
	 * only its plug-out handler forwards to deviceLoseListener.
	 */
	Controler.IControlerListener deviceStatusObserverlistener = new Controler.IControlerListener() {

		@Override
		public void device_Plugin(String devicename) {
			Log.i(TAG, "deviceStatusObserverlistener device_Plugin " + devicename);
		}

		@Override
		public void device_Plugout(String devicename) {
			Log.i(TAG, "deviceStatusObserverlistener device_Plugout " + devicename);
			if (deviceLoseListener != null) {
				deviceLoseListener.onDeviceLose();
			}
		}

	};

	private MF60DeviceImpl(Context cxt) {
		this.cxt = cxt;
		// The long-task object keeps cached working keys and the last card parameters between
		// calls, so one executor and one task live as long as this singleton.
		apiExecutor = new ApiExecutorService(new MF60DeviceImplLongTask(this.cxt), this.cxt);
	}

	/**
	 * Lazily creates a single shared instance; a Context passed on later calls is ignored, because
	 * the first instance keeps the context it was built with.
	 */
	public static MF60DeviceImpl getInstance(Context cxt) {
		if (simpleDeviceImpl == null) {
			simpleDeviceImpl = new MF60DeviceImpl(cxt);
		}
		return simpleDeviceImpl;
	}

	@Override
	public void initSDK(Context context) {
		// Uses the context captured when the singleton was built, not the argument.
		Controler.Init(this.cxt, CommEnum.CONNECTMODE.BLUETOOTH, 28);
	}

	@Override
	public void connectDevice(String deviceName, String deviceMacAddress, final ConnectDeviceListener connectDeviceListener) {

		// Success depends only on bConnected; name and MAC are stored only then, so a failed
		// attempt keeps the previous pair.
		apiExecutor.run(deviceName, deviceMacAddress, new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {
				ConnectPosResult connectPosResult = (ConnectPosResult) obj;
				if (connectPosResult.bConnected) {
					currentName = deviceName;
					currentMac = deviceMacAddress;
					connectDeviceListener.onSuccess();
				} else {
					connectDeviceListener.onError(0, "connect error");
				}

			}

		});

	}

	@Override
	public void getDeviceInfo(final FetchDevInfoListener fetchDevInfoListener) {

		apiExecutor.run(new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {
				ReadPosInfoResult readPosInfoResult = (ReadPosInfoResult) obj;
				// For any comm result other than NOERROR, the error code passed on is the COMMRET
				// ordinal.
				if (readPosInfoResult.commResult == CommEnum.COMMRET.NOERROR) {
					DeviceInfo deviceInfo = new DeviceInfo();
					deviceInfo.serialNumber = readPosInfoResult.sn;
					deviceInfo.firmwareVersion = readPosInfoResult.posVer;
					deviceInfo.macAddress = currentMac;
					deviceInfo.deviceName = currentName;
					// Model and type are fixed strings, not values read from the device.
					deviceInfo.model = "MF60";
					deviceInfo.deviceType = "MF60";

					fetchDevInfoListener.onSuccess(deviceInfo);
				} else {
					fetchDevInfoListener.onError(readPosInfoResult.commResult.ordinal(), "getDeviceInfo error");
				}
			}

		});

	}

	@Override
	public void updateWorkingKey(WorkingKey workingKey, final UpdateWorkingKeyListener updateWorkingKeyListener) {
		apiExecutor.run(workingKey, new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {

				LoadWorkKeyResult loadKeyResult = (LoadWorkKeyResult) obj;
				// 前两类密钥只做缓存，不下发，直接回调成功
				if (loadKeyResult == null) {
					updateWorkingKeyListener.onSuccess();
					return;
				}
				loadKeyResult.commResult.toDisplayName();

				// Success needs both a NOERROR comm result and loadResult true; a rejected load
				// with NOERROR is reported using the NOERROR ordinal as its code.
				if (loadKeyResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
					if (loadKeyResult.loadResult) {
						updateWorkingKeyListener.onSuccess();
					} else
						updateWorkingKeyListener.onError(loadKeyResult.commResult.ordinal(), "updateWorkingKey error");
				} else
					updateWorkingKeyListener.onError(loadKeyResult.commResult.ordinal(), "updateWorkingKey error");

			}

		});

	}

	@Override
	public void updateAid(String[] aids, final UpdateICPublicKeyListener updateICPublicKeyListener) {

		// The long task clears the device AID list before adding entries, so the array replaces
		// the whole list; a false from any step becomes error code -1.
		apiExecutor.run(aids, new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {
				if ((Boolean) obj) {
					updateICPublicKeyListener.onSuccess();
				} else {
					updateICPublicKeyListener.onError(-1, "updateAid");
				}
			}

		});
	}

	@Override
	public void updateRid(String[] rids, final UpdateICPublicKeyListener updateICPublicKeyListener) {

		// The stored public keys are replaced the same way: cleared first, then each entry is
		// added, with any failure reported as -1.
		apiExecutor.run(rids, new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {
				if ((Boolean) obj) {
					updateICPublicKeyListener.onSuccess();
				} else {
					updateICPublicKeyListener.onError(-1, "updateRid");
				}
			}

		});

	}

	@Override
	public void startWaitingCard(WaitingCardParam startWaitingCardParam,
			final WaitCardListener waitCardListener) {
		this.last = startWaitingCardParam;

		this.apiExecutor.run(startWaitingCardParam, new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {

				// One int carries every outcome: -999 (reader error) becomes error -1, -998
				// (unsupported card type) becomes error -2, and any other value is the card kind
				// passed to onSuccess, so a contactless -2 arrives as success and is distinct from
				// error -2.
				int result = (Integer) obj;
				if (result == -999) {

					waitCardListener.onError(-1, "startWaitingCard error");
				} else if (result == -998) {
					waitCardListener.onError(-2, "cardType error");
				} else {

					waitCardListener.onSuccess(result);
				}

			}

		});

	}

	@Override
	public void startPBOCReadICData(final ReadICListener readICListener) {

		// Must run after startWaitingCard, because the long task takes the transaction amount from
		// the parameter saved there.
		apiExecutor.run(new IApiReturn() {
			@Override
			public void OnReturn(Object obj) {

				CardData readcardResult = (CardData) obj;
				if (readcardResult != null) {
					readICListener.onSuccess(readcardResult);
				} else {
					readICListener.onError(-1, "startPBOCReadICData error");
				}

			}
		});

	}

	@Override
	public void startPBOCReadCipherData(final ReadCipherListener readCipherListener) {
		apiExecutor.run(new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {

				CardData readcardResult = (CardData) obj;
				// A null CardData means the magnetic read did not return NOERROR.
				if (readcardResult != null) {
					readCipherListener.onSuccess(readcardResult);
				} else {
					readCipherListener.onError(-1, "startPBOCReadICData error");
				}

			}

		});
	}

	@Override
	public void inputPin(InputPinParam inputPinRequest, final InputPinListener inputPinListener) {
		apiExecutor.run(inputPinRequest, new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {
				CardData readcardResult = (CardData) obj;
				// Null covers both comm errors and any keypad outcome other than OK.
				if (readcardResult != null) {
					inputPinListener.onSuccess(readcardResult);
				} else {
					inputPinListener.onError(-1, "inputPin error");
				}
			}

		});

	}

	@Override
	public void calculateMac(String macInputData, final CalculateMacListener calculateMacListener) {

		apiExecutor.run(macInputData, new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {
				byte[] macData = (byte[]) obj;
				// A null array means CalMac did not return NOERROR.
				if (macData != null) {
					calculateMacListener.onSuccess(macData);
				} else {
					calculateMacListener.onError(-1, "calculateMac error");
				}
			}

		});
	}

	@Override
	public void onLineICProcess(OnLineICProcessParam onLineICProcessParam, final OnLineICProcessListener onLineICProcessListener) {

		apiExecutor.run(onLineICProcessParam, new IApiReturn() {

			@Override
			public void OnReturn(Object obj) {
				OnLineICProcessResult processResult = (OnLineICProcessResult) obj;
				// On success the result is an empty OnLineICProcessResult, so only null versus
				// non-null carries the outcome.
				if (processResult != null) {
					onLineICProcessListener.onSuccess(processResult);
				} else {
					onLineICProcessListener.onError(-1, "onLineICProcess error");
				}
			}

		});

	}

	@Override
	public void displayLines(DisplayLinesParam displayLinesParam, DisplayLinesListener displayLinesListener) {
		// 不做显示，直接回调成功
		displayLinesListener.onSuccess();
	}

	@Override
	public void closeDevice(CloseDeviceListener closeDeviceListener) {
		// Switching to the logging-only listener before disconnecting keeps any plug-out raised by
		// disconnectPos from reaching deviceLoseListener; the observer listener is restored
		// afterwards even if deviceStatusObserver was never called.
		Controler.listener = emptylistener;
		Controler.disconnectPos();
		closeDeviceListener.onSuccess();
		Controler.listener = deviceStatusObserverlistener;
	}

	@Override
	public void pbocStop(final PbocStopListener pbocStopListener) {

		apiExecutor.run(new IApiReturn() {
			@Override
			public void OnReturn(Object obj) {
				// Reports success whatever the executor hands back.
				pbocStopListener.onSuccess();
			}
		});

	}

	@Override
	public void interruptCMD() {
		// Cancels the current exchange directly on Controler before queuing the argument-less
		// executor run.
		Controler.CancelComm();
		apiExecutor.run();
	}

	@Override
	public void deviceStatusObserver(DeviceLoseListener deviceLoseListener) {

		this.deviceLoseListener = deviceLoseListener;

		// Controler.listener is static, so this replaces any listener installed before, for every
		// user of Controler.
		Controler.listener = deviceStatusObserverlistener;
	}

	@Override
	public void destorySDK() {
		Controler.Destory();
	}

	@Override
	public void setDebug(boolean open) {
		Controler.openlog(open);

	}

}
