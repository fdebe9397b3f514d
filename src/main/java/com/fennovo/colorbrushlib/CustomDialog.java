/*
 * Builds a two-button dialog from the dialog_custom layout, with an optional callback for the
 * confirm button. The buttons get their listeners in onCreate, which runs when the dialog is first
 * shown. The listener can be set before or after that, because the confirm click reads the field
 * only when it happens.
 */
package com.fennovo.colorbrushlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Asks whether to give up the current edit: confirm calls onConfirm and closes, cancel only
 * closes.
 */
public class CustomDialog extends Dialog {
    /**
     * Null until a caller sets it; when it is null, confirm only closes the dialog.
     */
    private OnConfirmClickListener onConfirmClickListener;

    public CustomDialog(Context context) {
        super(context);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm behaves like cancel.
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirm();
                }
                // Dismissal comes after onConfirm, so the callback runs while the dialog is still
                // showing.
                dismiss();
            }
        });
    }

    public interface OnConfirmClickListener {
        void onConfirm();
    }
}
