/*
 * Provides an edit text that reports text and focus changes to one SearchListener and tracks focus
 * in two flags. The clear icon is read from the styled attribute at index 0, with a default
 * drawable as fallback, and is sized square to a shared dimension. updateClearIcon puts it at the
 * right end while there is text and focus. The view registers itself as its own focus listener, so
 * a later setOnFocusChangeListener call would replace it and stop the flag and listener updates.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.weldevia.android.R;

public class CustomEditText extends AppCompatEditText implements View.OnFocusChangeListener {
    private final float clearIconScale = 1.5f;
    private Drawable clearIcon;
    private SearchListener searchListener;
    private static final int DEFAULT_CLEAR_ICON = R.drawable.browser_close;
    private boolean focused = false;
    private boolean canClick;
    private boolean unfocused;

    public interface SearchListener {
        void onSearchTextChanged(String text);

        void onFocusChanged(boolean gainFocus);
    }

    public CustomEditText(Context context) {
        super(context);
        initClearIcon(context, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon(context, attrs);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both flags read false until the first focus or text change. After that, unfocused always
        // equals !focused, because the text watcher also sets it from focused.
        focused = hasFocus;
        unfocused = !hasFocus;
        if (null != searchListener) {
            searchListener.onFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void updateClearIcon() {
        Drawable[] drawables = this.getCompoundDrawables();

        // The clear icon is shown with 10 px padding only while the field has both text and focus;
        // when the text is empty, the drawables are left as they are.
        if (length() > 0 && focused) {
            setCompoundDrawablePadding(10);
            setCompoundDrawables(drawables[0], drawables[1], clearIcon, drawables[3]);
        } else if (length() > 0) {
            setCompoundDrawables(drawables[0], drawables[1], drawables[0], drawables[3]);
        }
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setSearchInterface(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public boolean isUnfocused() {
        return unfocused;
    }

    public boolean isInputFocused() {
        return focused;
    }

    private void initClearIcon(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        int resId = ta.getResourceId(0, DEFAULT_CLEAR_ICON);
        clearIcon = getResources().getDrawable(resId);
        // The bounds must be set here because setCompoundDrawables uses the drawable's existing
        // bounds rather than its intrinsic size.
        clearIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.icon_width_height),
                getResources().getDimensionPixelSize(R.dimen.icon_width_height));
        ta.recycle();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit recomputes unfocused from focused and sends the full current text to
                // the listener, if one is set.
                unfocused = !focused;
                if (null != searchListener) {
                    searchListener.onSearchTextChanged(editable.toString());
                }
            }
        });
        setOnFocusChangeListener(this);
    }
}
