/*
 * A fluent builder collects the title, text, update label and listener, and build() puts them into
 * dialog_update_layout, wires both buttons and sizes the window. The one cancelable flag both
 * hides the cancel button and decides whether an update tap closes the dialog, while the caller's
 * listener runs on every update tap.
 */
package com.pelrorex.tryfits.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

/**
 * Offers a new version: its title, what changed and an update button. A forced update (not
 * cancelable) has no cancel button and stays open when the update button is tapped.
 */
public class UpdateDialog extends Dialog {

    /**
     * Private, so only the builder creates it; the title feature is dropped here because it must
     * be requested before build() sets the content view.
     */
    private UpdateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class UpdateDialogBuilder {
        private final Context context;
        private String title;
        private String content;
        private String updateText;
        private View.OnClickListener updateListener;
        /**
         * Defaults to true, so a builder left alone gives a dismissible dialog with both buttons.
         */
        private boolean cancelable = true;

        public UpdateDialogBuilder(Context context) {
            this.context = context;
        }

        public UpdateDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public UpdateDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * A null text keeps the default label.
         */
        public UpdateDialogBuilder setUpdateButton(String text, View.OnClickListener listener) {
            this.updateText = text;
            this.updateListener = listener;
            return this;
        }

        public UpdateDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call makes a new dialog from the current values; the click listeners read
         * cancelable and updateListener from the builder when tapped, so setters called after
         * build() change what the taps do.
         */
        public UpdateDialog build() {
            final UpdateDialog dialog = new UpdateDialog(context);
            dialog.setContentView(R.layout.dialog_update_layout);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.update_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.update_content)).setText(content);
            TextView updateButton = (TextView) dialog.findViewById(R.id.update_button);
            // TextUtils.isEmpty is true for an empty string as well as null, so "" also keeps the
            // layout's own label.
            if (!TextUtils.isEmpty(updateText)) {
                updateButton.setText(updateText);
            }
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the caller's listener runs; when not cancelable it
                    // stays up and the listener still runs.
                    if (cancelable) {
                        dialog.dismiss();
                    }
                    if (updateListener != null) {
                        updateListener.onClick(v);
                    }
                }
            });
            View cancelButton = dialog.findViewById(R.id.update_cancel);
            cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // 80 percent of the screen width, e.g. 864 px on a 1080 px wide display, with the
                // height following the content.
                window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
