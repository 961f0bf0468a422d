/*
 * Asks the user, through a title-less dialog with a transparent window, whether to close the
 * current page or open the offline list. onAttach captures the host activity as the listener and
 * keeps the context. onCreateView then inflates offline_dialog, wires the two choice labels to
 * onClick and sets their fonts from the shared Utils cache. A tap dismisses the dialog and then
 * calls the matching listener method, so the host must implement offlineDialogInterface.
 */
package com.elnotec.lade.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.utils.Utils;

/**
 * Shown after data was stored on the device for lack of a connection. The user either closes the
 * page (dismissPage) or opens the offline list (openOfflinePage).
 */
public class OfflineDialog extends DialogFragment
        implements View.OnClickListener {

    View mRootView;
    Context mCTX;

    TextView
            offlineMessageTextView,
            closePageTextView,
            openOfflineListTextView;

    /**
     * Null until onAttach runs; onClick relies on it having been set by then.
     */
    offlineDialogInterface mListener;

    public OfflineDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.offline_dialog, container);

        initViews();

        return mRootView;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Dropping the title must happen before the dialog's content is set, which DialogFragment
        // does after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    private void initViews() {
        offlineMessageTextView = (TextView) mRootView.findViewById(R.id.offlineMessageTextView);
        closePageTextView = (TextView) mRootView.findViewById(R.id.closePageTextView);
        openOfflineListTextView = (TextView) mRootView.findViewById(R.id.openOfflineListTextView);

        closePageTextView.setOnClickListener(this);
        openOfflineListTextView.setOnClickListener(this);

        loadFonts();
    }

    @Override
    public void onClick(View v) {
        // Each choice closes the dialog before handing over to the host.
        if (v.getId() == R.id.closePageTextView) {
            // getDialog() returns the dialog built in onCreateDialog.
            getDialog().dismiss();
            mListener.dismissPage();
        } else if (v.getId() == R.id.openOfflineListTextView) {
            getDialog().dismiss();
            mListener.openOfflinePage();
        }
    }

    private void loadFonts() {
        // mCTX comes from onAttach, which runs before onCreateView, so it is set here; Utils loads
        // each font once and reuses it afterwards.
        offlineMessageTextView.setTypeface(Utils.getInstance().geSSMedium(mCTX));
        closePageTextView.setTypeface(Utils.getInstance().geSSBold(mCTX));
        openOfflineListTextView.setTypeface(Utils.getInstance().geSSBold(mCTX));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement offlineDialogInterface, or this cast throws
        // ClassCastException.
        this.mListener = (OfflineDialog.offlineDialogInterface) getActivity();
        mCTX = context;
    }

    public interface offlineDialogInterface {
        void dismissPage();

        void openOfflinePage();
    }
}
