/*
 * Lets the user link or unlink social accounts through three check boxes, which start pre-checked
 * from the integer list passed in the intent. Checking a box runs UMShareAPI authorization for
 * that platform and sends the returned account data as an SNSBindRequest through
 * BindAccountViewModel. Unchecking a box sends an SNSCancelRequest instead. Results come back on
 * three Rx streams: successes show a toast, errors revert the box and loading events drive the
 * progress indicator. currentCheckBox and suppressCheckEvent are shared between the listeners and
 * these callbacks, and every programmatic revert sets the flag first so that the listener does not
 * issue a fresh request.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppConstants;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSBindRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSCancelRequest;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.BindAccountViewModel;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Map;

public class BindOtherAccountActivity extends AbsMVVMBaseActivity {

    /**
     * Intent key for the list of already-bound account types; start() writes it and
     * applyInitialState reads it.
     */
    private static final String EXTRA_SNS_TYPES = "SNS_TYPES";

    @BindView(R.id.weichatVG)
    View weichatVG;

    @BindView(R.id.weichatCB)
    CheckBox weichatCB;

    @BindView(R.id.weiboVG)
    View weiboVG;

    @BindView(R.id.weiboCB)
    CheckBox weiboCB;

    @BindView(R.id.qqVG)
    View qqVG;

    @BindView(R.id.qqCB)
    CheckBox qqCB;

    private ArrayList<Integer> snsTypes;

    /**
     * Box whose listener fired last. Bind results, errors and authorization callbacks all act on
     * it, so each check listener sets it before any request goes out.
     */
    private CheckBox currentCheckBox;

    // Set before a programmatic setChecked so the resulting callback is ignored
    private boolean suppressCheckEvent = false;

    @Override
    protected BaseViewModel createViewModel() {


        // createViewModel and observeBindResults both go through newViewModel, and each call
        // returns a new instance.
        return newViewModel();
    }

    protected BindAccountViewModel newViewModel() {
        return new BindAccountViewModel(this);
    }

    @Override
    protected void initData() {

        // Boxes are pre-checked before bindCheckListeners runs, so the initial state fires no
        // listener and sends no bind or cancel request. The streams are subscribed before any user
        // action can raise an event.
        applyInitialState();

        observeBindResults();

        bindCheckListeners();
    }

    private void applyInitialState() {
        setTitle("账号绑定");

        // Unless AppConstants.isMode0() is true, only the weichat row stays on screen.
        if (!AppConstants.isMode0()) {
            weiboVG.setVisibility(View.GONE);
            qqVG.setVisibility(View.GONE);
            weichatVG.setVisibility(View.VISIBLE);
        }

        // A missing extra leaves snsTypes null and every box unchecked. Unknown type values are
        // skipped, and both 0 and 7 check weichatCB.
        snsTypes = getIntent().getIntegerArrayListExtra(EXTRA_SNS_TYPES);

        if (snsTypes != null) {

            for (int snsType : snsTypes) {
                switch (snsType) {

                    case 3:

                        qqCB.setChecked(true);

                        break;

                    case 2:

                        weiboCB.setChecked(true);

                        break;

                    case 0:
                    case 7:

                        weichatCB.setChecked(true);

                        break;

                    default:
                        break;

                }
            }
        }
    }

    private void observeBindResults() {
        // Replaces viewModel with a new instance; the check handlers send their requests to this
        // one, so its streams are the ones subscribed here.
        viewModel = newViewModel();

        addDisposable(
                ((BindAccountViewModel) viewModel)
                        .getDataObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                            @Override
                            public void accept(BaseViewModel.DataEvent event) {

                                // Types 0 and 1 get different success toasts, any other type is
                                // ignored, and the box keeps the state the user gave it.
                                if (event.type == 0) {

                                    ToastUtils.show(BindOtherAccountActivity.this, "绑定成功");

                                } else if (1 == event.type) {

                                    ToastUtils.show(BindOtherAccountActivity.this, "取消绑定成功");
                                }
                            }
                        })
        );
        addDisposable(
                ((BindAccountViewModel) viewModel)
                        .getErrorObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                            @Override
                            public void accept(BaseViewModel.ErrorEvent event) {
                                // A type 0 error unchecks the current box and a type 1 error
                                // re-checks it, undoing the user's change. The flag is set first
                                // so that the listener skips the request this setChecked would
                                // trigger, and then the server message is shown.
                                if (event.type == 0) {
                                    suppressCheckEvent = true;

                                    currentCheckBox.setChecked(false);

                                    ToastUtils.show(BindOtherAccountActivity.this, "" + event.message);

                                } else if (1 == event.type) {
                                    suppressCheckEvent = true;

                                    currentCheckBox.setChecked(true);

                                    ToastUtils.show(BindOtherAccountActivity.this, "" + event.message);
                                }
                            }
                        })
        );
        addDisposable(
                ((BindAccountViewModel) viewModel)
                        .getLoadingObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                            @Override
                            public void accept(BaseViewModel.LoadingEvent event) {
                                // Both event types just forward the loading flag to the base
                                // class's indicator.
                                if (event.type == 0) {
                                    setLoadingVisible(event.loading);
                                } else if (1 == event.type) {
                                    setLoadingVisible(event.loading);
                                }
                            }
                        })
        );

    }

    /**
     * Each listener records its box in currentCheckBox before delegating and passes the code that
     * the requests use: 7 for weichatCB, 2 for weiboCB and 3 for qqCB.
     */
    private void bindCheckListeners() {
        weichatCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentCheckBox = weichatCB;

                onSnsCheckChanged(7, isChecked);

            }
        });

        weiboCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentCheckBox = weiboCB;

                onSnsCheckChanged(2, isChecked);
            }
        });

        qqCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentCheckBox = qqCB;

                onSnsCheckChanged(3, isChecked);
            }
        });
    }

    /**
     * A change made by the code finds the flag set, clears it and stops here. Otherwise unchecking
     * sends an SNSCancelRequest with the type, and checking starts authorization for that
     * platform; for example, ticking qqCB gives type 3 and calls bindQq.
     */
    private void onSnsCheckChanged(int type, boolean isChecked) {

        if (suppressCheckEvent) {
            suppressCheckEvent = false;

        } else {

            if (!isChecked) {

                ((BindAccountViewModel) viewModel).cancelBind(new SNSCancelRequest(type));

            } else {

                switch (type) {

                    case 3:

                        bindQq();

                        break;

                    case 2:

                        bindWeibo();

                        break;

                    case 7:

                        bindWeChat();

                        break;
                }
            }
        }

    }

    /**
     * Asks UMShareAPI for the SHARE_MEDIA.WEIXIN account. On completion the returned map fills an
     * SNSBindRequest with channel 7 for the view model. On error or cancel the box is unchecked
     * and a toast is shown.
     */
    private void bindWeChat() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                SNSBindRequest snsBindRequest = new SNSBindRequest();
                snsBindRequest.setAccessToken(data.get("accessToken"));
                snsBindRequest.setChannel(7);
                snsBindRequest.setOpenId(data.get("openid"));
                snsBindRequest.setName(data.get("name"));
                snsBindRequest.setAvatar(data.get("iconurl"));
                snsBindRequest.setExpireTime(data.get("expiration"));

                ((BindAccountViewModel) viewModel).bind(snsBindRequest);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                // Setting the flag makes onSnsCheckChanged ignore the uncheck, so a failed
                // authorization does not send a cancel request for an account that was never
                // bound.
                suppressCheckEvent = true;

                currentCheckBox.setChecked(false);

                ToastUtils.show(BindOtherAccountActivity.this, "微信授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {


                suppressCheckEvent = true;

                currentCheckBox.setChecked(false);

                ToastUtils.show(BindOtherAccountActivity.this, "微信取消授权");
            }
        });
    }

    /**
     * Same flow as bindWeChat, using SHARE_MEDIA.QQ and channel 3.
     */
    private void bindQq() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                SNSBindRequest snsBindRequest = new SNSBindRequest();
                snsBindRequest.setAccessToken(data.get("accessToken"));
                snsBindRequest.setChannel(3);
                snsBindRequest.setOpenId(data.get("openid"));
                snsBindRequest.setName(data.get("name"));
                snsBindRequest.setAvatar(data.get("iconurl"));
                snsBindRequest.setExpireTime(data.get("expiration"));

                ((BindAccountViewModel) viewModel).bind(snsBindRequest);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                suppressCheckEvent = true;

                currentCheckBox.setChecked(false);

                ToastUtils.show(BindOtherAccountActivity.this, "QQ授权失败");

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {


                suppressCheckEvent = true;

                currentCheckBox.setChecked(false);

                ToastUtils.show(BindOtherAccountActivity.this, "QQ取消授权");
            }
        });
    }

    /**
     * Same flow for SHARE_MEDIA.SINA with channel 2, except that the open id is read from the uid
     * key rather than openid.
     */
    private void bindWeibo() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                SNSBindRequest snsBindRequest = new SNSBindRequest();
                snsBindRequest.setAccessToken(data.get("accessToken"));
                snsBindRequest.setChannel(2);
                snsBindRequest.setOpenId(data.get("uid"));
                snsBindRequest.setName(data.get("name"));
                snsBindRequest.setAvatar(data.get("iconurl"));
                snsBindRequest.setExpireTime(data.get("expiration"));

                ((BindAccountViewModel) viewModel).bind(snsBindRequest);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

                suppressCheckEvent = true;

                currentCheckBox.setChecked(false);

                ToastUtils.show(BindOtherAccountActivity.this, "微博授权失败");

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {


                suppressCheckEvent = true;

                currentCheckBox.setChecked(false);

                ToastUtils.show(BindOtherAccountActivity.this, "微博取消授权");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to UMShareAPI so that an authorization started by the bind methods
        // can report back to its UMAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Calls release on the SDK instance for this context after the base class teardown.
        UMShareAPI.get(this).release();
    }

    /**
     * snsTypes is stored unchanged under EXTRA_SNS_TYPES; passing null leaves every box unchecked.
     */
    public static void start(Context context, ArrayList<Integer> snsTypes) {
        Intent intent = new Intent(context, BindOtherAccountActivity.class);

        intent.putIntegerArrayListExtra(EXTRA_SNS_TYPES, snsTypes);

        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "绑定账号页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bindaccount_main_layout;
    }
}
