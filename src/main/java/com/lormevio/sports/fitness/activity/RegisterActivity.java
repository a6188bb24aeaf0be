/*
 * Drives phone-number registration: the phone number arrives as an intent extra, and three text
 * watchers check the verification code and both passwords so the submit view is enabled only when
 * all three pass. A 59-second countdown controls when the code can be requested again. Requests go
 * through RegisterViewModel, whose data, error and loading streams are subscribed on the main
 * thread in bindViewModel. A data event can restart the countdown, open or refresh an image-code
 * dialog, or store tokens and move on to SelectSexActivity. initData must run readPhoneFromIntent
 * before initViews, because the phone label and every later request use the phone field.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.AppUtils;
import com.lormevio.sports.fitness.widget.ImageCodeDialog;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.RegisterViewModel;
import com.pelrorex.tryfits.common.data.MyTextWatcher;
import com.pelrorex.tryfits.common.data.RequestDatas.DeviceData;
import com.pelrorex.tryfits.common.data.RequestDatas.UserRegisterRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.pelrorex.tryfits.common.utils.PasswordEncryptor;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RegisterActivity extends AbsMVVMBaseActivity implements View.OnClickListener {
    public static final String PHONE_TAG_KEY = "PHONE_TAG";

    /**
     * Each flag holds the result of the last check on one input; updateOkButton enables the submit
     * view only while all three are true.
     */
    private boolean codeValid = false;
    private boolean passwordValid = false;
    private boolean passwordConfirmValid = false;

    private String phone;
    private String verifyCode;
    /**
     * Both fields hold the output of PasswordEncryptor.encrypt, never the typed text. When an
     * input falls outside 6 to 12 characters, the last valid value stays here, but its flag turns
     * false, so submission stays blocked.
     */
    private String password;
    private String passwordConfirm;

    /**
     * Filled in by submitRegister once READ_PHONE_STATE is granted, then reused on later taps.
     */
    private DeviceData device;
    private RxPermissions rxPermissions;
    /**
     * Seconds left before the resend view is enabled again; startCountdown sets it to 59 and each
     * tick lowers it by one.
     */
    private int countdown;
    /**
     * Kept so that a second image-code event updates the dialog already open instead of stacking a
     * new one.
     */
    private ImageCodeDialog imgCodeDialog = null;

    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.VerifiCodeEdit)
    EditText VerifiCodeEdit;
    @BindView(R.id.VerifiCodeTv)
    TextView VerifiCodeTv;
    @BindView(R.id.passwordEdit)
    EditText passwordEdit;
    @BindView(R.id.showPasswordCB)
    CheckBox showPasswordCB;
    @BindView(R.id.passwordConfirmEdit)
    EditText passwordConfirmEdit;
    @BindView(R.id.showPasswordConfirmCB)
    CheckBox showPasswordConfirmCB;
    @BindView(R.id.okTv)
    View okTv;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * Returns a new instance on each call; bindViewModel assigns one to viewModel and subscribes
     * to it, so later casts of viewModel refer to that instance.
     */
    protected RegisterViewModel newViewModel(){
        return new RegisterViewModel(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_main_layout;
    }

    @Override
    protected void initData() {
        readPhoneFromIntent();
        initViews();
        bindViewModel();
    }

    private void readPhoneFromIntent() {
        phone = getIntent().getStringExtra(PHONE_TAG_KEY);
    }

    private void initViews() {
        setTitle("注册");
        tvPhone.setText(phone);
        setBackVisible(true);
        VerifiCodeTv.setOnClickListener(this);
        okTv.setOnClickListener(this);

        VerifiCodeEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                verifyCode = editable.toString();
                // Exactly 4 characters counts as valid; a 3- or 5-character entry clears the flag.
                if (verifyCode.length() == 4) {
                    codeValid = true;
                } else {
                    codeValid = false;
                }
                updateOkButton();
            }
        });

        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString();
                // Lengths from 6 to 12 inclusive pass, so 6 passes and 5 or 13 fail; only a
                // passing value is encrypted and stored in the outer field.
                if (password.length() >= 6 && password.length() <= 12) {
                    passwordValid = true;
                    RegisterActivity.this.password = PasswordEncryptor.encrypt(password);
                } else {
                    passwordValid = false;
                }
                updateOkButton();
            }
        });

        passwordConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordConfirmEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String password = editable.toString();
                if (password.length() >= 6 && password.length() <= 12) {
                    passwordConfirmValid = true;
                    passwordConfirm = PasswordEncryptor.encrypt(password);
                } else {
                    passwordConfirmValid = false;
                }
                updateOkButton();
            }
        });

        // Checking the box shows the plain text and unchecking it masks the text again; this
        // affects only this field, and the confirmation field has its own checkbox below.
        showPasswordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Swapping the transformation method moves the cursor, so it is put back at the
                // end of the text.
                passwordEdit.setSelection(passwordEdit.length());
            }
        });

        showPasswordConfirmCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    passwordConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordConfirmEdit.setSelection(passwordConfirmEdit.length());
            }
        });

        // Starts the countdown on entry, so the resend view stays disabled for the first 59
        // seconds, just as after a successful send.
        startCountdown();
    }

    private void bindViewModel() {
        viewModel = newViewModel();
        // submitRegister uses this to ask for READ_PHONE_STATE before it reads device data.
        rxPermissions = new RxPermissions(this);
        // event type 0: verification code sent, 1: registered, 2: image code needed
        addDisposable(((RegisterViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        if (dataEvent.type == 0) {
                            startCountdown();
                        } else if (1 == dataEvent.type) {
                            // A type 1 event carries an AccessTokenResponse; both tokens are saved
                            // through TokenStore before SelectSexActivity starts with the returned
                            // gender and name.
                            AccessTokenResponse response = (AccessTokenResponse) dataEvent.data;
                            TokenStore.getInstance(RegisterActivity.this).setToken(response.getToken());
                            TokenStore.getInstance(RegisterActivity.this).setRefreshToken(response.getRefreshToken());
                            SelectSexActivity.start(RegisterActivity.this, response.getGender(),
                                    response.getName(), 0);
                            // finish closes this screen, then clearActivityStack runs.
                            finish();
                            clearActivityStack();
                        } else if (2 == dataEvent.type) {
                            ImgCodeModel model = (ImgCodeModel) dataEvent.data;
                            // A dialog that is already showing only receives the new image, which
                            // is what follows onRefresh; otherwise a new dialog is built and given
                            // its listener.
                            if (imgCodeDialog != null && imgCodeDialog.isShowing()) {
                                imgCodeDialog.updateImgCode(model);
                            } else {
                                imgCodeDialog = new ImageCodeDialog(RegisterActivity.this, model);
                                imgCodeDialog.setListener(new ImageCodeDialog.ImageCodeListener() {
                                    // Refresh asks the view model for another image code, which
                                    // comes back as another type 2 event and reaches updateImgCode
                                    // above.
                                    @Override
                                    public void onRefresh() {
                                        ((RegisterViewModel) viewModel).requestImageCode();
                                    }

                                    // Confirm sends the verification code again, this time with
                                    // the image id and the entered code; success arrives as a type
                                    // 0 event and restarts the countdown.
                                    @Override
                                    public void onConfirm(ImgCodeModel model) {
                                        ((RegisterViewModel) viewModel).sendVerifyCode(phone, model.getId(), model.getCode());
                                    }
                                });
                                imgCodeDialog.show();
                            }
                        }
                    }
                })
        );

        addDisposable(((RegisterViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        // Only type 0 errors are checked for code 2060, which requests an image
                        // code instead of showing a toast; every other error is shown as a toast,
                        // and the "" prefix turns a null message into the text "null".
                        if (errorEvent.type == 0) {
                            if (2060 == errorEvent.code) {
                                ((RegisterViewModel) viewModel).requestImageCode();
                            } else {
                                ToastUtils.show(RegisterActivity.this, "" + errorEvent.message);
                            }
                        } else {
                            ToastUtils.show(RegisterActivity.this, "" + errorEvent.message);
                        }
                    }
                })
        );

        addDisposable(((RegisterViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        // Shows or hides the loading indicator to match each event.
                        setLoadingVisible(loadingEvent.loading);
                    }
                })
        );
    }

    private void startCountdown() {
        // Worked example: the text starts at 59 and each 1-second tick lowers it by one. The 59th
        // tick, about 59 seconds in, brings it to 0, re-enables the view and shows the retry text,
        // and take(59) ends the stream right after that tick.
        countdown = 59;
        VerifiCodeTv.setEnabled(false);
        VerifiCodeTv.setText(String.format(getString(R.string.veri_code_msg), countdown));
        addDisposable(
                Flowable.interval(1000L, TimeUnit.MILLISECONDS)
                        .take(59L)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                // Ticks that arrive while the activity is finishing are ignored,
                                // so no view is touched.
                                if (isFinishing()) return;
                                countdown--;
                                if (countdown <= 0) {
                                    VerifiCodeTv.setEnabled(true);
                                    VerifiCodeTv.setText("重新获取");
                                } else {
                                    VerifiCodeTv.setText(String.format(getString(R.string.veri_code_msg), countdown));
                                }
                            }
                        })
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okTv:
                submitRegister();
                break;
            // A plain tap sends an empty image id and code; if the server answers with error 2060,
            // the error handler requests an image code and the dialog opens.
            case R.id.VerifiCodeTv:
                ((RegisterViewModel) viewModel).sendVerifyCode(phone, "", "");
                break;
        }
    }

    /**
     * All three watchers call this, so the button state follows every keystroke.
     */
    private void updateOkButton() {
        if (codeValid && passwordValid && passwordConfirmValid) {
            okTv.setEnabled(true);
        } else {
            okTv.setEnabled(false);
        }
    }

    private void submitRegister() {
        // Compares the encrypted forms: a null or empty password, or one that differs from the
        // confirmation, stops here with a mismatch toast.
        if (TextUtils.isEmpty(password) || !password.equals(passwordConfirm)) {
            ToastUtils.show(this, "两次密码不一致");
            return;
        }
        // Device data needs READ_PHONE_STATE, and the permission is requested only while device is
        // still null.
        if (device == null) {
            addDisposable(
                    PermissionHelper.request(rxPermissions, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            device = AppUtils.getDeviceData(RegisterActivity.this);
                        }

                        @Override
                        public void onDenied(String msg) {
                            ToastUtils.show(RegisterActivity.this, msg);
                        }
                    }, "android.permission.READ_PHONE_STATE")
            );
        }

        // If the grant callback has not set device by the time the request call returns, nothing
        // is sent on this tap and the user must tap again.
        if (device == null) return;

        // The request carries the phone, the encrypted password, the 4-character code and the
        // device data; the result comes back through the data or error stream.
        UserRegisterRequest userRegisterRequest = new UserRegisterRequest();
        userRegisterRequest.setPhone(phone);
        userRegisterRequest.setPwd(password);
        userRegisterRequest.setCode(verifyCode);
        userRegisterRequest.setDevice(device);

        ((RegisterViewModel) viewModel).register(userRegisterRequest);
    }

    /**
     * Puts the phone under PHONE_TAG_KEY, which readPhoneFromIntent reads back.
     */
    public static void start(Activity context, String phone) {
        Intent starter = new Intent(context, RegisterActivity.class);
        starter.putExtra(PHONE_TAG_KEY, phone);
        context.startActivity(starter);
    }

    @Override
    protected String getPageTitle() {
        return "注册页";
    }
}
