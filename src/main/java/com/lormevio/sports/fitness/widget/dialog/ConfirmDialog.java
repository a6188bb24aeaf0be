/*
 * A Builder collects texts, listeners, an optional content view and size ratios; build or
 * buildSingleButton then inflates a layout, wires the buttons and sizes the window in setUp. The
 * private constructor means dialogs come only from the Builder. Each wired button dismisses before
 * calling its listener, so a listener that opens another dialog runs after this one is gone.
 * Window width is a share of the screen width, and height is either a share of that width or the
 * content's own.
 */
package com.lormevio.sports.fitness.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

/**
 * A centred dialog: a title, a message and two buttons, or one button, or a view the caller
 * brings. A button closes the dialog, then runs its listener, if any.
 */
public class ConfirmDialog extends Dialog {

    private ConfirmDialog(Context context) {
        super(context);
        // Requested here because the window feature has to be set before setUp adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public interface OnSingleButtonClickListener {
        void onClick(View view);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;
        private String singleButtonText;
        private OnSingleButtonClickListener singleButtonListener;
        private View contentView;
        /**
         * 0.8 of the screen width unless setWidthScale changes it.
         */
        private float widthScale = 0.8f;
        /** Height as a share of the width; 0 leaves the height to the content. */
        private float heightScale;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setSingleButtonText(String text) {
            this.singleButtonText = text;
            return this;
        }

        public Builder setOnSingleButtonClickListener(OnSingleButtonClickListener listener) {
            this.singleButtonListener = listener;
            return this;
        }

        /**
         * The dialog shows this view instead of the title, message and buttons.
         */
        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setWidthScale(float widthScale) {
            this.widthScale = widthScale;
            return this;
        }

        public Builder setHeightScale(float heightScale) {
            this.heightScale = heightScale;
            return this;
        }

        /**
         * Two buttons, negative on the left and positive on the right, or the content view.
         */
        public ConfirmDialog build() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            // A content view skips the text layout entirely: title, message, button texts and
            // listeners go unused, and the caller's view gets no listeners from here.
            if (contentView != null) {
                return setUp(dialog, contentView);
            }
            View view = inflateText(R.layout.dialog_confirm_layout);
            // Both buttons go through bindButton, so each dismisses and then calls its own
            // listener.
            bindButton(dialog, (TextView) view.findViewById(R.id.dialog_negative_button), negativeText, negativeListener);
            bindButton(dialog, (TextView) view.findViewById(R.id.dialog_positive_button), positiveText, positiveListener);
            return setUp(dialog, view);
        }

        public ConfirmDialog buildSingleButton() {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            // This path ignores any content view and the two-button texts and listeners, and uses
            // only the single-button text and listener.
            View view = inflateText(R.layout.dialog_confirm_single_layout);
            TextView button = (TextView) view.findViewById(R.id.dialog_single_button);
            // An empty or null text keeps the layout's own button label.
            if (!TextUtils.isEmpty(singleButtonText)) {
                button.setText(singleButtonText);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (singleButtonListener != null) {
                        singleButtonListener.onClick(v);
                    }
                }
            });
            return setUp(dialog, view);
        }

        private View inflateText(int layoutId) {
            // Inflated without a parent; the dialog window becomes its parent in setUp.
            View view = LayoutInflater.from(context).inflate(layoutId, null, false);
            TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
            titleView.setText(title);
            // An empty title is set to GONE so its space collapses; the message is set even when
            // null.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
            return view;
        }

        private void bindButton(final Dialog dialog, TextView button, String text, final View.OnClickListener listener) {
            if (!TextUtils.isEmpty(text)) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then calls the listener; with a null listener the button
                    // only closes.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }

        private ConfirmDialog setUp(ConfirmDialog dialog, View view) {
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            // When there is no window the dialog keeps its default size and background.
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // At a 1080 px screen width and the default 0.8 this is 864 px; heightScale 0.5
                // then gives 432 px, and 0 leaves the height to the content.
                int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
                int height = heightScale > 0 ? (int) (width * heightScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setLayout(width, height);
            }
            return dialog;
        }
    }
}
