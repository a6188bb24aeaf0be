/*
 * Shows the signed-in user's profile from an AccountPresenter and opens the user's other screens.
 * The loaded flag splits two phases. Before the first successful user-info event, the CommonView
 * shows loading or error states and onTabShow starts nothing. After it, onTabShow fetches again
 * without a loading view. Each user-info data event fills the header through showUser and switches
 * to content. Page start and end are reported to the analytics agent under one fixed page name.
 */
package com.lormevio.sports.fitness.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.activity.DataCenterActivity;
import com.lormevio.sports.fitness.activity.MyArticlesActivity;
import com.lormevio.sports.fitness.activity.MyFavoriteActivity;
import com.lormevio.sports.fitness.activity.MyNewActionActivity;
import com.lormevio.sports.fitness.activity.NotificationCenterActivity;
import com.lormevio.sports.fitness.activity.PersonalCenterActivity;
import com.lormevio.sports.fitness.activity.ProductSuggestActivity;
import com.lormevio.sports.fitness.activity.SettingActivity;
import com.lormevio.sports.fitness.activity.UserActionActivity;
import com.lormevio.sports.fitness.widget.CommonView;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserInfoBean;
import com.pelrorex.tryfits.common.viewmodel.AccountPresenter;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

/**
 * The "me" tab: the user's own avatar, name, city and sign, read again each time the tab shows,
 * and one entry to each of the user's own screens. The user's own id in the API's paths is "my"
 * (as TeamDetailsActivity's own team).
 */
public class HomeUserMeFragment extends TabFragment {

    @BindView(R.id.meAvatarImage)
    ImageView meAvatarImage;
    @BindView(R.id.meNameTv)
    TextView meNameTv;
    @BindView(R.id.meCityTv)
    TextView meCityTv;
    @BindView(R.id.meSignTv)
    TextView meSignTv;
    @BindView(R.id.commonView)
    CommonView commonView;

    /**
     * False until the first user-info data event; nothing in this class sets it back to false.
     */
    private boolean loaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_me_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return new AccountPresenter(getActivity());
    }

    @Override
    protected void onInitView(View view, Bundle savedInstanceState) {
        // The reload button sets the loading look itself, since this fragment observes no loading
        // events.
        commonView.setReloadListener(new CommonView.ReloadListener() {
            @Override
            public void onReload() {
                commonView.showLoading();
                ((AccountPresenter) viewModel).loadUserInfo();
            }
        });
        addDisposable(viewModel.getErrorObservable().subscribe(new Consumer<BaseViewModel.ErrorEvent>() {
            @Override
            public void accept(BaseViewModel.ErrorEvent event) {
                // A failed reload keeps what was shown; only a first load shows the error.
                if (event.type == AccountPresenter.TYPE_USER_INFO && !loaded) {
                    // Code -2 picks the network-error view, and every other code picks the general
                    // error.
                    if (event.code == -2) {
                        commonView.showNetError();
                    } else {
                        commonView.showError();
                    }
                }
            }
        }));
        addDisposable(viewModel.getDataObservable().subscribe(new Consumer<BaseViewModel.DataEvent>() {
            @Override
            public void accept(BaseViewModel.DataEvent event) {
                // Data events of other types from the presenter are ignored; only user info
                // changes this screen.
                if (event.type == AccountPresenter.TYPE_USER_INFO) {
                    loaded = true;
                    showUser((UserInfoBean) event.data);
                    commonView.showContent();
                }
            }
        }));
        // The first load shows loading directly, and the data or error subscription above replaces
        // it; both are registered before this call so the result has a handler.
        commonView.showLoading();
        ((AccountPresenter) viewModel).loadUserInfo();
    }

    private void showUser(UserInfoBean user) {
        // Glide shows the default avatar while the image loads and when loading fails.
        Glide.with(this).load(user.getAvatarUrl()).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(meAvatarImage);
        meNameTv.setText(user.getName());
        // Null parts become empty before they are joined with a space, and trim removes the
        // leftover space. Province "A" with no city gives "A " and then "A"; both null gives " "
        // and then an empty line.
        String city = (user.getProvince() == null ? "" : user.getProvince()) + " " + (user.getCity() == null ? "" : user.getCity());
        meCityTv.setText(city.trim());
        // An empty or null sign falls back to the no-sign resource text.
        meSignTv.setText(TextUtils.isEmpty(user.getSign()) ? getString(R.string.me_no_sign) : user.getSign());
    }

    @OnClick({R.id.meAvatarImage, R.id.meNameTv, R.id.mePersonalCenterTv, R.id.meActionTv, R.id.meArticlesTv,
            R.id.meFavoriteTv, R.id.meDataCenterTv, R.id.meMessageTv, R.id.meSuggestTv, R.id.meSettingTv})
    void onEntryClick(View view) {
        // The avatar and the name share one target; every other id opens its own screen. An id not
        // listed here does nothing.
        switch (view.getId()) {
            case R.id.meAvatarImage:
            case R.id.meNameTv:
                UserActionActivity.start(getActivity(), "my", true);
                break;
            case R.id.mePersonalCenterTv:
                PersonalCenterActivity.start(getActivity());
                break;
            case R.id.meActionTv:
                MyNewActionActivity.start(getActivity(), "my", true);
                break;
            case R.id.meArticlesTv:
                MyArticlesActivity.start(getActivity(), "my");
                break;
            case R.id.meFavoriteTv:
                MyFavoriteActivity.start(getActivity());
                break;
            case R.id.meDataCenterTv:
                DataCenterActivity.start(getActivity());
                break;
            case R.id.meMessageTv:
                NotificationCenterActivity.start(getActivity());
                break;
            case R.id.meSuggestTv:
                ProductSuggestActivity.start(getActivity());
                break;
            case R.id.meSettingTv:
                SettingActivity.start(getActivity());
                break;
        }
    }

    @Override
    public void onTabShow() {
        // super runs first, so the base tab handling happens before any reload.
        super.onTabShow();
        // Before a first success, the initial load or the reload button is the only path, so
        // showing the tab does not start another request alongside them.
        if (loaded) {
            ((AccountPresenter) viewModel).loadUserInfo();
        }
    }

    @Override
    public void onPageStart() {
        // Paired with onPageEnd under the same page name, so the analytics agent can match the
        // start and end of the page.
        MobclickAgent.onPageStart("我的标签页");
    }

    @Override
    public void onPageEnd() {
        MobclickAgent.onPageEnd("我的标签页");
    }
}
