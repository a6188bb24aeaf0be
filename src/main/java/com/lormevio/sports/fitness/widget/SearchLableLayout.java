/*
 * Extends LineBreakLayout and rebuilds its children on every change: one chip per entry in the
 * inherited lables list, with the single input field appended last. The field is created once,
 * lazily, and re-added after each rebuild. Its text watcher forwards the trimmed text to the
 * AutoSearchListener, and its editor action adds the typed text as a tag. Tapping a chip removes
 * that tag and rebuilds.
 */
package com.lormevio.sports.fitness.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lormevio.sports.fitness.R;

/**
 * The tag editor: the chosen tags as chips (a tap removes one) and a field for a new tag. Each
 * change of the field is handed to the AutoSearchListener; the keyboard's done key adds the typed
 * tag.
 */
public class SearchLableLayout extends LineBreakLayout {

    private EditText inputEdit;
    private AutoSearchListener autoSearchListener;

    public SearchLableLayout(Context context) {
        this(context, null);
    }

    public SearchLableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(null);
        // setClickable(false) comes after setOnClickListener, which marks a view clickable, so the
        // layout ends up not clickable.
        setClickable(false);
    }

    public void setAutoSearchListener(AutoSearchListener autoSearchListener) {
        this.autoSearchListener = autoSearchListener;
    }

    /**
     * Adds the tag and empties the field (which searches for "", clearing the suggestions).
     */
    public void addLable(String lable) {
        // The tag goes to the inherited addLableOnly, then showLables rebuilds the chips from
        // lables.
        addLableOnly(lable);
        showLables();
    }

    @Override
    protected void showLables() {
        // All children, the field included, are removed and re-added, so chip order follows lables
        // and the field stays last.
        removeAllViews();
        for (final String lable : lables) {
            TextView chip = createChip(lable + " ×", R.drawable.articles_lable_bg);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop variable is captured as final, so each chip's listener removes its
                    // own tag; the rebuild that follows also empties the field.
                    lables.remove(lable);
                    showLables();
                }
            });
            addView(chip);
        }
        addView(getInputEdit());
        // Setting the text fires the text watcher, so the listener receives an empty keyword after
        // each rebuild.
        inputEdit.setText("");
        inputEdit.requestFocus();
    }

    private EditText getInputEdit() {
        if (inputEdit == null) {
            inputEdit = new EditText(getContext());
            inputEdit.setId(R.id.lable_input_edit);
            inputEdit.setHint(R.string.articles_lable_hint);
            inputEdit.setSingleLine(true);
            inputEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            inputEdit.setMinWidth(getResources().getDimensionPixelSize(R.dimen.articles_lable_input_width));
            inputEdit.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (autoSearchListener != null) {
                        // Every edit, including the clearing in showLables, reaches the listener
                        // trimmed, so a field holding only spaces searches for the empty string.
                        autoSearchListener.onSearch(s.toString().trim());
                    }
                }
            });
            inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Any editor action, not only done, adds the field's text as typed. Returning
                    // true keeps the keyboard from handling the action further.
                    addLable(v.getText().toString());
                    return true;
                }
            });
        } else if (inputEdit.getParent() != null) {
            // A view can have only one parent, and addView throws otherwise, so a field still
            // attached is detached before it is returned.
            removeView(inputEdit);
        }
        return inputEdit;
    }

    public interface AutoSearchListener {
        void onSearch(String keyword);
    }
}
