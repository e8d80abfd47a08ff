/*
 * Encodes bytes as a square-wave audio signal and plays it through one static AudioTrack. Init
 * must run first: it builds the per-bit sample patterns, creates the track and registers a
 * HeadsetPlugReceiver. startPlay wraps data with packaging (header, length, LRC, ETX). writeFrame
 * then turns each frame byte into bits and each bit into samples in the shared devBuff, and
 * writeDev hands the buffer to the track in one write. currentLineState carries the output level
 * from one bit to the next, so bits must be written in order. powerOnPlay sends a fixed bit
 * pattern, but only while the receiver reports a headset.
 */
package com.mf.mpos.audio;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mf.mpos.util.Misc;

public class MfAudioTrack
{
	private static final String LOG_TAG = "mf.audio.track";

	// 引导码发送值
	public static final int STX_SEND_VAL = 0xAA;
	// 结束码发送值
	public static final int ETX_VAL = 0xFF;
	public static AudioTrack mAudioTrack;
	private static int minBufSize;
	public static final int WavMax = 32767;
	public static final int WavMin = -32768;
	private static int mAudioSampleFrequency;
	/**
	 * currentLineState picks among these four patterns: the h* arrays start at WavMin and are used
	 * when the line is high, and the l* arrays start at WavMax and are used when it is low, so
	 * every bit cell begins with a level change.
	 */
	private static short[] hStateWrite1;
	private static short[] lStateWrite1;
	private static short[] hStateWrite0;
	private static short[] lStateWrite0;
	// 待发送的音频采样缓冲区，在Init中分配，帧更长时在writeFrame中加大
	private static short[] devBuff;
	/**
	 * Next free slot in devBuff. writeDev sends samples 0 to devBuffIndex-1 and then resets it to
	 * 0. writeBuff assumes there is room, which is why writeFrame grows devBuff first.
	 */
	private static int devBuffIndex;

	/**
	 * Level the line ended on after the last bit: 1 after a WavMax sample, 0 after WavMin. Init
	 * starts it at 1.
	 */
	private static int currentLineState;

	private static Context mActivity = null;

	/**
	 * Percent of the music stream's maximum that setnMaxVolume aims for; any value outside 11 to
	 * 100 means the full maximum.
	 */
	public static int nMaxVolume = 100;
	// 静默时长（包头）
	public static int sendleading = 300;
	// 静默时长（包尾）
	public static int sendleading2 = 100;
	// 发送的包长 0表示不分包
	public static int sendpacklen = 0;
	// 1 表示发送前先上电
	public static int sendmode = 0;

	public static void Init(Context c)
	{
		currentLineState = 1;
		devBuff = new short[135000];
		mAudioSampleFrequency = 44100; // 默认的是在44100Hz下执行
		// At 44100 Hz this gives 10 samples per bit cell (4410 bits per second), split into two
		// halves of 5.
		int len = mAudioSampleFrequency / 4410; // 给波谷和波峰都分配一半的长度
		hStateWrite1 = new short[len]; // 高低电平切换，切换到高电平
		lStateWrite1 = new short[len]; // 高低电平切换，切换到低电平
		hStateWrite0 = new short[len]; // 低高电平切换，切换到高电平
		lStateWrite0 = new short[len]; // 低高电平切换，切换到低电平
		for (int i = 0; i < len; i++)
		{
			// 依次填充短整型的脉冲数据（二进制的补码范围）
			if (i < len / 2)
			{
				hStateWrite1[i] = WavMin;
				hStateWrite0[i] = WavMin;
				lStateWrite1[i] = WavMax;
				lStateWrite0[i] = WavMax;
			}
			else
			{
				hStateWrite1[i] = WavMax;
				hStateWrite0[i] = WavMin;
				lStateWrite1[i] = WavMin;
				lStateWrite0[i] = WavMax;
			}
		}
		minBufSize = AudioTrack.getMinBufferSize(mAudioSampleFrequency, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Releases a track left by an earlier Init before it is replaced.
		if (mAudioTrack != null) mAudioTrack.release();
		mAudioTrack = new AudioTrack(//
				AudioManager.STREAM_MUSIC,// 对应的流
				mAudioSampleFrequency,// 采样率
				AudioFormat.CHANNEL_OUT_MONO,// 声道配置
				AudioFormat.ENCODING_PCM_16BIT,// 指定采样精度
				minBufSize,// 缓冲器大小
				AudioTrack.MODE_STREAM);// 流模式
		mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener()
		{

			@Override
			public void onPeriodicNotification(AudioTrack audio_track)
			{
			}

			@Override
			public void onMarkerReached(AudioTrack audio_track)
			{
			}
		});
		MfAudioTrack.mActivity = c;
		// When the context is an Activity, receiver work goes through runOnUiThread. Unregistering
		// first means repeated Init calls leave only one HeadsetPlugReceiver registered.
		if (MfAudioTrack.mActivity != null)
		{
			if (MfAudioTrack.mActivity instanceof Activity)
			{
				((Activity) mActivity).runOnUiThread(new Runnable() // 在: runOnUiThread方法里面写需要在主线程进行的操作
				{
					@Override
					public void run()
					{
						unregisterReceiver();
						registerReceiver();
					}

				});
			}
			else
			{
				unregisterReceiver();
				registerReceiver();
			}
		}

	}

