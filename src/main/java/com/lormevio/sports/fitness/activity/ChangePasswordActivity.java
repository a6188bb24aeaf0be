/*
 * Resets or changes a password from a phone number, an SMS code and the new password typed twice.
 * Text watchers trim each field into a value and a validity flag, and updateSubmitState enables
 * okTv only when all four flags hold. Requests go through one AccountPresenter, and results return
 * as data, error and loading events keyed by type: 3 for sending the code, 1 for updating the
 * user, 9 for the image code. A send-code error 2060 fetches an image code, and its dialog resends
 * the SMS request with the image code attached. A successful send starts a 59-second countdown on
 * the code button, and a successful update closes the screen.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.ImageCodeDialog;
import com.pelrorex.tryfits.common.data.MyTextWatcher;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;
import com.pelrorex.tryfits.common.net.NetworkUtils;
import com.pelrorex.tryfits.common.utils.PasswordEncryptor;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.AccountPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    @BindView(R.id.VerifiCodeEdit)
    EditText VerifiCodeEdit;
    /**
     * Doubles as the countdown label and is disabled while the countdown runs.
     */
    @BindView(R.id.VerifiCodeTv)
    TextView VerifiCodeTv;
    @BindView(R.id.newPasswordCB)
    CheckBox newPasswordCB;
    @BindView(R.id.newPasswordEdit)
    EditText newPasswordEdit;
    @BindView(R.id.okTv)
    View okTv;
    @BindView(R.id.phoneEdit)
    EditText phoneEdit;
    @BindView(R.id.rePasswordCB)
    CheckBox rePasswordCB;
    @BindView(R.id.rePasswordEdit)
    EditText rePasswordEdit;

    /**
     * Intent extra for the title. When it is absent, the screen acts as forgot-password, both in
     * its title and in getPageTitle.
     */
    public final static String EXTRA_ACTIVITY_TITLE = "ACTIVITY_TITLE";

    /**
     * Null means forgot-password mode, both for the screen title and for getPageTitle.
     */
    private String activityTitle;
    /**
     * Phone, code and passwords hold trimmed field text and stay null until their field is first
     * edited.
     */
    private String phone;
    private String verifyCode;
    private String newPassword;
    private String rePassword;

    /**
     * All four flags must be true for okTv to be enabled; each starts false.
     */
    private boolean phoneValid;
    private boolean codeValid;
    private boolean newPasswordValid;
    private boolean rePasswordValid;

    /**
     * Seconds left before the code button can be used again.
     */
    private long countdownSeconds;
    /**
     * Kept so a new image code refreshes the dialog already showing rather than opening a second
     * one.
     */
    private ImageCodeDialog imageCodeDialog = null;

    @Override
    protected BaseViewModel createViewModel() {
        // observeViewModel later replaces this instance with another from newViewModel.
        return newViewModel();
    }

    /**
     * Each call returns a new presenter bound to this activity.
     */
    protected AccountPresenter newViewModel() {
        return new AccountPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_paw_main_layout;
    }

    @Override
    protected void initData() {
        // observeViewModel runs before bindListeners so clicks only ever reach the subscribed
        // presenter.
        initPasswordFields();

        observeViewModel();

        bindListeners();
    }

    private void initPasswordFields() {
        // Both password fields start masked; the checkboxes switch them.
        newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        rePasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        activityTitle = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
        setTitle(activityTitle == null ? "忘记密码" : activityTitle);
    }

    private void observeViewModel() {
        // newViewModel builds a new AccountPresenter on every call. The instance stored here
        // is the one subscribed below, so every request must go through viewModel to reach these
        // handlers.
        viewModel = newViewModel();

        addDisposable(((AccountPresenter) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // The code was sent, so the countdown starts at 59 and the button is
                        // locked.
                        if (3 == dataEvent.type) {
                            // 验证码发送成功
                            countdownSeconds = 59L;
                            VerifiCodeTv.setEnabled(false);
                            VerifiCodeTv.setText(String.format(getString(R.string.veri_code_msg), countdownSeconds));

                            // The timer ticks 59 times, once per second. The count goes 58, 57 and
                            // so on until the 59th tick reaches 0, which re-enables the button
                            // with the retry label.
                            addDisposable(Flowable.interval(1000L, TimeUnit.MILLISECONDS)
                                    .take(59L)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) {
                                            // Ticks that arrive while the activity is finishing
                                            // are ignored.
                                            if (isFinishing()) return;

                                            countdownSeconds--;
                                            if (countdownSeconds <= 0) {
                                                VerifiCodeTv.setEnabled(true);
                                                VerifiCodeTv.setText("重新获取");

                                            } else {
                                                VerifiCodeTv.setText(String.format(getString(R.string.veri_code_msg), countdownSeconds));
                                            }
                                        }
                                    }));

                        } else if (1 == dataEvent.type) {
                            // 修改密码成功
                            ToastUtils.show(ChangePasswordActivity.this, "修改密码成功");
                            // The update succeeded, so the screen closes.
                            finish();
                        } else if (9 == dataEvent.type) {

                            // An image code arrived. A showing dialog just swaps its image;
                            // otherwise a new dialog is built and shown.
                            ImgCodeModel imgCodeModel = (ImgCodeModel) dataEvent.data;
                            if (imageCodeDialog != null && imageCodeDialog.isShowing())
                                imageCodeDialog.updateImgCode(imgCodeModel);
                            else {
                                imageCodeDialog = new ImageCodeDialog(ChangePasswordActivity.this, imgCodeModel);
                                imageCodeDialog.setListener(new ImageCodeDialog.ImageCodeListener() {
                                    @Override
                                    public void onRefresh() {
                                        ((AccountPresenter) viewModel).requestImageCode();
                                    }

                                    // Re-sends the SMS request with the dialog's image-code id and
                                    // the code the user typed; the first request sent both as
                                    // empty strings.
                                    @Override
                                    public void onConfirm(ImgCodeModel icm) {
                                        ((AccountPresenter) viewModel).sendVerifyCode(phone,
                                                1, icm.getId(), icm.getCode());
                                    }
                                });
                                imageCodeDialog.show();
                            }
                        }
                    }
                }));

        addDisposable(((AccountPresenter) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (3 == errorEvent.type) {
                            // Error 2060 on sending the code triggers an image-code request
                            // instead of a toast; the result returns as a type 9 data event.
                            if (errorEvent.code == 2060) {
                                ((AccountPresenter) viewModel).requestImageCode();
                            } else {
                                ToastUtils.show(ChangePasswordActivity.this, "" + errorEvent.message);
                            }
                        } else if (1 == errorEvent.type) {
                            ToastUtils.show(ChangePasswordActivity.this, "" + errorEvent.message);
                        } else if (9 == errorEvent.type) {
                            ToastUtils.show(ChangePasswordActivity.this, "" + errorEvent.message);
                        }
                    }
                }));

        // 处理加载事件
        addDisposable(((AccountPresenter) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        // All three request types hand their loading flag to setLoadingVisible.
                        if (3 == loadingEvent.type) {
                            // All three request types hand their loading value to setLoadingVisible.
                            setLoadingVisible(loadingEvent.loading);
                        } else if (1 == loadingEvent.type) {
                            setLoadingVisible(loadingEvent.loading);
                        } else if (9 == loadingEvent.type) {
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                }));
    }

    private void bindListeners() {
        VerifiCodeTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString().trim();
                // The validity check runs on the trimmed text, so surrounding spaces do not
                // matter.
                phoneValid = NetworkUtils.isPhoneNumber(phone);

                updateSubmitState();
            }
        });

        VerifiCodeEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                verifyCode = s.toString().trim();
                // Valid only at exactly four characters after trimming.
                codeValid = (verifyCode.length() == 4);

                updateSubmitState();
            }
        });

        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Warns on losing focus while the length rule fails, including when nothing has
                // been typed, since the flag starts false.
                if (!hasFocus) {
                    if (!newPasswordValid)
                        ToastUtils.show(ChangePasswordActivity.this, "密码必须为6-12位");
                }
            }
        });

        newPasswordEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                newPassword = s.toString().trim();
                // The length must be between 6 and 12 inclusive after trimming, so "12345" fails
                // and "123456" passes.
                newPasswordValid = (newPassword.length() >= 6 && newPassword.length() <= 12);

                updateSubmitState();
            }
        });

        rePasswordEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                rePassword = s.toString().trim();
                // Only the length is checked here; matching against newPassword happens in
                // submitChange.
                rePasswordValid = (rePassword.length() >= 6 && rePassword.length() <= 12);

                updateSubmitState();
            }
        });

        newPasswordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation changes.
                newPasswordEdit.setSelection(newPasswordEdit.length());
            }
        });
        rePasswordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rePasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    rePasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                rePasswordEdit.setSelection(rePasswordEdit.length());
            }
        });
    }

    /**
     * Recomputed after every edit of the four watched fields.
     */
    private void updateSubmitState() {
        if (phoneValid && codeValid
                && newPasswordValid && rePasswordValid) {
            okTv.setEnabled(true);
        } else {
            okTv.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.VerifiCodeTv: {
                // The phone is checked again here because this button does not depend on the
                // validity flags.
                if (NetworkUtils.isPhoneNumber(phone)) {
                    ((AccountPresenter) viewModel).sendVerifyCode(phone, 1, "", "");
                } else {
                    ToastUtils.show(ChangePasswordActivity.this, "请输入正确的手机号");
                }
                break;
            }
            case R.id.okTv: {
                submitChange();
                break;
            }
        }
    }

    private void submitChange() {
        // A mismatch shows a toast and sends nothing.
        if (!newPassword.equals(rePassword)) {
            ToastUtils.show(this, "两次输入密码不一致!");
            return;
        }

        UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
        // Only the output of PasswordEncryptor.encrypt is put into the request, never the typed
        // password.
        userUpdateRequest.setAction(2);
        userUpdateRequest.setPhone(phone);
        userUpdateRequest.setCode(verifyCode);
        userUpdateRequest.setPwd(PasswordEncryptor.encrypt(newPassword));

        ((AccountPresenter) viewModel).updateUser(userUpdateRequest);
    }

    /**
     * A missing title or the forgot-password title both give the forgot-password page name; any
     * other title gives the change-password name.
     */
    @Override
    protected String getPageTitle() {
        // 未传标题时按“忘记密码”处理
        if (activityTitle == null || activityTitle.equals("忘记密码"))
            return "忘记密码页";
        else
            return "修改密码页";
    }

    /**
     * A null title opens the screen in forgot-password mode.
     */
    public static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_TITLE, title);
        activity.startActivity(intent);
    }
}
