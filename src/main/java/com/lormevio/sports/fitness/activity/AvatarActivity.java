/*
 * Previews an image given by Uri and, on confirm, sends it to AvatarViewModel, either as an avatar
 * update or, during registration, as an upload. initViews asks for storage permissions and decodes
 * and shows the bitmap only after they are granted; if decoding fails, the confirm button is
 * disabled. Results come back as data events: type 0 finishes with a toast, and type 1 returns the
 * uploaded source URL to the caller under avatarUrlExtra.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.widget.RoundImageView;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.AvatarViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.SourceResponse;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;

public class AvatarActivity extends AbsMVVMBaseActivity {
	public static final String avatarUriExtra = "AVATAR_URI";
	public static final String registerTagExtra = "REGISTER_TAG";

	/**
	 * Request code used by start; callers match it in onActivityResult and read avatarUrlExtra
	 * from the result.
	 */
	public final static int avatarRequestCode = 1010;
	public final static String avatarUrlExtra = "AVATAR_URL";

	@BindView(R.id.avatarImageView)
	RoundImageView avatarImageView;
	@BindView(R.id.okTv)
	TextView okTv;

	private Uri avatarUri;
	/**
	 * Read from the intent; true makes confirm call uploadAvatar instead of updateAvatar.
	 */
	private boolean registering = false;
	private RxPermissions permissionHelper;

	@Override
	protected BaseViewModel createViewModel() {
		return newViewModel();
	}

	protected AvatarViewModel newViewModel() {
		return new AvatarViewModel(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_avatar_main_layout;
	}

	@Override
	protected void initData() {
		initViews();
		bindViewModel();
		bindListeners();
	}

	private void initViews() {
		setTitle("修改头像");
		avatarUri = (Uri) getIntent().getParcelableExtra(avatarUriExtra);
		registering = getIntent().getBooleanExtra(registerTagExtra, false);
		permissionHelper = new RxPermissions(this);
		// The picked image can only be shown once storage access is granted
		addDisposable(PermissionHelper.request(permissionHelper, new PermissionCallback() {
			@Override
			public void onGranted() {
				try {
					// getBitmap throws IOException when the Uri cannot be read. That case and a
					// null bitmap both fall through to disable the confirm button and show a
					// toast.
					Bitmap mBitmap =
							MediaStore.Images.Media.getBitmap(getContentResolver(), avatarUri);
					if (mBitmap != null) {
						avatarImageView.setImageBitmap(mBitmap);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				okTv.setEnabled(false);
				ToastUtils.show(AvatarActivity.this, "图片读取失败");
			}

			@Override
			public void onDenied(String error) {
				ToastUtils.show(AvatarActivity.this, error);
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE));
	}

	private void bindViewModel() {
		viewModel = newViewModel();
		addDisposable(((AvatarViewModel) viewModel).getDataObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BaseViewModel.DataEvent>() {
					@Override
					public void accept(BaseViewModel.DataEvent dataEvent)
							throws Exception {
						// Type 0 finishes without a result intent; type 1 finishes with RESULT_OK
						// and the uploaded source URL.
						if (dataEvent.type == 0) {
							ToastUtils.show(AvatarActivity.this, "修改成功");
							AvatarActivity.this.finish();
						} else if (1 == dataEvent.type) {
							SourceResponse sourceResponse = (SourceResponse) dataEvent.data;
							Intent intent = new Intent();
							intent.putExtra(avatarUrlExtra, sourceResponse.getSourceUrl());
							AvatarActivity.this.setResult(RESULT_OK, intent);
							AvatarActivity.this.finish();
							ToastUtils.show(AvatarActivity.this, "修改成功");
						}
					}
				}));
		addDisposable(((AvatarViewModel) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
					@Override
					public void accept(BaseViewModel.ErrorEvent errorEvent)
							throws Exception {
						// Both error types are shown the same way, as a toast of the message.
						if (errorEvent.type == 0) {
							ToastUtils.show(AvatarActivity.this, "" + errorEvent.message);
						} else if (1 == errorEvent.type) {
							ToastUtils.show(AvatarActivity.this, "" + errorEvent.message);
						}
					}
				}));
		addDisposable(((AvatarViewModel) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<BaseViewModel.LoadingEvent>() {
					@Override
					public void accept(BaseViewModel.LoadingEvent loadingEvent)
							throws Exception {
						// Both loading types drive the same showLoading and hideLoading indicator.
						if (loadingEvent.type == 0) {
							if (loadingEvent.loading) {
								showLoading();
							} else {
								hideLoading();
							}
						} else if (1 == loadingEvent.type) {
							if (loadingEvent.loading) {
								showLoading();
							} else {
								hideLoading();
							}
						}
					}
				}));
	}

	private void bindListeners() {
		okTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch follows the flag read from the intent: profile update normally,
				// upload while registering.
				if (!registering) {
					((AvatarViewModel) viewModel).updateAvatar(avatarUri);
				} else {
					((AvatarViewModel) viewModel).uploadAvatar(avatarUri);
				}
			}
		});
	}

	/**
	 * Started for a result with avatarRequestCode, so the caller can pick up the URL returned on
	 * the upload path.
	 */
	public static void start(Activity context, Uri avatarUri,
			boolean registering) {
		Intent intent = new Intent(context, AvatarActivity.class);
		intent.putExtra(avatarUriExtra, avatarUri);
		intent.putExtra(registerTagExtra, registering);
		context.startActivityForResult(intent, avatarRequestCode);
	}

	@Override
	protected String getPageTitle() {
		return "修改头像页";
	}
}