	public static HeadsetPlugReceiver headsetPlugReceiver;

	static void unregisterReceiver()
	{
		// Unregister failures, such as a receiver that was never registered, are only printed, and
		// the field is cleared either way.
		if (headsetPlugReceiver != null)
		{
			try
			{
				mActivity.getApplicationContext().unregisterReceiver(headsetPlugReceiver);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		headsetPlugReceiver = null;
	}

	static void registerReceiver()
	{
		try
		{
			// Uses the application context taken from mActivity, which Init sets before this runs.
			AudioManager mAudioManager = (AudioManager) mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			headsetPlugReceiver = new HeadsetPlugReceiver(mAudioManager);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.HEADSET_PLUG"); // 有线设备状态改变
			mActivity.getApplicationContext().registerReceiver(headsetPlugReceiver, intentFilter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean isconnect()
	{
		// Reports only the outcome of the last powerOnPlay call.
		return isplaypoweron;
	}

	public static void destory()
	{
		// The track is released but mAudioTrack keeps the reference, so Init must run again before
		// anything else is sent.
		if (mAudioTrack != null) mAudioTrack.release();
		if (mActivity != null)
		{
			if (mActivity instanceof Activity)
			{
				((Activity) mActivity).runOnUiThread(new Runnable() // 在: runOnUiThread方法里面写需要在主线程进行的操作
				{
					@Override
					public void run()
					{
						unregisterReceiver();
					}
				});
			}
			else
			{
				unregisterReceiver();
			}
		}
	}

	// 设置为idle状态
	private static void setIdleState(int preLen)
	{
		// Idle is a run of 1 bits, so the default sendleading of 300 gives 300 × 10 = 3000 samples
		// of preamble.
		for (int i = 0; i < preLen; i++)
		{
			writeBit(1);
		}
	}

	// 把每个独立的数据格式化缓冲区
	private static int writeBuff(short[] output, int offset, int length)
	{
		// Copies samples from index 0 of output onto the end of devBuff and returns length.
		for (int i = 0; i < length; i++)
		{
			devBuff[devBuffIndex] = output[i];
			devBuffIndex++;
		}
		return length;
	}

	// 从缓冲寄存器上刷进音频收集器
	private static void writeDev()
	{
		int n = mAudioTrack.write(devBuff, 0, devBuffIndex);
		Log.d(LOG_TAG, "writeDev devBuffIndex=" + devBuffIndex + " n=" + n);
		devBuffIndex = 0;
	}

	private static void write1()
	{
		// A 1 flips the level at the start of the cell and flips it back mid-cell, so the line
		// ends where it began and currentLineState keeps its value.
		if (currentLineState == 0)
		{
			writeBuff(lStateWrite1, 0, lStateWrite1.length);
			currentLineState = 0;
		}
		else
		{
			writeBuff(hStateWrite1, 0, hStateWrite1.length);
			currentLineState = 1;
		}
	}

	private static void write0()
	{
		// A 0 flips the level at the start of the cell and holds it, so the line ends inverted and
		// currentLineState toggles.
		if (currentLineState == 0)
		{
			writeBuff(lStateWrite0, 0, lStateWrite0.length);
			currentLineState = 1;
		}
		else
		{
			writeBuff(hStateWrite0, 0, hStateWrite0.length);
			currentLineState = 0;
		}
	}

	private static void writeBit(int n)
	{
		if (n == 1)
		{
			write1();
		}
		else if (n == 0)
		{
			write0();
		}
	}

	/**
	 * Sends the least significant bit first. With is_check, a ninth bit makes the total count of
	 * ones even: 0x03 has two ones so a 0 follows, and 0x07 has three so a 1 follows. Returns the
	 * count of ones in the eight data bits.
	 */
	private static int writeByteData(byte b, boolean is_check)
	{
		String result = "";
		int one_count = 0;
		for (int i = 0; i < 8; i++)
		{
			int bit = (b >> i) & 1;
			writeBit(bit);
			one_count += bit;
			result = bit + result;
		}
		if (is_check)
		{
			if (one_count % 2 == 0)
			{
				writeBit(0);
				result = "0" + result;
			}
			else
			{
				writeBit(1);
				result = "1" + result;
			}
		}
		return one_count;
	}

	private static void writeFrame(byte[] data)
	{
		devBuffIndex = 0;
		// Each byte costs 9 bits because all of them are written with parity. With the default
		// idle lengths, a 5-byte frame needs (300 + 100 + 45) × 10 = 4450 samples.
		int need = (sendleading + sendleading2 + data.length * 9) * hStateWrite1.length;
		if (devBuff.length < need) devBuff = new short[need];
		// 写入静默数据包头
		setIdleState(sendleading);
		// 写入包的数据
		for (int i = 0; i < data.length; i++)
		{
			if (i < data.length)
			{
				if (i > 0 && i < (data.length - 1))
				{
					// 中间字节加入校验码
					writeByteData(data[i], true);
				}
				else
				{
					// STX和ETX
					writeByteData(data[i], true);
				}
			}
		}
		// 写入静默数据包尾
		setIdleState(sendleading2);
		// The whole frame is queued in one write between play and stop, and writeDev leaves
		// devBuffIndex at 0 for the next frame.
		mAudioTrack.play();
		writeDev();
		mAudioTrack.stop();
	}

	private static void setnMaxVolume()
	{
		AudioManager localAudioManager = (AudioManager) mActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		int curVolume = localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		int targetVolume = localAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Example: a maximum of 15 and an nMaxVolume of 80 give 15 * 80 / 100 = 12 by integer
		// division.
		if (nMaxVolume > 10 && nMaxVolume <= 100)
		{
			targetVolume = (targetVolume * nMaxVolume / 100);
		}
		if (Math.abs(curVolume - targetVolume) > 0)
		{
			localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
			Log.w(LOG_TAG, "audioManager.setStreamVolume " + targetVolume);
		}

		curVolume = localAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// If the stream still differs after setStreamVolume, three raise steps are tried, with the
		// system volume UI shown.
		if (Math.abs(curVolume - targetVolume) > 0)
		{
			localAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			localAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			localAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			Log.w(LOG_TAG, "audioManager.adjustStreamVolume ");
		}
	}

	public static boolean isplaypoweron;

	public static boolean powerOnPlay()
	{
		// With no receiver, or no headset reported, nothing is played and isplaypoweron becomes
		// false.
		if (headsetPlugReceiver != null && headsetPlugReceiver.isHeadSetConnect)
		{
			setnMaxVolume();
			mAudioTrack.play();
			// The 2000 alternating bits make 20000 samples, which fits the 135000-sample buffer
			// from Init. devBuffIndex is 0 here because every writeDev resets it.
			for (int i = 0; i < 1000; i++)
			{
				writeBit(0);
				writeBit(1);
			}
			writeDev();
			mAudioTrack.stop();
			Log.w(LOG_TAG, "powerOnPlay ");
			isplaypoweron = true;
			return isplaypoweron;
		}
		isplaypoweron = false;
		return false;
	}

	// 发送数据给读卡器
	public static void startPlay(byte[] data)
	{
		if (sendmode == 1)
		{
			powerOnPlay();
		}
		if (sendpacklen == 0)
		{
			// 直接组包发送
			writeFrame(packaging(data));
		}
		else
		{
			// 分包发送
			int pos = 0;
			// Splits data into chunks of at most sendpacklen bytes, each sent as its own frame and
			// followed by a 100 ms pause. For example, 10 bytes with sendpacklen 4 go out as
			// frames of 4, 4 and 2 bytes.
			while (data.length > pos)
			{
				int i = data.length - pos <= sendpacklen ? data.length - pos : sendpacklen;
				byte[] tmpbuf = new byte[i];
				System.arraycopy(data, pos, tmpbuf, 0, tmpbuf.length);
				writeFrame(packaging(tmpbuf));
				pos += tmpbuf.length;
				Misc.Sleep(100);
			}
		}
		// Cleared only after every frame has been written.
		MfAudioRecord.mRecvHeaderData = false;
	}

	// 组包数据
	// 返回组完包的数据
	private static byte[] packaging(byte[] data)
	{
		int len = data.length;
		int bpsBase = MfAudioRecord.getBpsBase();
		int idx = 0;
		// Frame layout, len + 5 bytes: STX, a byte holding bpsBase in bits 6-7 plus the length's
		// high bits, the length's low byte, the data, the LRC, then ETX.
		byte[] mBuffer = new byte[len + 5];
		mBuffer[idx++] = (byte) STX_SEND_VAL;
		// The length's high bits share this byte with bpsBase << 6, so len must stay below 16384
		// (14 bits) for the two not to overlap.
		mBuffer[idx] = (byte) ((bpsBase << 6) + (len >> 8));
		idx++;
		mBuffer[idx++] = (byte) len;

		// 拷贝数据內容
		System.arraycopy(data, 0, mBuffer, idx, data.length);

		// The XOR covers indices 1 to length-3: both length bytes and the data, but not STX, the
		// LRC slot or ETX. With bpsBase 0 and data {0x01, 0x02}: 0x00 ^ 0x02 ^ 0x01 ^ 0x02 = 0x01.
		int LRC_Check = 0;
		// 计算LRC校验
		for (int i = 1; i < mBuffer.length - 2; i++)
		{
			LRC_Check ^= mBuffer[i];
		}
		// 校验码
		mBuffer[idx + data.length] = (byte) LRC_Check;

		mBuffer[idx + data.length + 1] = (byte) ETX_VAL;
		return mBuffer;
	}
}
