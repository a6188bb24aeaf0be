/*
 * Shows the signed-in user's profile and lets the user edit city, avatar, cover and other fields.
 * An AccountPresenter reports results on data, error and loading streams, and tags each event with
 * an integer type that subscribeData routes: 0 user info, 2 logout, 4 city list, 5 picker
 * position, 6 city update, 7 cover upload. A picture change runs as a chain: permission requests,
 * then a camera or gallery activity, then a system crop into zoom.jpg, finished in
 * onActivityResult. cameraUri and cropUri carry the image between these steps.
 */
package com.lormevio.sports.fitness.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IntRange;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.helper.DialogUtils;
import com.lormevio.sports.fitness.listener.ProgressCallback;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.lormevio.sports.fitness.widget.CityPickerDialog;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.permission.PermissionCallback;
import com.pelrorex.tryfits.common.permission.PermissionHelper;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserInfoBean;
import com.pelrorex.tryfits.common.data.commonDatas.ChinaCity;
import com.pelrorex.tryfits.common.data.eventData.LogOutData;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.viewmodel.AccountPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.utils.ContextUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersonalCenterActivity extends AbsMVVMBaseActivity {

    /**
     * Request codes for startActivityForResult. As used by openCamera, openGallery and cropImage,
     * REQUEST_CAMERA_AVATAR and REQUEST_PICK_PHOTO mark camera photos for avatar and cover.
     * REQUEST_CAMERA_COVER and REQUEST_PICK_COVER mark gallery picks for avatar and cover, and the
     * two crop codes mark crop results.
     */
    public static final int REQUEST_CAMERA_AVATAR = 0;
    public static final int REQUEST_CAMERA_COVER = 1;
    public static final int REQUEST_CROP_AVATAR = 2;
    public static final int REQUEST_PICK_PHOTO = 3;
    public static final int REQUEST_PICK_COVER = 4;
    public static final int REQUEST_CROP_COVER = 5;

    @BindView(R.id.user_avatar)
    ImageView avatarImage;
    @BindView(R.id.user_name)
    TextView nameItemTv;
    @BindView(R.id.user_phone)
    TextView userPhone;
    @BindView(R.id.user_sex)
    TextView userSex;
    @BindView(R.id.user_city)
    TextView userCity;
    @BindView(R.id.user_signature)
    TextView userSignature;
    @BindView(R.id.user_bing_account)
    TextView userBingAccount;
    @BindView(R.id.user_change_password)
    TextView userChangePassword;
    @BindView(R.id.logout)
    TextView logout;
    @BindView(R.id.phone_state)
    ImageView phoneState;
    @BindView(R.id.modify_city)
    RelativeLayout modifyCity;
    @BindView(R.id.modify_password)
    RelativeLayout modifyPassword;
    @BindView(R.id.modify_avatar)
    RelativeLayout modifyAvatar;
    @BindView(R.id.modify_signture)
    RelativeLayout modifySignture;
    @BindView(R.id.modify_name)
    RelativeLayout modifyName;
    @BindView(R.id.modify_phone)
    RelativeLayout modifyPhone;
    @BindView(R.id.bing_account)
    RelativeLayout bingAccount;
    @BindView(R.id.modify_cover)
    RelativeLayout modifyCover;
    @BindView(R.id.user_bg)
    ImageView userBg;
    @BindView(R.id.commonView)
    CommonView commonView;

    private ActionSheetDialog avatarPickerDialog;
    /**
     * Output location handed to the camera in openCamera and read back when a camera result
     * arrives; it stays null if no camera app was found.
     */
    private Uri cameraUri = null;
    private Uri cropUri = null;

    /**
     * City tree cached from the type 4 event. It is null until the first load, and that null is
     * what makes a modify_city click fetch it.
     */
    private List<ChinaCity> cityList;
    private RxPermissions permissionHelper;
    /**
     * Set by showUserInfo from whether the phone is non-null; the phone row opens the binding
     * screen only while this is false.
     */
    private boolean isPhoneBound = false;
    /**
     * Last profile received as a type 0 event; it is also patched locally after a successful city
     * update.
     */
    private UserInfoBean userInfo = null;
    /**
     * Pending city choice built in the picker callback, holding the province and exactly one city;
     * it is applied to the screen and to userInfo on the type 6 success event.
     */
    private ChinaCity selectedCity = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info_and_logout_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return newViewModel();
    }

    /**
     * Builds the presenter bound to this activity. Both createViewModel and subscribeData call it,
     * and every handler casts viewModel back to this type.
     */
    protected AccountPresenter newViewModel() {
        return new AccountPresenter(PersonalCenterActivity.this);
    }

    @Override
    protected void initData() {

        setTitle("我的信息");

        subscribeData();
        initReloadListener();
    }

    private void showUserInfo(UserInfoBean bean) {

        Glide.with(this).load(bean.getAvatarUrl()).centerCrop().placeholder(R.drawable.default_avatar).into(avatarImage);

        Glide.with(this).load(bean.getCover()).centerCrop().into(userBg);

        userSignature.setText(!TextUtils.isEmpty(bean.getSign()) ? bean.getSign() : "");

        // The city text changes only when both province and city are non-empty; otherwise the view
        // keeps whatever text it already holds.
        if (!TextUtils.isEmpty(bean.getProvince()) && !TextUtils.isEmpty(bean.getCity())) {

            userCity.setText(bean.getProvince() + " " + bean.getCity());
        }

        // Gender 0 and 1 set the label; null or any other value leaves the view unchanged.
        if (bean.getGender() != null) {

            if (bean.getGender() == 0) {

                userSex.setText("男");

            } else if (bean.getGender() == 1) {

                userSex.setText("女");
            }
        }

        nameItemTv.setText(bean.getName() + "");

        // A non-null phone counts as bound: the password row is shown and the phone row stops
        // opening the binding screen. With no phone, the password row is hidden.
        if (bean.getPhone() != null) {

            userPhone.setText(bean.getPhone());

            phoneState.setVisibility(View.GONE);
            modifyPassword.setVisibility(View.VISIBLE);

            isPhoneBound = true;

        } else {

            userPhone.setText("未绑定");

            modifyPassword.setVisibility(View.GONE);
            isPhoneBound = false;
        }
    }

    private void subscribeData() {

        // Assigns a fresh presenter to viewModel; the three subscriptions below and every later
        // presenter call go through this instance.
        viewModel = newViewModel();

        permissionHelper = new RxPermissions(this);

        // Events are moved to the main thread before the handler runs, because every branch
        // updates views.
        addDisposable(((AccountPresenter) viewModel).getDataObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.DataEvent>() {

            @Override
            public void accept(BaseViewModel.DataEvent dataEvent) {

                if (dataEvent.type == 0) {

                    userInfo = (UserInfoBean) dataEvent.data;

                    showUserInfo(userInfo);

                    commonView.showContent();

                } else if (2 == dataEvent.type) {

                    //登出 事件
                    EventBus.getDefault().post(new LogOutData());

                } else if (4 == dataEvent.type) {

                    cityList = (List<ChinaCity>) dataEvent.data;

                    // If the profile already has province and city values, the presenter is asked
                    // to locate them and the answer returns as a type 5 event; otherwise the
                    // picker opens at the first province and city.
                    if (userInfo.getProvinceValue() != null && userInfo.getCityValue() != null) {

                        ((AccountPresenter) viewModel).findCityPosition(cityList, userInfo.getProvinceValue(), userInfo.getCityValue());

                    } else {

                        showCityPicker(cityList, 0, 0);
                    }

                } else if (5 == dataEvent.type) {

                    // Two indexes, province first and then city, used as the picker's starting
                    // selection.
                    int[] position = (int[]) dataEvent.data;

                    showCityPicker(cityList, position[0], position[1]);

                } else if (6 == dataEvent.type) {

                    LogUtils.log("PersonalCenterActivity", "修改城市信息成功");
                    ToastUtils.show(PersonalCenterActivity.this, "修改城市信息成功");

                    if (selectedCity != null) {

                        // Index 0 is the single city stored by the picker callback. Copying it
                        // into userInfo makes the next modify_city click start from the new
                        // position rather than the old one.
                        ChinaCity.CityBean cityBean = selectedCity.getCities().get(0);
                        String provinceName = selectedCity.getName();

                        userCity.setText(provinceName + " " + cityBean.getName());

                        userInfo.setCity(cityBean.getName());
                        userInfo.setProvince(provinceName);
                        userInfo.setProvinceValue(selectedCity.getValue());
                        userInfo.setCityValue(cityBean.getValue());
                    }

                } else if (7 == dataEvent.type) {

                    LogUtils.log("PersonalCenterActivity", "修改背景成功");
                    ToastUtils.show(PersonalCenterActivity.this, "修改个人主页背景成功");

                    // The cover is redrawn only when the event carries a String URL.
                    if (dataEvent.data instanceof String) {

                        String url = (String) dataEvent.data;
                        Glide.with(PersonalCenterActivity.this).load(url).centerCrop().into(userBg);
                    }
                }
            }
        }));

        addDisposable(((AccountPresenter) viewModel).getErrorObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.ErrorEvent>() {

            @Override
            public void accept(BaseViewModel.ErrorEvent errorEvent) {

                if (errorEvent.type == 0) {

                    // For the type 0 profile load, code -2 switches the page to its network error
                    // state and any other code to the generic error state; the message is shown as
                    // a toast in both cases.
                    if (-2 == errorEvent.code) {

                        commonView.showNetError();

                    } else {

                        commonView.showError();
                    }

                    ToastUtils.show(PersonalCenterActivity.this, "" + errorEvent.message);

                } else if (2 == errorEvent.type) {

                    ToastUtils.show(PersonalCenterActivity.this, "" + errorEvent.message);

                } else if (4 == errorEvent.type) {

                    ToastUtils.show(PersonalCenterActivity.this, "" + errorEvent.message);

                } else if (6 == errorEvent.type) {

                    ToastUtils.show(PersonalCenterActivity.this, "" + errorEvent.message);

                } else if (7 == errorEvent.type) {

                    ToastUtils.show(PersonalCenterActivity.this, "" + errorEvent.message);
                }
            }
        }));

        addDisposable(((AccountPresenter) viewModel).getLoadingObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseViewModel.LoadingEvent>() {

            @Override
            public void accept(BaseViewModel.LoadingEvent loadingEvent) {

                if (loadingEvent.type == 0) {

                    // The profile load only turns the page-level loading state on; the data and
                    // error handlers move the page out of it by showing content or an error.
                    if (loadingEvent.loading) {
                        commonView.showLoading();
                    }

                } else if (2 == loadingEvent.type) {

                    // Logout, type 1, city update (6) and cover upload (7) toggle the overlay
                    // indicator both on and off, unlike the page-level state used for type 0.
                    setLoadingVisible(loadingEvent.loading);

                } else if (1 == loadingEvent.type || 6 == loadingEvent.type || 7 == loadingEvent.type) {

                    setLoadingVisible(loadingEvent.loading);

                }
            }
        }));
    }

    /**
     * 显示城市选择弹窗
     */
    private void showCityPicker(List<ChinaCity> cities, int startProvince, int startCity) {

        // The dialog opens at the given province and city indexes and calls back with the chosen
        // indexes and names.
        CityPickerDialog cityPickerDialog = new CityPickerDialog(PersonalCenterActivity.this, cities, startProvince, startCity, new ProgressCallback() {

            @Override
            public void onProgress(int position, String provinceName, int cityPosition, String cityName) {

                UserUpdateRequest request = new UserUpdateRequest();

                // The callback does nothing when the province index falls outside cityList.
                if (position >= 0 && position < cityList.size()) {

                    ChinaCity city = cityList.get(position);

                    //设置省份值
                    request.setProvince(city.getValue());

                    List<ChinaCity.CityBean> cityBeanList = city.getCities();
                    ChinaCity.CityBean bean = cityBeanList.get(cityPosition);
                    //设置城市值
                    int cityValue = bean.getValue();
                    request.setCity(cityValue);

                    // A separate copy holding the province and only the chosen city is kept, so
                    // the type 6 success handler can show the new values without another lookup.
                    selectedCity = new ChinaCity();
                    selectedCity.setName(provinceName);
                    selectedCity.setValue(city.getValue());
                    List<ChinaCity.CityBean> selectCitys = selectedCity.getCities();
                    if (selectCitys == null) {
                        selectCitys = new ArrayList<>();
                    }
                    selectCitys.clear();
                    ChinaCity.CityBean selectedCityBean = new ChinaCity.CityBean();
                    selectedCityBean.setValue(cityValue);
                    selectedCityBean.setName(cityName);
                    selectCitys.add(selectedCityBean);
                    // The update is then sent with type 6, so its success, error and loading
                    // events come back through the type 6 branches of subscribeData.
                    selectedCity.setCities(selectCitys);

                    ((AccountPresenter) viewModel).updateUser(request, 6);
                }
            }
        });

        cityPickerDialog.show();
    }


    /**
     * The profile is fetched again on every resume, so it is redrawn when the user returns from
     * the edit screens started in onKnifeClick. viewModel must already have been set by
     * subscribeData.
     */
    @Override
    protected void onResume() {

        ((AccountPresenter) viewModel).loadUserInfo();
        super.onResume();
    }

    private void initReloadListener() {
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {

                ((AccountPresenter) viewModel).loadUserInfo();
            }
        });
    }

    /**
     * Routes clicks from the bound rows. The avatar and cover rows share one picture flow and
     * differ only in the target they pass to showAvatarPicker.
     */
    @OnClick({R.id.modify_city, R.id.modify_password, R.id.modify_avatar, R.id.modify_signture, R.id.modify_name, R.id.modify_phone, R.id.bing_account, R.id.logout, R.id.modify_cover})
    public void onKnifeClick(View view) {

        switch (view.getId()) {

            case R.id.modify_avatar:

                showAvatarPicker(REQUEST_CAMERA_AVATAR);

                break;
            case R.id.modify_signture:

                ModifySignActivity.start(PersonalCenterActivity.this, userInfo.getSign());
                break;

            case R.id.modify_city:

                // The first click only loads the city list, and the picker opens when the type 4
                // event arrives; later clicks reuse the cached list.
                if (cityList == null) {
                    ((AccountPresenter) viewModel).loadCityData();
                } else if (userInfo != null && userInfo.getProvinceValue() != null && userInfo.getCityValue() != null) {
                    ((AccountPresenter) viewModel).findCityPosition(cityList, userInfo.getProvinceValue(), userInfo.getCityValue());
                } else {
                    showCityPicker(cityList, 0, 0);
                }
                break;
            case R.id.modify_password:

                ChangePasswordActivity.start(PersonalCenterActivity.this, "修改密码");

                break;
            case R.id.modify_name:
                // The nickname screen opens only when the current name is non-empty.
                if (!TextUtils.isEmpty(userInfo.getName())) {
                    NickNameActivity.start(PersonalCenterActivity.this, userInfo.getName());
                }

                break;
            case R.id.modify_phone:

                // Binding is offered only while no phone is bound; once a phone is bound, this row
                // does nothing.
                if (!isPhoneBound) {
                    BindPhoneActivity.start(PersonalCenterActivity.this, userInfo.getName());
                }

                break;
            case R.id.bing_account:

                if (userInfo != null) {
                    BindOtherAccountActivity.start(PersonalCenterActivity.this, userInfo.getSnsTypes());
                }

                break;
            case R.id.logout:

                // Logout runs only after confirmation; its success comes back as a type 2 event,
                // which posts LogOutData on the EventBus.
                DialogUtils.showConfirmDialog(PersonalCenterActivity.this, "温馨提示", "确认退出?",
                        "取消", null,
                        "确定", new android.view.View.OnClickListener() {

                            public void onClick(View view) {

                                //请求 退出登录
                                ((AccountPresenter) viewModel).logout();
                            }
                        });

                break;
            case R.id.modify_cover:

                showAvatarPicker(REQUEST_CAMERA_COVER);

                break;
        }
    }

    /**
     * 弹出化框 ： 选择从相机获取图片还是从手册中获取
     */
    private void showAvatarPicker(final int target) {

        // The dialog is created once and reused. setItems runs on every call, so the listener
        // captures the current target: 0 for avatar, 1 for cover.
        if (avatarPickerDialog == null) {

            avatarPickerDialog = new ActionSheetDialog(PersonalCenterActivity.this);
        }

        avatarPickerDialog.setItems(new ActionSheetDialog.ActionSheetListener() {

            @Override
            public void onItemClick(CharSequence name, int which) {

                // Item 0 takes the camera path, which needs camera permission before the storage
                // request; any other item goes straight to the storage request.
                if (which == 0) {

                    //先申请摄像头权限
                    addDisposable(permissionHelper.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {

                        @Override
                        public void accept(Permission permission) {

                            // The storage request follows only when permission.granted is true.
                            // Otherwise a toast says camera permission is missing.
                            if (permission.granted) {

                                requestStoragePermission(which, target);

                            } else {

                                ToastUtils.show(PersonalCenterActivity.this, "未获取到相机权限");
                            }
                        }
                    }));

                } else {

                    requestStoragePermission(which, target);
                }
            }
        }, "拍照", "从相册选择");


        avatarPickerDialog.show();
    }

    /**
     * Once read and write storage permission is granted, source 0 opens the camera and source 1
     * the gallery, with target passed on unchanged; any other source does nothing.
     */
    private void requestStoragePermission(final int source, final int target) {

        //申请 读取SD卡权限
        addDisposable(PermissionHelper.request(permissionHelper, new PermissionCallback() {

            @Override
            public void onDenied(String message) {

                ToastUtils.show(PersonalCenterActivity.this, message);
            }

            @Override
            public void onGranted() {

                if (source == 0) {

                    //打开相机
                    openCamera(target);

                } else if (source == 1) {
                    //打开相册
                    openGallery(target);
                }

            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, so no crop or upload starts.
        if (resultCode != Activity.RESULT_OK) {

            return;
        }

        // Both codes come from openCamera. REQUEST_CAMERA_AVATAR crops for the avatar with type 0,
        // and REQUEST_PICK_PHOTO crops for the cover with type 1. The photo is read from
        // cameraUri, not from the returned intent.
        if (requestCode == REQUEST_CAMERA_AVATAR || requestCode == REQUEST_PICK_PHOTO) {

            //先申请存储照片权限
            addDisposable(PermissionHelper.request(permissionHelper, new PermissionCallback() {

                @Override
                public void onDenied(String message) {

                    ToastUtils.show(PersonalCenterActivity.this, message);
                }

                @Override
                public void onGranted() {

                    if (cameraUri != null) {

                        cropImage(cameraUri, requestCode == REQUEST_CAMERA_AVATAR ? 0 : 1);
                    }
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        } else if (requestCode == REQUEST_CAMERA_COVER || requestCode == REQUEST_PICK_COVER) {

            //先申请读取SD卡的权限
            addDisposable(PermissionHelper.request(permissionHelper, new PermissionCallback() {

                // Both codes come from openGallery: REQUEST_CAMERA_COVER crops as avatar (type 0)
                // and REQUEST_PICK_COVER as cover (type 1). On Android 7.0 and later, the picked
                // Uri is turned into a file path and wrapped again through the FileProvider
                // authority before cropping; older versions crop the picked Uri directly.
                @Override
                public void onGranted() {
                    //裁剪图片
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        File localFile = new File(new CreateImageItemUtils(ContextUtil.getContext()).getImagePath(data.getData()));
                        Uri contentUri = FileProvider.getUriForFile(PersonalCenterActivity.this, "com.pelrorex.tryfits", localFile);

                        cropImage(contentUri, requestCode != REQUEST_CAMERA_COVER ? 1 : 0);

                    } else {

                        cropImage(data.getData(), requestCode != REQUEST_CAMERA_COVER ? 1 : 0);
                    }
                }

                @Override
                public void onDenied(String message) {

                    ToastUtils.show(PersonalCenterActivity.this, message);
                }

            }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        } else if (requestCode == REQUEST_CROP_AVATAR) {

            if (cropUri != null) {

                // The cropped avatar is passed to AvatarActivity as a file Uri instead of being
                // uploaded here.
                AvatarActivity.start(PersonalCenterActivity.this, cropUri, false);
            }

        } else if (requestCode == REQUEST_CROP_COVER) {

            if (cropUri != null) {

                // Reads the same zoom.jpg that cropImage targets. Because cropImage deletes any
                // earlier file first, the existence check catches a crop that wrote nothing.
                File cropFile = new File(getExternalCacheDir(), "zoom.jpg");

                if (cropFile != null && cropFile.exists()) {

                    ((AccountPresenter) viewModel).uploadCover(cropFile.getAbsolutePath());

                } else {

                    ToastUtils.show(PersonalCenterActivity.this, "裁剪图片失败");
                }
            }
        }
    }

    /**
     * 打开相机
     *
     * @param type 用于界面展示，0 为点击头像按钮，1为点击封面区域按钮
     */
    protected void openCamera(@IntRange(from = 0, to = 1) int type) {

        // The photo is written to the external cache, so external storage must be mounted.
        String status = Environment.getExternalStorageState();

        if (!status.equals(Environment.MEDIA_MOUNTED)) {

            ToastUtils.show(PersonalCenterActivity.this, "SD卡不可用！");
            return;
        }

        File fileUri = new File(getExternalCacheDir(), "matao.jpg");
        Intent intent = new Intent();
        /* 兼容7.0：通过 FileProvider 提供 Uri，其他版本直接使用文件 Uri */
        Uri outputUri;

        // Android 7.0 and later get a FileProvider content Uri plus read and write grants for the
        // camera app; earlier versions get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            Context context = ContextUtil.getContext();

            outputUri = FileProvider.getUriForFile(context, "com.pelrorex.tryfits", fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {

            outputUri = Uri.fromFile(fileUri);
        }

        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//action is capture
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The size limit is 5 * 1024 * 1024 = 5,242,880 bytes.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024);

        if (intent.resolveActivity(getPackageManager()) != null) {

            // cameraUri is recorded only when a camera app exists. The request code encodes the
            // target: type 0 uses REQUEST_CAMERA_AVATAR and type 1 uses REQUEST_PICK_PHOTO.
            cameraUri = outputUri;
            //调用系统中相机
            startActivityForResult(intent, type == 0 ? REQUEST_CAMERA_AVATAR : REQUEST_PICK_PHOTO);

        } else {

            ToastUtils.show(PersonalCenterActivity.this, "手机中未安装拍照应用.");
        }
    }

    /**
     * @param type 用于界面展示，0 为点击头像按钮，1为点击封面区域按钮
     */
    protected void openGallery(@IntRange(from = 0, to = 1) int type) {

        Intent intent;
        // The request code again encodes the target: type 0 uses REQUEST_CAMERA_COVER and type 1
        // uses REQUEST_PICK_COVER, and both are handled by the gallery branch of onActivityResult.
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        //判断有没有应用程序提供从相册选择
        if (intent.resolveActivity(getPackageManager()) != null) {
            // 有就 跳转到选择 相片页面
            startActivityForResult(intent, type == 0 ? REQUEST_CAMERA_COVER : REQUEST_PICK_COVER);

        } else {

            ToastUtils.show(PersonalCenterActivity.this, "手机中未安装相册应用");
        }
    }

    /**
     * Starts the system crop activity on uri and writes the result to zoom.jpg in the external
     * cache. Type 0 crops a square avatar and type 1 a 16:9 cover, and the request code tells
     * onActivityResult which one came back.
     */
    public void cropImage(Uri uri, @IntRange(from = 0, to = 1) int type) {

        if (uri == null) {

            ToastUtils.show(PersonalCenterActivity.this, "获取图片失败！");
            return;
        }

        // 因为裁剪操作就是对保存到本地的访问目录下的图片进行裁剪，所以首先要检查有无SD卡
        String status = Environment.getExternalStorageState();

        if (!status.equals(Environment.MEDIA_MOUNTED)) {

            ToastUtils.show(PersonalCenterActivity.this, "SD卡不可用！");
            return;
        }

        File cropFile = new File(getExternalCacheDir(), "zoom.jpg");

        // Any earlier zoom.jpg is removed, so the cover branch of onActivityResult cannot mistake
        // an old file for this crop's output.
        if (cropFile != null && cropFile.exists()) {

            cropFile.delete();
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);

        // Avatar crops are fixed at 300 by 300 pixels.
        if (type == 0) {

            //设置大小
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            //设比例为1:1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

        } else if (type == 1) {

            intent.putExtra("aspectX", 16);
            intent.putExtra("aspectY", 9);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int w = metrics.widthPixels;
            // Height is derived from the screen width with integer division done first: a 1080
            // pixel width gives 1080 / 16 = 67, then 67 * 9 = 603 rather than 607.
            int h = w / 16 * 9;
            LogUtils.log("TAG", "width = " + w + ", height = " + h);

            intent.putExtra("outputX", w);
            intent.putExtra("outputY", h);
        }

        // return-data false makes the cropper write its image to EXTRA_OUTPUT instead of returning
        // the bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // 设置输出的文件和格式
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + cropFile.getPath()));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Stored so the crop branches of onActivityResult know a crop was started; it points to
        // the same file as EXTRA_OUTPUT.
        cropUri = Uri.parse("file://" + cropFile.getPath());

        startActivityForResult(intent, type == 0 ? REQUEST_CROP_AVATAR : REQUEST_CROP_COVER);

    }

    public static void start(Context context) {

        Intent intent = new Intent(context, PersonalCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "个人中心页";
    }
}
