/*
 * Publishes a moment to the Try feed with the user's own text. initViews reads the moment id, user
 * name, title and image URL from the intent extras and shows them. Tapping the toolbar end text
 * calls ShareViewModel.shareMoment with the edited content. bindViewModel subscribes to the view
 * model's data, error and loading streams on the main thread and handles only events of type 0:
 * success toasts and closes the page, errors are toasted, loading toggles the indicator. initData
 * binds the view model before setting listeners, so the streams are observed before a publish can
 * start.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.DataEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.ErrorEvent;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel.LoadingEvent;
import com.pelrorex.tryfits.common.viewmodel.ShareViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * try分享页面
 */

public class ActionShareTryActivity extends AbsMVVMBaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by start() and read back in initViews.
     */
    public static final String MOMENT_ID_TAG = "momentId.Tag";
    public static final String USER_NAME_TAG = "userName.Tag";
    public static final String TITLE_TAG = "title.Tag";
    public static final String IMG_TAG = "img.Tag";
    @BindView(R.id.contentEdit)
    EditText contentEdit;
    @BindView(R.id.mImgView)
    ImageView mImgView;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.titleTv)
    TextView titleTv;
    private String momentId;
    private String userName;
    private String title;
    private String img;

    /**
     * createViewModel and bindViewModel each call newViewModel, so bindViewModel replaces
     * viewModel with a second ShareViewModel. The subscriptions and shareMoment use that second
     * instance.
     */
    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    protected ShareViewModel newViewModel() {
        return new ShareViewModel(this);
    }

    @Override
    protected void initData() {
        // initViews runs first because setEndText configures the toolbar end text that
        // setListeners then attaches the click listener to.
        initViews();
        bindViewModel();
        setListeners();
    }

    private void initViews() {
        setTitle("分享");
        // Puts the publish label on the toolbar end text, which setListeners turns into the
        // publish trigger.
        setEndText(null, Color.parseColor("#262A32"), 13, "发布");
        momentId = getIntent().getStringExtra(MOMENT_ID_TAG);
        userName = getIntent().getStringExtra(USER_NAME_TAG);
        title = getIntent().getStringExtra(TITLE_TAG);
        img = getIntent().getStringExtra(IMG_TAG);
        // dontAnimate shows the loaded image without a transition; share_img_error fills the view
        // until then.
        Glide.with(this).load(img).centerCrop().dontAnimate().placeholder(R.drawable.share_img_error).into(mImgView);
        titleTv.setText("" + title);
        nameTv.setText("by " + userName);
    }

    private void bindViewModel() {
        viewModel = newViewModel();
        // addDisposable keeps the subscriptions tied to the activity; each stream is observed on
        // the main thread because its handler changes UI.
        addDisposable(((ShareViewModel) viewModel).getDataObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.DataEvent>() {
                    @Override
                    public void accept(DataEvent dataEvent) {
                        // Only type 0 events are handled; data events of any other type are
                        // ignored.
                        if (dataEvent.type == 0) {
                            ToastUtils.show(ActionShareTryActivity.this, "分享成功");
                            // Successful publish toasts and closes the page.
                            finish();
                        }
                    }
                }));
        addDisposable(((ShareViewModel) viewModel).getErrorObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
                    @Override
                    public void accept(ErrorEvent errorEvent) {
                        if (errorEvent.type == 0) {
                            ToastUtils.show(ActionShareTryActivity.this, errorEvent.message + "");
                        }
                    }
                }));

        addDisposable(((ShareViewModel) viewModel).getLoadingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
                    @Override
                    public void accept(LoadingEvent loadingEvent) {
                        if (loadingEvent.type == 0) {
                            setLoadingVisible(loadingEvent.loading);
                        }
                    }
                })
        );

    }

    private void setListeners() {
        endTextView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only the toolbar end text has this listener; any other id falls through to default and
        // does nothing.
        switch (view.getId()) {
            case R.id.toolbar_end_textview:
                ((ShareViewModel) viewModel).shareMoment(momentId, contentEdit.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Extras written here are read back in initViews under the same keys.
     */
    public static void start(Context mContext, String momentId, String userName, String title, String imgUrl) {
        Intent intent = new Intent(mContext, ActionShareTryActivity.class);
        intent.putExtra(MOMENT_ID_TAG, momentId);
        intent.putExtra(USER_NAME_TAG, userName);
        intent.putExtra(TITLE_TAG, title);
        intent.putExtra(IMG_TAG, imgUrl);
        mContext.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "分享到Try-发布页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action_share_try_main_layout;
    }
}
