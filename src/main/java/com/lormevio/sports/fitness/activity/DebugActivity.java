/*
 * Debug screen that lets a tester switch the server base address the app talks to. initData shows
 * the base URL currently held by ApiUrls and the build channel, labels three radio buttons with
 * fixed server addresses and wires the buttons. Picking a radio button only updates currentUrl.
 * The OK button then either saves that address or a typed one through applyServerUrl, which stores
 * it in preferences, posts a LogOutData event on EventBus and closes the screen. A third button
 * opens PassTrainActivity.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.eventData.LogOutData;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import org.greenrobot.eventbus.EventBus;

public class DebugActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.currentUrlTv)
    TextView currentUrlTv;
    @BindView(R.id.urlRG)
    RadioGroup urlRG;
    @BindView(R.id.debugRB)
    RadioButton debugRB;
    @BindView(R.id.defaultRB)
    RadioButton defaultRB;
    @BindView(R.id.releaseRB)
    RadioButton releaseRB;
    @BindView(R.id.okBT)
    Button okBT;
    @BindView(R.id.buildchannel)
    TextView buildchannel;
    @BindView(R.id.buildtime)
    TextView buildtime;
    @BindView(R.id.debug_edittext)
    EditText editText;
    @BindView(R.id.pass_train)
    Button passTrain;

    /**
     * Address the OK button will apply; it starts as the loaded base URL and is replaced whenever
     * a radio button is checked.
     */
    private String currentUrl;
    /**
     * Base URL at the time the screen opened, kept so the OK handler can tell whether a different
     * line was picked.
     */
    private String originalUrl;

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // No view model: this screen reads ApiUrls and writes preferences directly.
        return null;
    }

    @Override
    protected void initData() {
        setToolbarTitle("Debug页");
        currentUrl = ApiUrls.getInstance().getBaseUrl();
        buildtime.setText("打包时间：2018-08-07 14:51:50");
        buildchannel.setText("打包渠道： " + DensityUtils.getChannel(this, false));
        originalUrl = currentUrl;
        currentUrlTv.setText("当前路线:" + currentUrl);

        releaseRB.setText("正式路线:" + "https://app.fitness.example");
        debugRB.setText("4g测试路线:" + "http://localtest.gs.fitness.example:18097");
        defaultRB.setText("debug线路:" + "http://localtest.gs.fitness.example:3500");

        urlRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case must hold the same address as the matching label set above, so a label
                // and its value are changed together; an unmatched id leaves currentUrl as it was.
                switch (checkedId) {
                    case R.id.debugRB:
                        currentUrl = "http://localtest.gs.fitness.example:18097";
                        break;
                    case R.id.releaseRB:
                        currentUrl = "https://app.fitness.example";
                        break;
                    case R.id.defaultRB:
                        currentUrl = "http://localtest.gs.fitness.example:3500";
                        break;
                }

            }
        });

        okBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No other line picked: use the typed address, if any
                if (currentUrl.equals(originalUrl)) {
                    Editable text = editText.getText();
                    // Input that is empty or only whitespace closes the screen without saving
                    // anything or posting any event.
                    if (text != null && text.toString().trim().length() > 0) {
                        String customerText = text.toString().trim();
                        if (!customerText.startsWith("http://") && !customerText.startsWith("https://")) {
                            customerText = "http://" + customerText;
                        }
                        applyServerUrl(customerText);
                    } else {
                        finish();
                    }
                } else {
                    // Reached only when the chosen address differs from the one at open;
                    // re-selecting the line already in use takes the typed-address branch instead.
                    applyServerUrl(currentUrl);
                }

            }
        });

        passTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassTrainActivity.launcher.start(DebugActivity.this);
            }
        });

    }

    /**
     * The comparison with the release address is exact, so a variant with a trailing slash or
     * different case is stored as given rather than as the empty value.
     */
    private void applyServerUrl(String customerText) {
        PreferenceUtils2 preferenceUtils2 = PreferenceUtils2.getInstance(getApplicationContext());
        // The release line is stored as an empty value
        if (TextUtils.equals(customerText, "https://app.fitness.example")) {
            preferenceUtils2.put(ApiUrls.baseUrlKey, "");
        } else {
            preferenceUtils2.put(ApiUrls.baseUrlKey, customerText);
        }
        // This event is posted only after an address has been saved, never on the path that just
        // closes the screen.
        EventBus.getDefault().post(new LogOutData(true));
        finish();
    }

    /**
     * Opens the screen with no extras; everything it shows is read in initData.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, DebugActivity.class);
        context.startActivity(starter);
    }

}
