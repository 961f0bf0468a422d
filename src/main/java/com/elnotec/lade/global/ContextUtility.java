package com.elnotec.lade.global;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

public class ContextUtility {
    private boolean isPendingProgress;
    private Handler progressHandler;
    private Runnable progressRunnable;

    private boolean isPendingRefresh;
    private Runnable refreshRunnable;

    public Context context;
    public Toast toast;
    public Dialog progressDialog;
    public SwipeRefreshLayout refreshLayout;
    public SharedPreferences prefs;

    public ContextUtility(Context pContext) {
        context = pContext;
    }

    /**
     * Show progress dialog on screen
     */
    public void showProgress() {
        progressDialog.show();
    }

    /**
     * Show progress dialog on screen after delay in milliseconds
     *
     * @param futureTimeMillis delay in milliseconds
     */
    public void showProgressDelayed(long futureTimeMillis) {
        if (progressHandler == null) { //Init progress handler
            progressHandler = new Handler();
        }

        if (progressRunnable == null) { //Init progress runnable
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            };
        }

        isPendingProgress = true; //Set progress flag
        progressHandler.postDelayed(progressRunnable, futureTimeMillis); //Submit progress delay task
    }

    /**
     * Hide progress dialog from screen
     */
    public void hideProgress() {
        if (isPendingProgress) { //Check if progress is already schedule
            progressHandler.removeCallbacks(progressRunnable); //Remove progress delayed task
            isPendingProgress = false; //Reset progress flag
        }
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Show refresh layout spinner on screen
     */
    public void showRefreshLayout() {
        refreshLayout.setRefreshing(true);
    }

    /**
     * Show refresh layout spinner on screen after delay in milliseconds
     *
     * @param futureTimeMillis delay in milliseconds
     */
    public void showRefreshLayoutDelayed(long futureTimeMillis) {
        if (progressHandler == null) { //Init progress handler
            progressHandler = new Handler();
        }

        if (refreshRunnable == null) { //Init refresh runnable
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    showRefreshLayout();
                }
            };
        }

        isPendingRefresh = true; //Set refresh flag
        progressHandler.postDelayed(refreshRunnable, futureTimeMillis); //Submit refresh delay task
    }

    /**
     * Hide refresh layout spinner from screen
     */
    public void hideRefreshLayout() {
        if (isPendingRefresh) { //Check if refresh is already schedule
            progressHandler.removeCallbacks(refreshRunnable); //Remove refresh delayed task
            isPendingRefresh = false; //Reset refresh flag
        }

        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    /**
     * Check if a Toast is showing on the screen
     *
     * @return true if a Toast is showing false otherwise
     */
    public boolean toastIsShowing() {
        return (toast != null && toast.getView().getWindowVisibility() == View.VISIBLE &&
                toast.getDuration() >= Toast.LENGTH_SHORT);
    }

    /**
     * Drop the delayed progress and refresh tasks still pending and dismiss the progress dialog if
     * there is one
     */
    public void cleanup() {
        if (progressHandler != null)
            progressHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
