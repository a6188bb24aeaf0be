/*
 * Builds a bottom menu whose message and rows are set through chained setMessage and setItems
 * calls. Each row captures its own text and index, closes the dialog on tap and then reports to
 * the listener; the cancel row only closes.
 */
package com.lormevio.sports.fitness.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

import java.util.Arrays;
import java.util.List;

/**
 * A menu sliding up from the bottom: an optional message, one row per item and a cancel row.
 * Tapping an item closes the menu and reports the item's text and index.
 */
public class ActionSheetDialog extends Dialog {

    private final TextView messageView;
    private final LinearLayout itemsLayout;

    public ActionSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Rows are added later to the action_sheet_items container.
        setContentView(R.layout.dialog_action_sheet_layout);
        messageView = (TextView) findViewById(R.id.action_sheet_message);
        itemsLayout = (LinearLayout) findViewById(R.id.action_sheet_items);
        findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Pins the dialog to the bottom edge at full screen width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public ActionSheetDialog setMessage(String message) {
        messageView.setText(message);
        // A null or empty message hides the message row altogether.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setItems(ActionSheetListener listener, CharSequence... items) {
        // Wraps the varargs in a list and uses the list version below.
        return setItems(listener, Arrays.asList(items));
    }

    /**
     * Replaces the rows shown before, so one dialog can serve several menus.
     */
    public ActionSheetDialog setItems(final ActionSheetListener listener, List<? extends CharSequence> items) {
        itemsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.size(); i++) {
            // Copies taken for each row, so every click reports its own text and position.
            final int index = i;
            final CharSequence item = items.get(i);
            TextView itemView = (TextView) inflater.inflate(R.layout.item_action_sheet, itemsLayout, false);
            itemView.setText(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; a null listener makes the
                    // row only close the menu.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(item, index);
                    }
                }
            });
            itemsLayout.addView(itemView);
        }
        return this;
    }

    public interface ActionSheetListener {
        void onItemClick(CharSequence item, int index);
    }
}
