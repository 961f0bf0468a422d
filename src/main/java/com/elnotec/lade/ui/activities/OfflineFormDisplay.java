/*
 * Shows a saved offline form read-only, reusing the operation form layout. The form arrives as a
 * Serializable "data" extra. initView puts its name in the title, its options in a RecyclerView
 * through OfflineFormDisplayAdapter and its details in a disabled text field, and hides the upload
 * card. The header shows the user's district and, for fixed observers, the station; the close
 * control finishes the activity.
 */
package com.elnotec.lade.ui.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnotec.lade.R;
import com.elnotec.lade.data.utils.data.enums.UserType;
import com.elnotec.lade.data.utils.data.models.OfflineForm;
import com.elnotec.lade.global.GlobalDataSingleton;
import com.elnotec.lade.ui.adapters.OfflineFormDisplayAdapter;
import com.elnotec.lade.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class OfflineFormDisplay extends AppCompatActivity implements View.OnClickListener{

    TextView pageTitleTextView, detailsTitleTextView, observerLocationTextView;
    RecyclerView operationFormRecyclerview;
    EditText detailsEditTextView;
    CardView uploadContainerCardView;
    RelativeLayout close;
    OfflineFormDisplayAdapter mAdapter;
    OfflineForm mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_form);
        // Rebuilt when absent, because initView reads the user from it.
        if (GlobalDataSingleton.instance == null)
            GlobalDataSingleton.initialize(this);
        initView();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Same Arabic locale handling as ObserveElections: API 25 and up wrap the base context,
        // and older versions update the configuration after attaching.
        Locale locale = new Locale("ar");
        Locale.setDefault(locale);
        Configuration config = base.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(base.createConfigurationContext(config));
                return;
            }
        } else {
            config.locale = locale;
        }

        super.attachBaseContext(base);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private void initView(){
        observerLocationTextView = (TextView) findViewById(R.id.observerLocationTextView);
        operationFormRecyclerview = (RecyclerView) findViewById(R.id.operationFormRecyclerview);
        detailsEditTextView = (EditText) findViewById(R.id.detailsEditTextView);
        uploadContainerCardView = (CardView) findViewById(R.id.uploadContainerCardView);
        // The layout is shared with the editable form, so the upload area is hidden here.
        uploadContainerCardView.setVisibility(View.GONE);
        pageTitleTextView = (TextView) findViewById(R.id.pageTitleTextView);
        pageTitleTextView.setTypeface(Utils.getInstance().geSSBold(this));
        detailsTitleTextView = (TextView) findViewById(R.id.detailsTitleTextView);
        detailsTitleTextView.setTypeface(Utils.getInstance().geSSMedium(this));
        close = (RelativeLayout) findViewById(R.id.close);
        close.setOnClickListener(this);
        //text manipulation on title bar
        StringBuilder locationInBuilder = new StringBuilder();
        locationInBuilder.append(GlobalDataSingleton.instance.getAppUser().DistrictName);
        if(GlobalDataSingleton.instance.getAppUser().Type == UserType.FixedObserver) {
            locationInBuilder.append(" - ");
            locationInBuilder.append(GlobalDataSingleton.instance.getAppUser().StationName);
        }
        observerLocationTextView.setText(String.valueOf(locationInBuilder));
        // The starting intent must carry an OfflineForm under "data"; without it mData is null and
        // the next line throws.
        mData = (OfflineForm) getIntent().getSerializableExtra("data");
        pageTitleTextView.setText(mData.OfflineFormName);
        mAdapter = new OfflineFormDisplayAdapter(this, 1);
        operationFormRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        operationFormRecyclerview.setAdapter(mAdapter);
        // The raw cast requires OptionsList to be an ArrayList at runtime.
        mAdapter.setData((ArrayList) mData.OptionsList);
        // Disabled so the stored details can be read but not edited.
        detailsEditTextView.setEnabled(false);
        detailsEditTextView.setText(mData.FormDetails);
        detailsEditTextView.setTypeface(Utils.getInstance().geSSBold(this));
    }

    @Override
    public void onClick(View v) {
        // Only the close layout is wired here, and it finishes the activity.
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
        }
    }
}
