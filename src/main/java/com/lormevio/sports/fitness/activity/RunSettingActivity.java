/*
 * Settings page whose row calls RunSafetyHelper.openSetting and whose text shows RunSafetyHelper's
 * method text. On start it checks AppDatabase for a killed run id; if one exists, pressing back
 * launches RunWorkActivity before closing.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.RunSafetyHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.db.AppDatabase;
import com.pelrorex.tryfits.common.utils.DensityUtils;

public class RunSettingActivity extends AbsMVVMBaseActivity<BaseViewModel> {

    @BindView(R.id.qksetting)
    View qksetting;

    @BindView(R.id.methodTv)
    TextView methodTv;

    /**
     * Read once in initData and never updated afterwards.
     */
    private boolean methodChanged = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_run_setting_main_layout;
    }

    @Override
    protected String getPageTitle() {
        return "防退出设置页";
    }

    @Override
    protected void initData() {
        setTitle("跑步防退出设置");
        qksetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RunSafetyHelper.openSetting(RunSettingActivity.this);
            }
        });
        methodTv.setText(RunSafetyHelper.getMethodText(this));
        // Any non-empty killed run id marks the flag.
        methodChanged = !DensityUtils.isEmpty(AppDatabase.getInstance(this).getKilledRunId());
    }

    @Override
    protected BaseViewModel createViewModel() {
        // Returns no view model; the page reads its data directly from RunSafetyHelper and
        // AppDatabase.
        return null;
    }

    @Override
    public void onBackPressed() {
        if (methodChanged) {
            // Runs before super.onBackPressed, so RunWorkActivity starts as this page finishes.
            RunWorkActivity.launch(this);
        }
        super.onBackPressed();
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, RunSettingActivity.class));
    }
}
