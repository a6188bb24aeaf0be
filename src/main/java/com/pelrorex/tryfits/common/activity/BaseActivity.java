/*
 * Base activity whose onCreate runs a fixed setup order: set the layout, call initView, register
 * with the default EventBus, apply the status bar tint, create the loading dialog, then call
 * handleIntent, handleSavedState, initListeners and initData. Subclasses must supply the layout
 * id, the views and the data loading; the other hooks do nothing by default. The three status bar
 * fields hold the current tint state, which the setters change and apply again. onDestroy undoes
 * the work of onCreate: it removes the activity from the ActivityStack, unregisters it from
 * EventBus and dismisses the loading dialog if it is showing.
 */
package com.pelrorex.tryfits.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import com.pelrorex.tryfits.common.R;
import com.pelrorex.tryfits.common.fragment.BaseFragment;
import com.pelrorex.tryfits.common.utils.ActivityStack;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.StatusBarUtils;
import com.pelrorex.tryfits.common.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    protected EventBus eventBus;

    //ActivityStac 管理
    private ActivityStack activityStack;

    /*
     * 状态栏相关配置
     */
    protected boolean statusBarTinted;
    /**
     * These hold the current tint state. onCreate seeds them from the overridable defaults, and
     * the setters below change them later.
     */
    protected boolean lightStatusBar;
    protected int statusBarColor;

    // 是否加入 ActivityStack 管理
    private boolean eventBusEnabled = false;


    //Loading 对话框
    private LoadingDialog loadingDialog = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before initView so that the views it looks up already exist.
        setContentView(getLayoutId());
        // 初始化View
        initView();
        // Registration happens for every instance, whatever eventBusEnabled says, and onDestroy
        // always unregisters.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        // 打印当前 Activity 类名
        LogUtils.log(TAG, getComponentName().getClassName().replace(getPackageName(), ""));
        // 狀態欄裝飾
        statusBarTinted = isStatusBarTinted();
        lightStatusBar = shouldUseLightStatusBar();
        statusBarColor = defaultStatusBarColor();
        // The color is worked out even when tinting is off. It stays unused until
        // setStatusBarColor or setStatusBarColorRes turns tinting on.
        if (statusBarTinted) {
            StatusBarUtils.apply(this, statusBarColor, lightStatusBar);
        }
        // Loading 工具初始化
        loadingDialog = new LoadingDialog(this);
        // 處理Intent
        handleIntent(getIntent());
        // 處理保存的狀態
        handleSavedState(savedInstanceState);
        //監聽器設置
        initListeners();
        //數據加載
        initData();
        //ActivityStac 管理
        if (eventBusEnabled) {
            // eventBusEnabled is read only here, after initData, so a subclass must call
            // setEventBusEnabled(true) from one of the hooks above for the activity to be pushed
            // onto the stack.
            activityStack = ActivityStack.getInstance();
            activityStack.push(this);
        }
    }

    /**
     * Passed to setContentView at the start of onCreate, before any other hook runs.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * loadingDialog is still null when this runs, so showLoading, hideLoading and
     * setLoadingVisible must not be called from here.
     */
    protected abstract void initView();

    /**
     * Tinting is applied in onCreate only when an override returns true.
     */
    protected boolean isStatusBarTinted() {
        return false;
    }

    protected boolean shouldUseLightStatusBar() {
        return false;
    }

    @ColorInt
    protected int defaultStatusBarColor() {
        // The default is taken from the theme's colorPrimaryDark attribute through
        // resolveColorAttr.
        return resolveColorAttr(R.attr.colorPrimaryDark);
    }

    @ColorInt
    protected int resolveColorAttr(int attr) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so a reference to a color resource is followed to its value. If the
        // theme lacks the attribute, typedValue.data keeps the 0 of a fresh TypedValue.
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }


    /* ----------------------Status Bar Operation - Start------------------------ */
    protected boolean isLightStatusBar() {
        return lightStatusBar;
    }

    /**
     * Tinting is turned on and applied at once, using whatever lightStatusBar holds at this
     * moment.
     */
    protected void setStatusBarColor(@ColorInt int color) {
        this.statusBarColor = color;
        this.statusBarTinted = true;
        StatusBarUtils.apply(this, statusBarColor, lightStatusBar);
    }

    protected void setStatusBarColorRes(@ColorRes int colorRes) {
        this.statusBarColor = getResources().getColor(colorRes);
        this.statusBarTinted = true;
        StatusBarUtils.apply(this, statusBarColor, lightStatusBar);
    }

    /**
     * Only stores the flag. It takes effect at the next setStatusBarColor or setStatusBarColorRes
     * call.
     */
    protected void setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
    }

    /**
     * Must be called before onCreate reaches its ActivityStack step, or the activity is never
     * pushed.
     */
    protected void setEventBusEnabled(boolean enabled) {
        eventBusEnabled = enabled;
    }


    protected void setLoadingVisible(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * The isShowing check makes repeated calls harmless and keeps the dialog from being shown
     * twice.
     */
    protected void showLoading() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A subclass that calls showFragment must override this with a real container view id.
     */
    protected int getFragmentContainerId() {
        return 0;
    }

    protected void showFragment(BaseFragment fragment) {
        if (fragment != null) {
            // The fragment's simple class name is used both as its tag and as its back stack entry
            // name. commitAllowingStateLoss lets the commit run even after the state has been
            // saved, but that change may be lost on restore.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    protected void navigateBack() {
        // The first fragment shown also goes onto the back stack. Popping the last entry would
        // leave the container empty, so with one entry or none the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        DensityUtils.resetDensity(this);
        super.finish();
    }

    /**
     * Only an activity that was pushed holds a stack reference, so the call does nothing
     * elsewhere.
     */
    public void clearActivityStack() {
        if (activityStack != null && activityStack.size() > 0) {
            activityStack.finishAll();
        }
    }


    @Override
    protected void onDestroy() {
        // Removal from the stack is gated by the same flag that gated the push in onCreate.
        if (eventBusEnabled) {
            if (activityStack != null && activityStack.size() > 0) {
                //移除ActivityStack相关
                activityStack.remove(this);
            }
        }
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        // A dialog still showing is dismissed before the activity's window goes away.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Receives getIntent() once during onCreate. A later intent does not come through here.
     */
    protected void handleIntent(Intent intent) {
    }

    /**
     * Receives null on the first creation and the saved Bundle when the activity is recreated.
     */
    protected void handleSavedState(Bundle savedInstanceState) {
    }

    protected abstract void initData();

    @Subscribe
    public void doNothing(String event) {

    }

    /**
     * Runs after the intent and the saved state are handled and just before initData.
     */
    protected void initListeners() {

    }
}
