/*
 * Lets the user edit their signature text and publish it through an AccountPresenter. The starting
 * text arrives as the defaultSign intent extra, which handleIntent reads and initViews places in
 * the field, so handleIntent has to run before initData. Publishing sends a UserUpdateRequest
 * tagged with type 8, and the data, error and loading streams act only on events with that tag. On
 * success a toast is shown and the page closes; on error the message is shown.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.AccountPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ModifySignActivity extends AbsMVVMBaseActivity {
    @BindView(R.id.modify_sign)
    EditText signEt;
    @BindView(R.id.modify_sign_count)
    TextView signCount;

    /**
     * Signature passed in by start(); a null or empty value means the field starts blank.
     */
    private String defaultSign;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected AccountPresenter newViewModel() {
        return new AccountPresenter(this);
    }

    @Override
    protected void initData() {
        initViews();
        bindViewModel();
    }

    @Override
    protected void handleIntent(Intent intent) {
        if(intent != null) {
            defaultSign = intent.getStringExtra("defaultSign");
        }
    }

    private void initViews() {
        setTitle("修改签名");
        // The end text acts as the publish button and calls submitSign.
        setEndText(null, -1, 17, "发布");
        setEndClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSign();
            }
        });

        signEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 60; for example, 12 characters give 12/60.
                if(s != null && s.length() >= 0) {
                    signCount.setText(s.length() + "/60");
                }
            }
        });

        // The watcher is attached before this setText, so the counter also shows the length of the
        // prefilled text. The cursor is then moved to the end.
        if(!TextUtils.isEmpty(defaultSign)) {
            signEt.setText(defaultSign);
            signEt.setSelection(signEt.length());
        }

    }

    private void bindViewModel() {
        // Replaces viewModel with a new AccountPresenter. submitSign calls updateUser on this same
        // instance, so its results reach these subscriptions.
        viewModel = newViewModel();
        addDisposable(((AccountPresenter)viewModel).getDataObservable()
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                          @Override
                          public void accept(BaseViewModel.DataEvent event) {
                              // Type 8 matches the tag that submitSign passes to updateUser, so
                              // events from other requests on the presenter are ignored.
                              if(event.type == 8) {
                                  ToastUtils.show(ModifySignActivity.this, "签名修改成功");
                                  finish();
                              }
                          }
                      }));
        addDisposable(((AccountPresenter)viewModel).getErrorObservable()
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                          @Override
                          public void accept(BaseViewModel.ErrorEvent event) {
                              if(event.type == 8) {
                                  ToastUtils.show(ModifySignActivity.this, ""+ event.message);
                              }
                          }
                      }));
        addDisposable(((AccountPresenter)viewModel).getLoadingObservable()
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                          @Override
                          public void accept(BaseViewModel.LoadingEvent event) {
                              if(event.type == 8) {
                                  setLoadingVisible(event.loading);
                              }
                          }
                      }));
    }

    private void submitSign() {
        String sign = "";
        // An empty field sends an empty string rather than null.
        if(signEt.getText() != null && signEt.getText().length() > 0) {
            sign = signEt.getText().toString();
        }
        UserUpdateRequest request = new UserUpdateRequest();
        request.setSign(sign);
        ((AccountPresenter)viewModel).updateUser(request, 8);
    }

    public static void start(Context context, String defaultSign) {
        Intent intent = new Intent(context, ModifySignActivity.class);
        // A null defaultSign is stored as it is; handleIntent then reads null and the field starts
        // blank.
        intent.putExtra("defaultSign", defaultSign);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_sign_layout;
    }

    @Override
    protected String getPageTitle() {
        return "签名修改页面";
    }
}
