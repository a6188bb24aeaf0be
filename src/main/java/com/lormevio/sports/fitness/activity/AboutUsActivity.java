/*
 * Shows the app name followed by the installed version name read from PackageManager.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

/**
 * About the app: its name and version.
 */
public class AboutUsActivity extends AbsMVVMBaseActivity<BaseViewModel> {

    @BindView(R.id.versionTv)
    TextView versionTv;

    @Override
    protected void initData() {
        // setTitle reaches the toolbar title through onTitleChanged in the base class.
        setTitle("关于我们");
        try {
            // getPackageInfo throws NameNotFoundException if the package lookup fails; the catch
            // then shows the app name alone, without a version.
            versionTv.setText(getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionTv.setText(R.string.app_name);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected String getPageTitle() {
        return "关于我们页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us_layout;
    }
}
