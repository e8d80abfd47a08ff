package com.bridera.epmoney.epmoneylib.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads the Aadhaar number from the QR code printed on an Aadhaar letter or card: takes a photo with the camera app,
 * decodes the QR code in it and returns the uid attribute of its PrintLetterBarcodeData as "uid".
 */
class QRCodeScanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val photo = data?.extras?.get("data") as Bitmap?
        val uid = if (resultCode == Activity.RESULT_OK && photo != null) uidOf(photo) else null
        if (uid != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("uid", uid))
        } else {
            if (photo != null) Toast.makeText(this, "No Aadhaar QR code found", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    private fun uidOf(photo: Bitmap): String? {
        val pixels = IntArray(photo.width * photo.height)
        photo.getPixels(pixels, 0, photo.width, 0, 0, photo.width, photo.height)
        val text = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(photo.width, photo.height, pixels)))).text
        } catch (e: Exception) {
            return null
        }
        return Regex("<PrintLetterBarcodeData[^>]*\\suid=\"([0-9]{12})\"").find(text)?.groupValues?.get(1)
    }
}
