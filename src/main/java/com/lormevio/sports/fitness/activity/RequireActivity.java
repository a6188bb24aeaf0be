/*
 * Lets the user pick one profile template from a list passed in the intent, shown as swipeable
 * image pages; the name and description text follow the selected page. The left and right views
 * move one page at a time within bounds. The next button writes the chosen template id into the
 * profile request passed in by the caller. It then opens ShapingActivity with that template's
 * positions or, for a template that skips positions, InjuryActivity. A raw video plays in the
 * player view while the screen is in the foreground, and no view model is created.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.ResponseDatas.ProfileTemplateModel;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;

import java.util.ArrayList;
import java.util.List;

public class RequireActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener {
    private static final String PROFILE_TEMPLATE_TAG_KEY = "ProfileTemplateModel.Tag";
    @BindView(R.id.leftView)
    View leftView;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;
    @BindView(R.id.rightView)
    View rightView;
    @BindView(R.id.descriptionTv)
    TextView descriptionTv;
    @BindView(R.id.nextBt)
    View nextBt;
    @BindView(R.id.typeTv)
    TextView typeTv;
    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;

    /**
     * initData replaces this with the request from the intent, and the gender it carries picks the
     * image placeholder.
     */
    private ProfileV2Request profileRequest = new ProfileV2Request();
    private ArrayList<ProfileTemplateModel> templates = new ArrayList<ProfileTemplateModel>();
    private ImagePagerAdapter pagerAdapter;
    /**
     * onPageSelected keeps this in step with the selected page; the next button reads this field
     * instead of asking the pager.
     */
    private int currentPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_require_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected void initData() {
        profileRequest = getIntent().getParcelableExtra("ProfileV2Request.Tag");
        templates = getIntent().getParcelableArrayListExtra(PROFILE_TEMPLATE_TAG_KEY);
        setBackVisible(true);
        setEventBusEnabled(true);
        setTitle("健身需求");
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        nextBt.setOnClickListener(this);
        List<View> mViews = new ArrayList<View>();
        currentPosition = 0;
        // Reads element 0 directly, so the list must hold at least one template.
        typeTv.setText(templates.get(0).getName());
        descriptionTv.setText(templates.get(0).getDescription());

        for (ProfileTemplateModel profileTemplateModel : templates) {
            // One page view is inflated up front for each template, in list order, so page i shows
            // template i.
            View mView = LayoutInflater.from(this).inflate(R.layout.adapter_require_image_layout, null);
            ImageView imageView = (ImageView) mView.findViewById(R.id.mImageView);
            // Gender 0 gets one placeholder drawable; any other value gets the other.
            if (profileRequest.getGender() == 0) {
                Glide.with(this).load(profileTemplateModel.getImgUrl()).centerCrop().crossFade().placeholder(R.drawable.nan_defulat_shape).into(imageView);
            } else {
                Glide.with(this).load(profileTemplateModel.getImgUrl()).centerCrop().crossFade().placeholder(R.drawable.nv_defulat_shape).into(imageView);
            }
            mViews.add(mView);
        }
        pagerAdapter = new ImagePagerAdapter(mViews);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                typeTv.setText(templates.get(i).getName());
                descriptionTv.setText(templates.get(i).getDescription());
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Holds the views built in advance and returns the view itself as the page key, which is why
     * isViewFromObject compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private List<View> views;

        public ImagePagerAdapter(List<View> list) {
            views = list;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays in the list, so instantiateItem can add the same view back
            // when the page returns.
            View view = views.get(position);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftView:
                // Worked example: on page 0 this gives -1 and the tap does nothing; likewise, on
                // the last page the right view stays put because the next index equals getCount.
                int leftCount = mViewPager.getCurrentItem() - 1;
                if (leftCount >= 0) {
                    mViewPager.setCurrentItem(leftCount);
                }

                break;
            case R.id.rightView:
                int rightCount = mViewPager.getCurrentItem() + 1;
                if (rightCount < pagerAdapter.getCount()) {
                    mViewPager.setCurrentItem(rightCount);
                }
                break;
            case R.id.nextBt:
                // The selected template's id goes into the request before either next screen
                // receives it.
                profileRequest.setTemplateId(templates.get(currentPosition).getId());
                if (!templates.get(currentPosition).isSkipPosition()) {
                    ShapingActivity.start(this, profileRequest, (ArrayList) templates.get(currentPosition).getPositions());
                } else {
                    InjuryActivity.start(this, profileRequest);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground; onResume plays page_04 again on
        // return.
        PlayerManager.getInstance().stop(simplePlayerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_04);
    }

    public static void start(Activity context, ProfileV2Request request, ArrayList<ProfileTemplateModel> templateModels) {
        Intent intent = new Intent(context, RequireActivity.class);
        intent.putExtra("ProfileV2Request.Tag", request);
        intent.putParcelableArrayListExtra(PROFILE_TEMPLATE_TAG_KEY, templateModels);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "引导-健身需求";
    }
}
