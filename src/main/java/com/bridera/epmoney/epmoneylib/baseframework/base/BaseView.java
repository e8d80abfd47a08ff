package com.bridera.epmoney.epmoneylib.baseframework.base;

import androidx.appcompat.app.AppCompatActivity;

/** What every SDK screen offers its presenter (Java, so that Kotlin callers may also read it as viewActivity). */
public interface BaseView {
    AppCompatActivity getViewActivity();

    void showProgress();

    void hideProgress();

    void showError(String message);

    void showToast(String message);

    void showSnackBar(String message);

    void onNetworkStateChange(boolean isConnect);
}
