/*
 * Lets the user pick a gender during onboarding, submits it and then moves on. Tapping one of the
 * two images stores GENDER_MALE or GENDER_FEMALE in a shared UserUpdateRequestV2, moves the
 * highlighted border to that image and enables the confirm button. Confirming sends that request
 * through the SelectSexViewModel. A type 0 data event then opens AddIconAndNickActivity with the
 * gender and name when the launch type is 0, or HomeActivity with the stack cleared for any other
 * type. Back presses do nothing and the toolbar's navigation icon is removed, so confirming is the
 * only way forward.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.RoundImageView;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequestV2;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.SelectSexViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SelectSexActivity extends AbsMVVMBaseActivity {

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final String EXTRA_GENDER = "gender";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_TYPE = "type";

    @BindView(R.id.okTv)
    Button okTv;
    @BindView(R.id.iv_male)
    RoundImageView ivMale;
    @BindView(R.id.iv_female)
    RoundImageView ivFemale;

	/**
	 * Name passed in by the launching page and forwarded to AddIconAndNickActivity after a
	 * successful submit.
	 */
	private String name;
	/**
	 * Launch type from the intent, 0 when absent. Type 0 leads to the nickname step after submit;
	 * any other value leads home.
	 */
	private int type;
    private UserUpdateRequestV2 userRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_sex;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected SelectSexViewModel newViewModel() {
        return new SelectSexViewModel(this);
    }

    @Override
    protected void initData() {
    	name = getIntent().getStringExtra(EXTRA_NAME);
    	type = getIntent().getIntExtra(EXTRA_TYPE, 0);

        midTextView.setText("选择性别");
        toolbar.setNavigationIcon(null);

        observeViewModel();
    }

    private void observeViewModel() {
        viewModel = newViewModel();
        // Shared by the click handler, which writes the gender, and the data consumer, which reads
        // the submitted gender back out.
        userRequest = new UserUpdateRequestV2();

        // Events are delivered on the main thread because the handlers start activities, change
        // views and show toasts.
        addDisposable(viewModel.getDataObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(BaseViewModel.DataEvent event) {
                        if(event.type == 0) {
							if(type == 0) {
								AddIconAndNickActivity.start(SelectSexActivity.this, userRequest.getGender(), name);
								finish();
							}else {
								HomeActivity.start(SelectSexActivity.this);
								finish();
								clearActivityStack();
							}
                        }
                    }
                }));

        addDisposable(viewModel.getErrorObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(BaseViewModel.ErrorEvent event) {
                        if(event.type == 0) {
                            // Only type 0 errors are shown, as a toast of the event's message.
                            ToastUtils.show(SelectSexActivity.this, event.message + "");
                        }
                    }
                }));

        addDisposable(viewModel.getLoadingObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(BaseViewModel.LoadingEvent event) {
                        if(event.type == 0) {
                            // Type 0 loading events show or hide the loading indicator.
                            setLoadingVisible(event.loading);
                        }
                    }
                }));
    }

	@OnClick({R.id.okTv, R.id.iv_male, R.id.iv_female})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.okTv:
				// A gender of -1 counts as no choice yet and only shows a hint; any other value
				// submits the request.
				if(userRequest.getGender() == -1){
					ToastUtils.show(this , "请选择性别");
				}else{
					((SelectSexViewModel) viewModel).submit(userRequest);
				}
				break;
			case R.id.iv_male:
				userRequest.setGender(GENDER_MALE);
				// Both images keep a 2dp border, so only the colour changes. The chosen image gets
				// the highlight colour and the other gets a fully transparent one.
				ivMale.setBorderColor(Color.parseColor("#FEE13C"));
				ivMale.setBorderWidth(DensityUtils.dp2px(this, 2.0F));
				ivFemale.setBorderColor(Color.parseColor("#00ffffff"));
				ivFemale.setBorderWidth(DensityUtils.dp2px(this, 2.0F));
				// The confirm button is enabled as soon as either gender is tapped.
				okTv.setEnabled(true);
				break;
			case R.id.iv_female:
				userRequest.setGender(GENDER_FEMALE);
				ivMale.setBorderColor(Color.parseColor("#00ffffff"));
				ivMale.setBorderWidth(DensityUtils.dp2px(this, 2.0F));
				ivFemale.setBorderColor(Color.parseColor("#FEE13C"));
				ivFemale.setBorderWidth(DensityUtils.dp2px(this, 2.0F));
				okTv.setEnabled(true);
				break;
			default:
				break;
		}
	}

    /**
     * The body is empty and does not call super, so the back key does nothing on this page.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected String getPageTitle() {
        return "选择性别";
    }

	/**
	 * Puts sex, name and type into the intent under the EXTRA_ keys; initData reads name and type
	 * back from those keys.
	 */
	public static void start(Context activity, int sex, String name, final int type) {
    	Intent intent = new Intent(activity, SelectSexActivity.class);
		intent.putExtra(EXTRA_GENDER, sex);
		intent.putExtra(EXTRA_NAME, name);
		intent.putExtra(EXTRA_TYPE, type);
		activity.startActivity(intent);
	}
}
