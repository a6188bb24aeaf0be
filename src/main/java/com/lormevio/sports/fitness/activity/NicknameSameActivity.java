/*
 * Collects a replacement nickname during social sign-up and sends the registration again. The
 * SNSRegisterRequest arrives as an intent extra; its avatar is loaded into the header, and each OK
 * press writes the typed name onto it before passing it to LoginViewModel.snsRegister. On success,
 * the returned token and refresh token are saved in TokenStore, the home screen is started and the
 * activity stack is cleared. Error events show their message in a toast, and loading events show
 * or hide the loading indicator.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.MyTextWatcher;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSRegisterRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.net.EditTextUtils;
import com.pelrorex.tryfits.common.utils.CommonUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.LoginViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class NicknameSameActivity extends AbsMVVMBaseActivity {

    /**
     * Extra key shared by start, which writes the request, and setupViews, which reads it back.
     */
    public final static String snsRequestTag = "SNSRegisterRequest.Tag";
    @BindView(R.id.avatarImageView)
    ImageView avatarImageView;
    @BindView(R.id.nameEdit)
    EditText nameEdit;
    @BindView(R.id.okTv)
    View okTv;
    /**
     * Raw typed text, not trimmed, so leading or trailing spaces are sent as they were typed.
     */
    private String nickName = null;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected LoginViewModel newViewModel() {
        return new LoginViewModel(this);
    }

    @Override
    protected void initData() {
        setEventBusEnabled(true);
        setupViews();
        observeViewModel();
        // Registered last because the click uses snsRequest, read in setupViews, and viewModel,
        // assigned in observeViewModel.
        setupSubmitClick();
    }

    @Override
    protected String getPageTitle() {
        return "昵称重复页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nickname_same_main_layout;
    }

    private void setupViews() {
        setTitle("修改昵称");
        EditTextUtils.configure(nameEdit);
        nameEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                nickName = s.toString();
                // okTv is enabled only while hasText accepts the current text; it is disabled
                // again as soon as the field no longer passes.
                if (CommonUtils.hasText(nickName)) {
                    okTv.setEnabled(true);
                } else {
                    okTv.setEnabled(false);
                }
            }
        });
        // Read back here because both the avatar load below and every later click need the same
        // request object.
        snsRequest = (SNSRegisterRequest) getIntent().getSerializableExtra(snsRequestTag);
        Glide.with(this).load(snsRequest.getAvatar()).into(avatarImageView);
    }

    private void observeViewModel() {
        // setupSubmitClick casts this instance when calling snsRegister.
        viewModel = newViewModel();
        addDisposable(((LoginViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // Only type 1 events are handled, and their data is cast to
                        // AccessTokenResponse.
                        if (1 == dataEvent.type) {
                            AccessTokenResponse response = (AccessTokenResponse) dataEvent.data;
                            // Both tokens are written to TokenStore before the home screen starts,
                            // so they are already stored when it opens.
                            TokenStore.getInstance(NicknameSameActivity.this).setToken(response.getToken());
                            TokenStore.getInstance(NicknameSameActivity.this).setRefreshToken(response.getRefreshToken());
                            HomeActivity.start(NicknameSameActivity.this);
                            // Called after HomeActivity.start, so the newly started home screen is
                            // what remains.
                            clearActivityStack();
                        }
                    }
                }));
        addDisposable(((LoginViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (1 == errorEvent.type) {
                            // Concatenating with an empty string makes the toast show "null" when
                            // the message is null.
                            ToastUtils.show(NicknameSameActivity.this,""+errorEvent.message);
                        }
                    }
                }));
        addDisposable(((LoginViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        if (1 == loadingEvent.type) {
                            // The loading indicator is shown while the flag is true and hidden
                            // when it turns false.
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                }));
    }

    private void setupSubmitClick() {
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is written onto the same request object on every press, so a retry
                // after an error resends everything else unchanged.
                snsRequest.setName(nickName);
                ((LoginViewModel) viewModel).snsRegister(snsRequest);
            }
        });
    }

    /**
     * Assigned in setupViews and read by the submit click handler.
     */
    public SNSRegisterRequest snsRequest;

    /**
     * The request travels as a Serializable extra under snsRequestTag.
     */
    public static void start(Activity from, SNSRegisterRequest request) {
        Intent intent = new Intent(from, NicknameSameActivity.class);
        intent.putExtra(snsRequestTag, request);
        from.startActivity(intent);
    }
}
