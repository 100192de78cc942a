/*
 * Shows a placeholder that either spins a loading icon or shows an error or empty message with a
 * tips line, and hides itself once content is ready. setState stores the state, message and tips.
 * LOADING and HINDDEN apply at once, while the three error states are applied 100 ms later through
 * a Handler. The delayed runnable first checks that the state has not changed, so a quick switch
 * back to LOADING wins. Taps reach the error listener only in error states, and colours follow
 * SkinManager's theme.
 */
package com.weldevia.android.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevia.android.R;
import com.weldevia.android.skin.SkinManager;

public class HintView extends LinearLayout implements View.OnClickListener {
    /**
     * Delay in milliseconds that the post* methods wait before applying an error or no-data
     * layout.
     */
    private final int retryDelay = 100;

    Context context;

    int loadingImageRes;

    int errorImageRes;

    private TextView errorMessageView = null;

    private TextView errorTipsView = null;//error tips

    private ImageView errorIconView = null;

    private String errorMessage = "";

    private String errorTips = "";

    private View.OnClickListener errorListener;

    private TextView explanationView = null;

    /**
     * Starts as LOADING to match the spin that initView begins; the delayed runnables compare
     * against it to drop stale posts.
     */
    private ViewState state = ViewState.LOADING;

    /**
     * Remembers whether the explanation text is non-empty, because setState hides the explanation
     * view on every call and only showDataError shows it again.
     */
    private boolean explanationVisible = false;

    public enum ViewState {LOADING, NETWORK_ERROR, HINDDEN, DATA_ERROR, NO_DATA}

    public HintView(Context context) {
        super(context);
        this.context = context;
        // Theme-based defaults; setLoadingImage and setErrorImageResourceId replace them, but only
        // the next state change uses the new ids.
        loadingImageRes = SkinManager.getInstance().isBlackTheme() ? R.drawable.ic_loading_black : R.drawable.ic_loading;//default
        errorImageRes = SkinManager.getInstance().isBlackTheme() ? R.drawable.error_black : R.drawable.error;//default
        initView();
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadingImageRes = SkinManager.getInstance().isBlackTheme() ? R.drawable.ic_loading_black : R.drawable.ic_loading;//default
        errorImageRes = SkinManager.getInstance().isBlackTheme() ? R.drawable.error_black : R.drawable.error;//default
        initView();
    }

    public TextView getErrorTextView() {
        return errorMessageView;
    }

    /**
     * The whole view is its own click listener (set in initView), so while LOADING or HINDDEN a
     * tap anywhere does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (state) {
            case NETWORK_ERROR:
            case DATA_ERROR:
            case NO_DATA:
                if (null != errorListener)
                    errorListener.onClick(v);
                break;
        }
    }

    //设置背景色
    public void setErrorBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setErrorImageResourceId(int Id) {
        this.errorImageRes = Id;
    }

    public void setErrorListener(View.OnClickListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setErrorMessage(int resId) {
        errorMessageView.setText(resId);
    }

    public void setErrorMsgColor(int color) {
        errorMessageView.setTextColor(color);
    }

    public void setErrorTipsMsg(int resId) {
        errorTipsView.setText(resId);
    }

    /**
     * Null or empty text hides the view; a later setState hides it again, and only a DATA_ERROR
     * layout brings it back.
     */
    public void setExplanation(String explanation) {
        explanationVisible = !TextUtils.isEmpty(explanation);
        explanationView.setVisibility(explanationVisible ? View.VISIBLE : View.GONE);
        explanationView.setText(explanation);
    }

    public void setExplanationListener(View.OnClickListener l) {
        explanationView.setOnClickListener(l);
    }

    public void setLoadingImage(int imageResId) {
        loadingImageRes = imageResId;
    }

