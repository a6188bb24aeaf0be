/*
 * Wraps ConfirmDialog.Builder for two kinds of prompt: a titled two-button confirm and a
 * single-button message. Each call builds the dialog and shows it at once, and returns nothing, so
 * callers cannot keep or dismiss it.
 */
package com.lormevio.sports.fitness.helper;

import android.content.Context;
import android.view.View;

import com.lormevio.sports.fitness.widget.dialog.ConfirmDialog;

/**
 * Shows the common prompts. Any listener may be null: its button then only closes the dialog.
 */
public class DialogUtils {

    /**
     * Two buttons: the left one (usually cancel) and the right one (usually confirm).
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         String leftText, View.OnClickListener leftListener,
                                         String rightText, View.OnClickListener rightListener) {
        // Left maps to the builder's negative button and right to its positive button; both
        // listeners are passed on as given, null included.
        new ConfirmDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(leftText, leftListener)
                .setPositiveButton(rightText, rightListener)
                .build()
                .show();
    }

    public static void showSingleButtonDialog(Context context, String message, String buttonText,
                                              final View.OnClickListener listener) {
        new ConfirmDialog.Builder(context)
                .setMessage(message)
                .setSingleButtonText(buttonText)
                .setOnSingleButtonClickListener(new ConfirmDialog.OnSingleButtonClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                })
                .buildSingleButton()
                .show();
    }
}
