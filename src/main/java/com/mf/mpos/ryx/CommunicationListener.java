package com.mf.mpos.ryx;

/** What CommandController tells its caller, on the calling thread. */
public interface CommunicationListener {
    void OnDevicePresent();

    void onDeviceUnPresent();

    void OnGetKsn(String ksn);

    void OnIcinsert();

    void OnWaitingcard();

    void onError(int code, String msg);

    void onCancleStatEmvSwiper();

    void OnTimeout();

    void OnReadCard(CommandReturn cardInfo);

    void OnGetCardNoExpiryDate(String cardNo, String expiryDate);
}