    /**
     * The views must be looked up before applyTheme colours them and before startLoadingAnimation
     * sets the icon, or those calls would hit null fields.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.err_page, this, true);
        errorMessageView = (TextView) findViewById(R.id.errorMessage);
        errorTipsView = (TextView) findViewById(R.id.errorTips);
        errorIconView = (ImageView) findViewById(R.id.iv_hint_icon);
        explanationView = (TextView) findViewById(R.id.detailed_explanation);
        applyTheme();
        setOnClickListener(this);
        startLoadingAnimation(loadingImageRes);
    }


    /**
     * Null tips hide the tips line, and empty tips show the re_load string. Example:
     * setState(DATA_ERROR, "", null) shows network_loading_error and no tips.
     */
    private void showDataError() {
        stopIconAnimation();
        setVisibility(VISIBLE);
        postInvalidate();

        if (explanationVisible)
            explanationView.setVisibility(VISIBLE);
        getErrorTipsTextView().setVisibility(VISIBLE);

        // Set as background, the same property the spinner used, so this replaces the loading icon
        // in place.
        getErrorImageView().setBackgroundResource(errorImageRes);//icon
        errorMessageView.setVisibility(VISIBLE);

        if (!TextUtils.isEmpty(errorMessage)) {
            setErrorMessage(errorMessage);
        } else {
            setErrorMessage(R.string.network_loading_error);
        }
        if (errorTips == null) {//don't show
            getErrorTipsTextView().setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(errorTips)) {
                setErrorTipsMsg(errorTips);
            } else {
                setErrorTipsMsg(R.string.re_load);
            }
        }
    }

    /**
     * Recolours only the background and the two text views; icon resources chosen earlier are left
     * as they are.
     */
    public void applyTheme() {
        boolean isBlackTheme = SkinManager.getInstance().isBlackTheme();
        setBackgroundResource(isBlackTheme ? R.color.color_bg_white_black : R.color.color_bg_white);
        errorMessageView.setTextColor(context.getResources().getColor(isBlackTheme ? R.color.color_loading_text_black : R.color.color_loading_text));
        errorTipsView.setTextColor(context.getResources().getColor(isBlackTheme ? R.color.color_loading_text_black : R.color.color_loading_text));
    }

    public void setErrorMessage(String str) {
        errorMessageView.setText(str);
    }

    public void setErrorTipsMsg(String str) {
        errorTipsView.setText(str);
    }

    //loading 动画
    private void startLoadingAnimation(int id) {
        getErrorImageView().setBackgroundResource(id);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        getErrorImageView().startAnimation(rotateAnimation);
    }

    //停止动画
    private void stopIconAnimation() {
        getErrorImageView().clearAnimation();
    }

    private ImageView getErrorImageView() {
        return errorIconView;
    }

    private TextView getErrorTipsTextView() {
        return errorTipsView;
    }

    //显示网络异常
    private void showNetworkError() {
        // Unlike showDataError, null and empty tips both fall back to re_load, and the explanation
        // stays hidden.
        stopIconAnimation();
        setVisibility(VISIBLE);
        postInvalidate();
        getErrorTipsTextView().setVisibility(VISIBLE);
        getErrorImageView().setBackgroundResource(errorImageRes);//icon error
        errorMessageView.setVisibility(VISIBLE);

        if (TextUtils.isEmpty(errorMessage))
            setErrorMessage(R.string.network_loading_error);
        else
            setErrorMessage(errorMessage);

        if (TextUtils.isEmpty(errorTips)) {
            setErrorTipsMsg(R.string.re_load);
        } else {
            setErrorTipsMsg(errorTips);
        }
    }

    //显示无数据
    private void showNoData() {
        // Empty message or tips leave the views' current text in place; after a LOADING state the
        // message line still shows the loading text.
        stopIconAnimation();
        setVisibility(VISIBLE);
        postInvalidate();
        getErrorTipsTextView().setVisibility(VISIBLE);
        getErrorImageView().setBackgroundResource(errorImageRes);
        if (!TextUtils.isEmpty(errorMessage)) setErrorMessage(errorMessage);
        errorMessageView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(errorTips)) setErrorTipsMsg(errorTips);
    }

    private void postDataError() {
        // The no-argument Handler binds to the calling thread's Looper, so setState must run on a
        // looper thread. Nothing removes this post; it runs 100 ms later and applies the layout
        // only if the state is still the one it was posted for.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == ViewState.DATA_ERROR) showDataError();
            }
        }, retryDelay);
    }

    /**
     * Applies showNetworkError after retryDelay only if the state is still NETWORK_ERROR.
     */
    private void postNetworkError() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == ViewState.NETWORK_ERROR) showNetworkError();
            }
        }, retryDelay);
    }

    /**
     * Applies showNoData after retryDelay only if the state is still NO_DATA.
     */
    private void postNoData() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == ViewState.NO_DATA) showNoData();
            }
        }, retryDelay);
    }

    /**
     * Empty strings pick the default texts in the LOADING, NETWORK_ERROR and DATA_ERROR layouts.
     */
    public void setState(ViewState state) {
        setState(state, "", "");
    }

    public void setState(ViewState state, String errorMessage, String errorTips) {
        // Stored before the switch so that the delayed runnables read the values from the latest
        // call.
        this.state = state;
        this.errorMessage = errorMessage;
        this.errorTips = errorTips;
        explanationView.setVisibility(GONE);
        switch (state) {

            case LOADING:
                // loading..
                setVisibility(VISIBLE);
                postInvalidate();
                // Restarts the spin and puts the loading icon back each time LOADING is set, even
                // over an error icon.
                startLoadingAnimation(loadingImageRes);
                getErrorTipsTextView().setVisibility(GONE);
                if (TextUtils.isEmpty(errorMessage))
                    setErrorMessage(R.string.loadding);
                else setErrorMessage(errorMessage);
                errorMessageView.setVisibility(VISIBLE);
                break;
            case NETWORK_ERROR:
                postNetworkError();// error
                break;
            case DATA_ERROR:
                postDataError();
                break;
            case NO_DATA:
                postNoData();
                break;
            case HINDDEN:
                // GONE removes the view from layout; pending error posts then see a different
                // state and do nothing.
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }
}
