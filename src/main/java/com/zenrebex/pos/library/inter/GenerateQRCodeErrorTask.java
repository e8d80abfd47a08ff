/*
 * UpdateFirmwareTask… correction: GenerateQRCodeTask posts this when the reply lacks key "0000",
 * and it reports AF_ERROR_CODE_GENERATE_QR_CODE through onError on the handler's thread.
 */
package com.zenrebex.pos.library.inter;

public class GenerateQRCodeErrorTask implements java.lang.Runnable {
    public final GenerateQRCodeTask qrCodeTask;

    public GenerateQRCodeErrorTask(GenerateQRCodeTask qrCodeTask) {
        this.qrCodeTask = qrCodeTask;
    }

    public void run() {
        this.qrCodeTask.controller.mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_GENERATE_QR_CODE);
    }
}
