/*
 * Lets the user edit their nickname and submit it as a user update. start passes the current name
 * as an extra; setupViews fills the field with it, keeps the trimmed text in nickName on each
 * edit, and enables the OK view only when that text is non-empty. Pressing OK sends a
 * UserUpdateRequest carrying nickName through AccountPresenter. A success event shows a toast and
 * closes the screen, an error event shows its message in a toast, and loading events show or hide
 * the loading indicator.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.MyTextWatcher;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.net.EditTextUtils;
import com.pelrorex.tryfits.common.utils.CommonUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.AccountPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class NickNameActivity extends AbsMVVMBaseActivity {

    /**
     * Key under which start stores the current nickname and setupViews reads it back.
     */
    public final static String nameKeyExtra = "NAME_KEY";
    @BindView(R.id.nickNameEdit)
    EditText nickNameEdit;
    @BindView(R.id.okTv)
    View okTv;
    /**
     * Holds the name to submit: the intent extra at first, then the trimmed field text after each
     * edit.
     */
    private String nickName = null;

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected AccountPresenter newViewModel() {
        return new AccountPresenter(this);
    }

    @Override
    protected void initData() {
        setupViews();
        observeViewModel();
    }

    @Override
    protected String getPageTitle() {
        return "修改昵称页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nickname_main_layout;
    }

    private void setupViews() {
        setTitle("修改昵称");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNickName();
            }
        });
        EditTextUtils.configure(nickNameEdit);
        nickName = getIntent().getStringExtra(nameKeyExtra);
        nickNameEdit.setText(nickName);
        // Moves the cursor to the end of the prefilled name so typing continues after it.
        nickNameEdit.setSelection(nickNameEdit.length());
        nickNameEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so "  Tom " is stored as "Tom", and input made only of
                // spaces becomes empty, which disables OK.
                nickName = s.toString().trim();
                if (CommonUtils.hasText(nickName)) {
                    okTv.setEnabled(true);
                } else {
                    okTv.setEnabled(false);
                }
            }
        });
    }

    private void observeViewModel() {
        // submitNickName casts this instance, so a click depends on this assignment having already
        // run.
        viewModel = newViewModel();
        addDisposable(((AccountPresenter) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent dataEvent) {
                        // Only type 1 events are handled; on success the screen closes and the
                        // user returns to the previous one.
                        if (1 == dataEvent.type) {
                            ToastUtils.show(NickNameActivity.this,"昵称修改成功!");
                            NickNameActivity.this.finish();
                        }
                    }
                }));
        addDisposable(((AccountPresenter) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent errorEvent) {
                        if (1 == errorEvent.type) {
                            // Concatenating with an empty string always yields text, so a null
                            // message is shown as "null".
                            ToastUtils.show(NickNameActivity.this,""+errorEvent.message);
                        }
                    }
                }));
        addDisposable(((AccountPresenter) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent loadingEvent) {
                        if (1 == loadingEvent.type) {
                            // The loading indicator follows the flag in both directions, shown
                            // when it is true and hidden when it is false.
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                }));
    }

    /**
     * Sends whatever nickName holds, which is the prefilled extra if the field was never edited.
     */
    private void submitNickName(){
        UserUpdateRequest request = new UserUpdateRequest();
        request.setName(nickName);
        ((AccountPresenter)viewModel).updateUser(request);
    }

    /**
     * Stores the current nickname under nameKeyExtra so that the edit field opens prefilled.
     */
    public static void start(Activity from,String nick) {
        Intent intent = new Intent(from, NickNameActivity.class);
        intent.putExtra(nameKeyExtra, nick);
        from.startActivity(intent);
    }
}
