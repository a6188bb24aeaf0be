/*
 * Lets the user send a team-up invitation with an editable message to the user passed in the
 * intent, through an ApplyViewModel. handleIntent reads the target before initData runs; initData
 * fills the header and a default message built from the current user's name. If that name is
 * empty, the name is fetched first and the send button stays disabled until it arrives. Loading,
 * error and data events, keyed by type, toggle the send button and the status views. They also
 * cover a settings prompt whose confirmation leads to an automatic resend.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.widget.CommonView;
import com.lormevio.sports.fitness.widget.RoundImageView;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;
import com.pelrorex.tryfits.common.utils.RxSchedulers;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.UserUtils;
import com.pelrorex.tryfits.common.viewmodel.ApplyViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.functions.Consumer;

public class ApplyForTeamActivity extends AbsMVVMBaseActivity {
    @BindView(R.id.commonview)
    CommonView commonView;
    @BindView(R.id.content_edittext)
    EditText contentEdittext;
    @BindView(R.id.apply_to_user_avatar)
    RoundImageView mUserAvatarImg;
    @BindView(R.id.apply_to_user_name)
    TextView mUserNameTv;

    /**
     * Target of the invitation; initData finishes the activity when it is null.
     */
    private SimpleUserInfo targetUser;
    /**
     * Current user's name, substituted into the default message template.
     */
    private String defaultContent;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected ApplyViewModel newViewModel() {
        return new ApplyViewModel(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // Reads the key that start writes, so both must stay in step.
            targetUser = intent.getParcelableExtra("SimpleUserInfo");
        }
    }

    @Override
    protected void initData() {
        if (targetUser == null) {
            ToastUtils.show(this, "数据获取失败");
            finish();
            return;
        }

        setTitle("邀请组队");
        setEndButton("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendApply();
            }
        });

        defaultContent = UserUtils.getUserName(this);

        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                ((ApplyViewModel) viewModel).loadUserName();
            }
        });

        // Placing the cursor at the end lets the user keep typing after the prefilled text.
        contentEdittext.setText(String.format(getString(R.string.apply_for_team_default_content), defaultContent));
        contentEdittext.setSelection(contentEdittext.length());

        Glide.with(ApplyForTeamActivity.this).load(targetUser.getAvatar()).centerCrop().placeholder(R.drawable.default_avatar).into(mUserAvatarImg);
        mUserNameTv.setText(targetUser.getUserName());

        observeData(defaultContent);
    }

    private void sendApply() {
        Editable text = contentEdittext.getText();
        // Whitespace-only input is rejected too, and the text is sent trimmed.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.toString().trim())) {
            ToastUtils.show(ApplyForTeamActivity.this, "申请内容不能为空！");
            return;
        }
        ((ApplyViewModel) viewModel).applyForTeam(targetUser.getUserId(), text.toString().trim());
        // Disabled until the send finishes or fails, which prevents duplicate submissions.
        setEndEnabled(false);
    }

    private void observeData(String defaultContent) {
        viewModel = newViewModel();
        addDisposable(((ApplyViewModel) viewModel).getLoadingObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) throws Exception {
                // Type 1 re-enables sending when it ends; type 2 only shows the indicator; type 3
                // puts up the loading view for the name lookup.
                if (loadingEvent.type == 1) { //发送申请
                    setLoadingVisible(loadingEvent.loading);
                    if (!loadingEvent.loading) setEndEnabled(true);
                } else if (loadingEvent.type == 2) {
                    setLoadingVisible(loadingEvent.loading);
                } else if (loadingEvent.type == 3) { //加载状态
                    if (loadingEvent.loading) commonView.showLoading();
                }
            }
        }));
        addDisposable(((ApplyViewModel) viewModel).getErrorObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) throws Exception {
                if (errorEvent.type == 1) { //发送申请
                    // Code 2205 asks the user to open a setting; confirming calls openSetting, and
                    // the data event of type 2 that follows resends the invitation.
                    if (errorEvent.code == 2205) {
                        DialogUtils.showConfirmDialog(ApplyForTeamActivity.this, null, errorEvent.message + "", "否", null, "开启", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ApplyViewModel) viewModel).openSetting();
                            }
                        });
                    } else {
                        ToastUtils.show(ApplyForTeamActivity.this, errorEvent.message.toString());
                    }
                    setEndEnabled(true);
                } else if (errorEvent.type == 3) {//加载出错
                    // Only -2 and -1 change the placeholder view; with any other code the view
                    // keeps its state and only the toast appears.
                    if (-2 == errorEvent.code) {
                        commonView.showNetError();
                    } else if (-1 == errorEvent.code) {
                        commonView.showError();
                    }
                    ToastUtils.show(ApplyForTeamActivity.this, errorEvent.message.toString());
                } else {
                    ToastUtils.show(ApplyForTeamActivity.this, errorEvent.message.toString());
                }
            }
        }));
        addDisposable(((ApplyViewModel) viewModel).getDataObservable().observeOn(RxSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) throws Exception {
                if (dataEvent.type == 1) { //发送申请
                    ToastUtils.show(ApplyForTeamActivity.this, "组队邀请发送成功");
                    // Closes the screen after a successful send.
                    onBackPressed();
                } else if (dataEvent.type == 2) {  //开启后重新发送
                    sendApply();
                } else if (dataEvent.type == 3) { //加载数据
                    commonView.showContent();
                    setEndEnabled(true);
                    // The fetched name replaces the message built from the empty name, and sending
                    // is enabled again.
                    contentEdittext.setText(String.format(getString(R.string.apply_for_team_default_content), dataEvent.data.toString()));
                    contentEdittext.setSelection(contentEdittext.length());
                }
            }
        }));

        // Chooses between fetching the name first, with sending blocked, and showing the form
        // straight away.
        if (TextUtils.isEmpty(defaultContent)) {
            ((ApplyViewModel) viewModel).loadUserName();
            setEndEnabled(false);
        } else {
            commonView.showContent();
        }
    }

    public static void start(Context context, SimpleUserInfo simpleUserInfo) {
        Intent intent = new Intent(context, ApplyForTeamActivity.class);
        intent.putExtra("SimpleUserInfo", simpleUserInfo);
        // The new-task flag lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "邀请组队页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_apply_for_team_layout;
    }
}
