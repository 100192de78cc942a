/*
 * Compound view that inflates a layout holding a progress bar and a label, binds both through
 * ViewInjector, and starts at 0 on a scale of 100. setProgress moves the bar, makes the label
 * visible if it is not already, and sets the label to a fixed string resource. The label text
 * therefore does not follow the number.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.weldevia.android.R;
import com.weldevia.android.util.inject.InjectView;
import com.weldevia.android.util.inject.ViewInjector;

public class ProgressBarLabel extends LinearLayout {

    @InjectView(R.id.bar_progress)
    ProgressBar progressBar;
    @InjectView(R.id.text_progress)
    TextView progressText;

    /**
     * This is the bar maximum, applied once in initView. Progress values are read against it, so
     * 50 shows the bar half full.
     */
    private int maxProgress = 100;

    public ProgressBarLabel(Context context) {
        this(context, null);
    }

    public ProgressBarLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.progress_bar_label_layout, this, true);
        ViewInjector.inject(this);
        progressBar.setMax(maxProgress);
        // Going through setProgress here also makes the label visible from construction onward.
        setProgress(0);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (progressText.getVisibility() != View.VISIBLE) {
            progressText.setVisibility(View.VISIBLE);
        }
        progressText.setText(getResources().getString(R.string.load_gms));
    }

}
