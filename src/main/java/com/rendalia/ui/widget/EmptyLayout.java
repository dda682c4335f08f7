/*
 * A full-page placeholder that shows one message for the current state and a retry button.
 * setErrorType is the single place that updates the message, the button's visibility and, on
 * entering LOADING, the start time. The constructor goes through it too, so a new layout starts in
 * the no-data state with retry visible. Clicks on retry reach whichever listener was set last.
 */
package com.rendalia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

/**
 * Shown in place of a page whose data is empty: a message for the state, and a retry button
 * except while loading.
 */
public class EmptyLayout extends LinearLayout {
    public static final int NETWORK_ERROR = 1;
    public static final int LOADING = 2;
    public static final int NO_DATA = 3;

    public interface OnRetryListener {
        void onRetry();
    }

    private final TextView message;
    private final Button retry;
    private OnRetryListener retryListener;
    private int errorType;
    /**
     * Zero until the first switch to LOADING; a later change to another state keeps the old value
     * rather than clearing it.
     */
    private long loadingSince;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        message = new TextView(context);
        message.setTextColor(getResources().getColor(R.color.title_tv_1));
        addView(message);
        retry = new Button(context);
        retry.setText(R.string.lbl_retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        addView(retry);
        setErrorType(NO_DATA);
    }

    public void setRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * System.nanoTime() of the last switch to LOADING.
     */
    public long getLoadingSince() {
        return loadingSince;
    }

    /**
     * NETWORK_ERROR, LOADING or NO_DATA.
     */
    public void setErrorType(int type) {
        errorType = type;
        // Any type other than NETWORK_ERROR or LOADING, including an unknown number, gets the
        // no-data text.
        message.setText(type == NETWORK_ERROR ? R.string.lbl_empty_page_network_error
                : type == LOADING ? R.string.lbl_empty_loading : R.string.lbl_empty_no_data);
        // GONE rather than INVISIBLE, so the centered message alone takes the space while loading.
        retry.setVisibility(type == LOADING ? GONE : VISIBLE);
        if (type == LOADING) {
            // nanoTime only measures elapsed time: subtract it from a later System.nanoTime() to
            // get how long loading has run.
            loadingSince = System.nanoTime();
        }
    }
}
