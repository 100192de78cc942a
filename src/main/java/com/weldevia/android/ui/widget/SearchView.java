/*
 * Search box compound view that inflates an edit field and a delete icon, binds them through
 * ViewInjector, and forwards focus, text watchers and the delete click listener to those children.
 * Callers read the trimmed input through getInputText, or take the EditText itself for further
 * setup.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldevia.android.R;
import com.weldevia.android.util.inject.InjectView;
import com.weldevia.android.util.inject.ViewInjector;

public class SearchView extends RelativeLayout {
    @InjectView(R.id.input_edit)
    private EditText inputEdit;
    @InjectView(R.id.delete)
    private ImageView deleteIcon;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.search_layout, this, true);
        ViewInjector.inject(this);
    }

    public void requestInputFocus() {
        inputEdit.requestFocus();
    }

    public EditText getInputEditView() {
        return inputEdit;
    }

    /**
     * Leading and trailing whitespace is removed, so input made only of spaces returns an empty
     * string.
     */
    public String getInputText() {
        return inputEdit.getEditableText().toString().trim();
    }

    /**
     * Watchers accumulate: each call adds one more listener instead of replacing the earlier ones.
     */
    public void addTextWatcher(TextWatcher textWatcher) {
        inputEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Only the click listener is attached here. Clearing the text is up to the listener, which can
     * call clearInput.
     */
    public void setDeleteListener(View.OnClickListener listener) {
        deleteIcon.setOnClickListener(listener);
    }

    /**
     * Setting empty text also notifies every TextWatcher added through addTextWatcher.
     */
    public void clearInput() {
        inputEdit.setText("");
    }
}
