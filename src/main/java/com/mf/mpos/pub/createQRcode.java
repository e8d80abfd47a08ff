/*
 * Builds a monochrome QR bitmap packed one bit per module, either through a native encoder or
 * through ZXing, and returns it with its width in a QrData. Each row takes (width + 7) / 8 bytes,
 * filled from the most significant bit, so the buffer can be read row by row.
 */
package com.mf.mpos.pub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mf.audio.decode.NativeAudioDecode;
import com.mf.mpos.util.Misc;

import java.util.Hashtable;

public class createQRcode {

	/**
	 * width is the count of pixels per row and per column; buffer stays null when generation
	 * fails.
	 */
	public static class QrData {
		public int width;
		public byte[] buffer;
	}

	public static QrData createQRcodejni(String str) {
		QrData data = new QrData();
		byte[] buffer = new byte[4096];
		data.width = NativeAudioDecode.genqrcode(str.getBytes(), str.getBytes().length, 1, 0, 
				0, buffer);
		// A native width from 1 to 31 triggers a second call, with the third argument changed from
		// 1 to 2, into a fresh buffer; a width of 0 or less leaves buffer null.
		if (data.width > 0 && data.width < 0x20)	{
			buffer = new byte[4096];
			data.width = NativeAudioDecode.genqrcode(str.getBytes(), str.getBytes().length, 2, 0, 
					0, buffer);
		}
		if (data.width > 0)	{
			// Keeps only the bytes the packed square needs: width 33 gives 5 bytes per row times
			// 33 rows, 165 bytes.
			int size = ((data.width + 7) / 8) * data.width;
			data.buffer = Misc.getByteArray(buffer, 0, size);
		}
		return data;
	}

	public static QrData createQR(String data) {
		QrData qr_data = new QrData();
		try {
			// Null or empty input returns null; a WriterException instead returns a QrData with
			// width 0 and no buffer.
			if (data == null || "".equals(data) || data.length() < 1) {
				return null;
			}

			Hashtable<EncodeHintType, Object> hsh = new Hashtable<EncodeHintType,Object>();
			hsh.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			hsh.put(EncodeHintType.MARGIN, 0);
			BitMatrix bitMatrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 64, 64, hsh);
			int[] rec = bitMatrix.getEnclosingRectangle();

			int resWidth = rec[2];
			int resHeight = rec[3];
			int endX = rec[0] + rec[2];
			int endY = rec[1] + rec[3];

			int offsize = (((resWidth + 7) / 8) * resHeight);
			byte[] pRawData = new byte[offsize];
			// Rows start as all ones and each dark module clears its bit, so dark is 0 and light
			// is 1.
			Misc.memset(pRawData,0xff,offsize);

			int offset = 0;
			for (int y = rec[1]; y < endY; y++) {
				int bitoff = 1;
				for (int x = rec[0]; x < endX; x++) {
					if (bitoff > 8)	{
						offset++;
						bitoff = 1;
					}
					if (bitMatrix.get(x, y)) {
						// bitoff runs 1 to 8, giving masks 0x80 down to 0x01; offset steps once
						// more after each row, so width 21 uses 3 bytes per row with the last 3
						// bits left at 1.
						pRawData[offset] ^= 1<<(8-bitoff);
					}
					bitoff++;
				}
				offset++;
			}
			qr_data.buffer = pRawData;
			qr_data.width = resWidth;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return qr_data;
	}
}
