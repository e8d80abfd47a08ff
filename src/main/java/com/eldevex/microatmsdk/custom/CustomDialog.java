/*
 * Shows a titleless message dialog in the SDK's style, with the message and a close flag fixed at
 * construction and applied in onCreate once the view exists. Its single OK button dismisses the
 * dialog and, when the flag is true, also finishes the owning activity.
 */
package com.eldevex.microatmsdk.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eldevex.microatmsdk.R;

public class CustomDialog extends Dialog {
    Activity activity;

    private String msg;
    private boolean close;

    private TextView messageTv;
    private Button okBtn;

    public CustomDialog(Activity activity, String msg, boolean close) {
        super(activity, R.style.CustomAlertDialog);
        this.activity = activity;
        this.msg = msg;
        this.close = close;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eldevex_custom_dialog);
        messageTv = findViewById(R.id.tv_message_eldevex);
        messageTv.setText(msg);
        okBtn = findViewById(R.id.btn_ok_eldevex);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(close)
                    activity.finish();
            }
        });
    }

}
