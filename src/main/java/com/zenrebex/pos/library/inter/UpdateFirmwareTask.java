/*
 * Loads a firmware file, skips a 45056-byte header and sends the rest to the device in 400-byte
 * blocks, followed by any shorter tail block and then a SHA-256 digest of the sent bytes. Each
 * device reply is checked under key "0000": "0001" sends 1072, "0002" sends 1075, and any other
 * value continues. File problems send 1070. isTransfering is true for the whole run and is cleared
 * before each return. Progress goes through dealUpdateFirmwareProgress, and success is posted to
 * the handler.
 */
package com.zenrebex.pos.library.inter;

import app.pos.charutil.CharUtils;
import app.pos.charutil.HashUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class UpdateFirmwareTask implements java.lang.Runnable {
    public final CAFSwipeController controller;
    public final String filePath;

    public UpdateFirmwareTask(CAFSwipeController controller, String filePath) {
        this.controller = controller;
        this.filePath = filePath;
    }

    public void run() {
        // Used only for the total-duration log line at the end.
        long start_time = System.currentTimeMillis();
        this.controller.isTransfering = true;
        int skipCount = 45056;
        int block = 400;
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(this.filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.controller.mHandler.sendEmptyMessage(1070);
            this.controller.isTransfering = false;
            return;
        }
        byte[] data;
        int fileSize;
        try {
            // The count from available() stands in for the file length, and the body buffer is
            // that count minus the header.
            int file_available = fileInputStream.available();
            // The firmware image starts after a fixed-size header that is not sent to the device.
            long skip = fileInputStream.skip((long) skipCount);
            // A file too short to skip the full header is reported as a file error.
            if (skip != ((long) skipCount)) {
                this.controller.mHandler.sendEmptyMessage(1070);
                this.controller.isTransfering = false;
                return;
            }
            data = new byte[(file_available - skipCount)];
            fileSize = fileInputStream.read(data);
            // Any short read counts as a file error, because the whole body must be in memory
            // before sending starts.
            if (((long) fileSize) != file_available - skip) {
                this.controller.mHandler.sendEmptyMessage(1070);
                this.controller.isTransfering = false;
                return;
            }
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            this.controller.mHandler.sendEmptyMessage(1070);
            this.controller.isTransfering = false;
            return;
        } finally {
            // The finally block closes the stream on every path, including the early returns.
            // Closing a FileInputStream a second time has no effect.
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With a 1000-byte body this gives cycle 2 full blocks of 400 and a tail of 200 bytes.
        int cycle = fileSize / block;
        int last = fileSize % block;
        CharUtils.logDebug("CAFSwipeController", "updateFirmware block = " + block);
        CharUtils.logDebug("CAFSwipeController", "updateFirmware fileSize = " + fileSize);
        CharUtils.logDebug("CAFSwipeController", "updateFirmware cycle = " + cycle);
        CharUtils.logDebug("CAFSwipeController", "updateFirmware last = " + last);
        // The total size is announced before any block is sent. A reply other than "0001" or
        // "0002", including null, lets the upload go on.
        String code = this.controller.mBlueManager.updateFirmwareStart(fileSize).get("0000");
        if ("0001".equals(code)) {
            this.controller.mHandler.sendEmptyMessage(1072);
            this.controller.isTransfering = false;
            return;
        } else if ("0002".equals(code)) {
            this.controller.mHandler.sendEmptyMessage(1075);
            this.controller.isTransfering = false;
            return;
        }
        // This buffer is reused and overwritten for each full block.
        byte[] r_data = new byte[block];
        int i = 0;
        while (i < cycle) {
            CharUtils.logDebug("CAFSwipeController", "updateFirmware cycle_block i = " + i);
            int offset = i * block;
            CharUtils.logDebug("CAFSwipeController", "updateFirmware cycle_block offset = " + offset);
            System.arraycopy(data, offset, r_data, 0, block);
            boolean needResponse = true;
            CharUtils.logDebug("CAFSwipeController", "updateFirmware needResponse = " + needResponse);
            long startupdatefirmware_response_time = System.currentTimeMillis();
            Map<String, String> map = this.controller.mBlueManager.updateFirmwareDown(needResponse, offset, r_data);
            // The response time goes into a static field, so it is shared by all controller
            // instances.
            CAFSwipeController.updatefirmware_response_time = System.currentTimeMillis() - startupdatefirmware_response_time;
            CharUtils.logDebug("CAFSwipeController", "updateFirmware (updatefirmware_response_time) = " + CAFSwipeController.updatefirmware_response_time);
            String lastcome = map.get("0000");
            if ("0001".equals(lastcome)) {
                this.controller.mHandler.sendEmptyMessage(1072);
                this.controller.isTransfering = false;
                return;
            } else if ("0002".equals(lastcome)) {
                this.controller.mHandler.sendEmptyMessage(1075);
                this.controller.isTransfering = false;
                return;
            }
            StringBuilder append = new StringBuilder().append("level version 2 :");
            CharUtils.logDebug("CAFSwipeController", append.append(CharUtils.divideToFloat((double) (offset + last), (double) (fileSize + 256), 2)).toString());
            // Progress is offset divided by fileSize + 256, so it is reported before the block's
            // bytes are counted. For a 1000-byte body the second block reports 400/1256, about
            // 0.32.
            this.controller.dealUpdateFirmwareProgress(CharUtils.divideToFloat((double) offset, (double) (fileSize + 256), 2));
            i++;
        }
        // After the loop i equals cycle, so the tail starts at cycle * 400, and it is sent only
        // when the size is not a multiple of 400.
        if (last > 0) {
            CharUtils.logDebug("CAFSwipeController", "updateFirmware last_block offset = " + ((i * block) + last));
            byte[] last_data = new byte[last];
            System.arraycopy(data, block * i, last_data, 0, last);
            String lastcome = this.controller.mBlueManager.updateFirmwareDown(true, block * i, last_data).get("0000");
            if ("0001".equals(lastcome)) {
                this.controller.mHandler.sendEmptyMessage(1072);
                this.controller.isTransfering = false;
                return;
            } else if ("0002".equals(lastcome)) {
                this.controller.mHandler.sendEmptyMessage(1075);
                this.controller.isTransfering = false;
                return;
            }
        }
        StringBuilder append2 = new StringBuilder().append("level version 2 :");
        // sent always equals fileSize. Because total adds 256, the final ratio stays below 1; for
        // example 1000/1256 is about 0.80.
        double sent = (i * block) + last;
        double total = (double) (fileSize + 256);
        CharUtils.logDebug("CAFSwipeController", append2.append(CharUtils.divideToFloat(sent, total, 2)).toString());
        // The digest covers only the body sent to the device, not the skipped header.
        byte[] hash_256 = HashUtils.digest(data, "SHA-256");
        String hashcome = this.controller.mBlueManager.updateFirmwareHash(hash_256).get("0000");
        if ("0001".equals(hashcome)) {
            this.controller.mHandler.sendEmptyMessage(1072);
            this.controller.isTransfering = false;
            return;
        } else if ("0002".equals(hashcome)) {
            this.controller.mHandler.sendEmptyMessage(1075);
            this.controller.isTransfering = false;
            return;
        }
        CharUtils.logDebug("CAFSwipeController", "level version 3 :" + CharUtils.divideToFloat(sent, total, 2));
        this.controller.dealUpdateFirmwareProgress(CharUtils.divideToFloat(sent, total, 2));
        long end_time = System.currentTimeMillis();
        CharUtils.logDebug("CAFSwipeController", "升级总时长为:" + ((end_time - start_time) / 1000) + "S");
        // The success callback is posted before isTransfering is cleared.
        this.controller.mHandler.post(new UpdateFirmwareSuccessTask(this));
        this.controller.isTransfering = false;
    }
}
