/*
 * Shows full-screen previews of pictures in a swipeable pager. The pictures come from one of three
 * lists in the launching intent, and the launch type picks which list. parseIntent stores the
 * extras and finishes when all three lists are empty. initViews, which reads those fields and so
 * must run after it, builds one PreviewFragment per entry, hands them to a
 * FragmentStatePagerAdapter and jumps to the start page. A page listener keeps currentPosition and
 * the "n/total" title in step. Only the image-item type offers deletion, and finishing returns the
 * position and, for that type, the trimmed list.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.fragments.PreviewFragment;
import com.lormevio.sports.fitness.widget.ActionSheetDialog;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.AlbumModel;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.ToastUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends AbsMVVMBaseActivity<BaseViewModel> {
    /**
     * Values stored under KEY_LAUNCH_TAG, each naming the list that feeds the pager; only
     * TYPE_IMAGE_LIST gets the delete menu and has its list sent back as the result.
     */
    public static final int TYPE_IMAGE_LIST = 0;
    public static final int TYPE_ALBUM_URI_LIST = 1;
    public static final int TYPE_WEB_URL_LIST = 2;

    /**
     * Extra keys shared by the static start helpers and parseIntent; KEY_IMAGE_POSITION and
     * KEY_IMAGE_LIST also carry the result back in finishWithResult.
     */
    public static final String KEY_LAUNCH_TAG = "launch_Tag";
    public static final String KEY_IMAGE_POSITION = "IMAGE_POSITION";
    public static final String TAG = "ImagePreviewActivity";

    public static final String KEY_IMAGE_LIST = "IMAGE_LIST";
    public static final String KEY_IMAGE_URI_LIST = "IMAGE_URI_LIST";
    public static final String KEY_NO_DELETE = "NO_DELETE";
    public static final String KEY_WEB_URL_LIST = "WEB_URL_LIST";
    /**
     * Built on the first delete request and reused after that; onDestroy dismisses it and drops
     * it.
     */
    private ActionSheetDialog deleteDialog;

    private ViewPager viewPager;
    private ArrayList<String> webUrls;
    private List<CreateImageItemUtils.ImageItem> imageItems;
    private List<AlbumModel> albumModels;
    /**
     * Index of the page on screen; it starts from the extra, onPageSelected updates it, deletion
     * removes this index, and the result returns it.
     */
    private int currentPosition;
    /**
     * Holds one fragment per source entry in the same order, so index i here matches index i in
     * imageItems; the adapter holds this same list object.
     */
    private ArrayList<PreviewFragment> fragments;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Fixed once in initViews; it stays 0 when launchType matches no type, which leaves the pager
     * empty.
     */
    private int totalCount = 0;
    /**
     * Is -1 when the extra is absent, which matches none of the three types.
     */
    private int launchType;

    @Override
    protected BaseViewModel createViewModel() {
        // Returns null; nothing in this class reads the view model.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        initViews();
    }

    @Override
    protected void handleIntent(Intent intent) {
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        // The position defaults to 0, and each list is null when its extra is missing; initViews
        // reads only the list that launchType selects.
        currentPosition = intent.getIntExtra(KEY_IMAGE_POSITION, 0);
        imageItems = intent.getParcelableArrayListExtra(KEY_IMAGE_LIST);
        albumModels = intent.getParcelableArrayListExtra(KEY_IMAGE_URI_LIST);
        webUrls = intent.getStringArrayListExtra(KEY_WEB_URL_LIST);
        launchType = intent.getIntExtra(KEY_LAUNCH_TAG, -1);
        fragments = new ArrayList<>();
        // One non-empty list of any type is enough to pass; otherwise a toast is shown and the
        // activity finishes.
        if ((imageItems == null || imageItems.size() == 0) && (albumModels == null || albumModels.size() == 0) && (webUrls == null || webUrls.size() == 0)) {
            ToastUtils.show(this, R.string.try_again_later_hint);
            finish();
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.preview_viewpager);
        // Picks the count from the list that matches the launch type, and adds the delete menu
        // only for image items.
        if (launchType == TYPE_IMAGE_LIST) {
            totalCount = imageItems.size();
            setToolbarMenu(R.menu.menu_preview_delete);
        } else if (launchType == TYPE_ALBUM_URI_LIST) {
            totalCount = albumModels.size();
        } else if (launchType == TYPE_WEB_URL_LIST) {
            totalCount = webUrls.size();
        }
        // Builds each page from the item path, the album image URL or the plain URL, in list
        // order.
        for (int i = 0; i < totalCount; i++) {
            if (launchType == TYPE_IMAGE_LIST) {
                fragments.add(PreviewFragment.newInstance(imageItems.get(i).getPath()));
            } else if (launchType == TYPE_ALBUM_URI_LIST) {
                fragments.add(PreviewFragment.newInstance(albumModels.get(i).getImgUrl()));
            } else if (launchType == TYPE_WEB_URL_LIST) {
                fragments.add(PreviewFragment.newInstance(webUrls.get(i)));
            }
        }
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), fragments);
        // Keeps one page on each side alive; pages further away go through destroyItem, which
        // releases their fragment.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // Sets the counter for the start page directly, e.g. start index 2 of 5 shows "3/5".
        setMidText(null, Color.BLACK, Gravity.CENTER, (currentPosition + 1) + "/" + totalCount);
    }

    @Override
    protected boolean onToolbarMenuItemClick(MenuItem menuItem) {
        // Handles only the delete item and returns false for any other item.
        switch (menuItem.getItemId()) {
            case R.id.menu_preview_delete:
                showDeleteDialog();
                return true;
        }
        return false;
    }

    /**
     * With one picture left, clears everything and finishes with an empty list. Otherwise it
     * removes the current entry, rebuilds the pages and shows the new size, e.g. deleting index 1
     * of 4 leaves 3 pictures and the title "2/3".
     */
    private void deleteCurrentImage() {
        if (imageItems.size() == 1) {
            clearAll();
            finishWithResult();
        } else {
            removeImage(currentPosition);
            pagerAdapter.notifyDataSetChanged();
            if (launchType == TYPE_IMAGE_LIST) {
                setMidText(null, Color.BLACK, Gravity.CENTER, (currentPosition + 1) + "/" + imageItems.size());
            }
        }
    }

    /**
     * Empties both lists so the result carries an empty list rather than the last picture.
     */
    private void clearAll() {
        imageItems.clear();
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The bounds check skips an out-of-range index instead of throwing; removing from fragments
     * also removes the page from the adapter, since both share the list.
     */
    private void removeImage(int index) {
        if (index < imageItems.size()) {
            imageItems.remove(index);
            fragments.remove(index);
        }
    }

    /**
     * For image items the title uses the live list size, because deletions shrink it; the other
     * types use the fixed totalCount.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            if (launchType == TYPE_IMAGE_LIST) {
                setMidText(null, Color.BLACK, Gravity.CENTER, (currentPosition + 1) + "/" + imageItems.size());
            } else {
                setMidText(null, Color.BLACK, Gravity.CENTER, (currentPosition + 1) + "/" + totalCount);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Back sends a result instead of a plain finish, so the caller gets the final position and
     * list.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * The position is always returned; the list is returned only for image items, since only they
     * can be deleted.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(KEY_IMAGE_POSITION, currentPosition);
        if (launchType == TYPE_IMAGE_LIST) {
            // The raw cast works because the list came from getParcelableArrayListExtra, which
            // returns an ArrayList.
            intent.putParcelableArrayListExtra(KEY_IMAGE_LIST, (ArrayList) imageItems);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getPageTitle() {
        return "照片预览页";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imagepreview;
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog so its window does not outlive the activity.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = null;
        super.onDestroy();
    }

    private void showDeleteDialog() {
        // The sheet has a single item, so index 0 is the delete action; any other index does
        // nothing.
        if (deleteDialog == null) {
            deleteDialog = new ActionSheetDialog(this)
                    .setMessage("要删除这张照片吗？")
                    .setItems(new ActionSheetDialog.ActionSheetListener() {
                        @Override
                        public void onItemClick(CharSequence title, int index) {
                            if (index == 0) {
                                deleteCurrentImage();
                            }
                        }
                    }, "删除");
        }
        deleteDialog.show();
    }

    /**
     * Pager adapter over the activity's fragment list; page count and pages always reflect that
     * shared list.
     */
    class PreviewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The activity's list itself, so a deleted picture leaves the pager too.
         */
        private List<PreviewFragment> fragments = new ArrayList<>();

        public PreviewPagerAdapter(FragmentManager fm, List<PreviewFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            return fragments != null && fragments.size() > position ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * Runs when a page leaves the offscreen window or is dropped after a delete; it releases
         * the fragment before the base class removes its saved state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((PreviewFragment) object).release();
            LogUtils.log(TAG, "position =  " + position + " is clear");
            super.destroyItem(container, position, object);
        }

        /**
         * Pages are shown again after a picture is deleted.
         */
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
            // pages from the trimmed list.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }
    }

    /**
     * Returns the intent rather than starting it, leaving the caller to launch it, for example to
     * get the result back.
     */
    public static Intent createImageIntent(Context context, int startIndex, ArrayList<CreateImageItemUtils.ImageItem> itemArrayList) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(KEY_LAUNCH_TAG, TYPE_IMAGE_LIST);
        intent.putExtra(KEY_IMAGE_POSITION, startIndex);
        intent.putParcelableArrayListExtra(KEY_IMAGE_LIST, itemArrayList);
        return intent;
    }

    /**
     * Starts the screen directly with FLAG_ACTIVITY_NEW_TASK, so a non-activity context works, and
     * nothing is returned to the caller.
     */
    public static void startAlbumPreview(Context context, int position, ArrayList<AlbumModel> urls, boolean noDelete) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(KEY_LAUNCH_TAG, TYPE_ALBUM_URI_LIST);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_IMAGE_POSITION, position);
        intent.putParcelableArrayListExtra(KEY_IMAGE_URI_LIST, urls);
        intent.putExtra(KEY_NO_DELETE, noDelete);
        context.startActivity(intent);
    }

    public static void startWebPreview(Context context, int position, String[] urls) {
        // An empty array returns without launching anything; a null array would throw here.
        if (urls.length == 0) {
            return;
        }
        ArrayList<String> webUrls = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            webUrls.add(urls[i]);
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(KEY_LAUNCH_TAG, TYPE_WEB_URL_LIST);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_IMAGE_POSITION, position);
        intent.putExtra(KEY_WEB_URL_LIST, webUrls);
        intent.putExtra(KEY_NO_DELETE, false);
        context.startActivity(intent);
    }
}
