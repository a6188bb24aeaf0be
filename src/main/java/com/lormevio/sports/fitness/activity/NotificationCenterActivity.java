/*
 * Shows the message center as three tabs, each backed by a MessageFragment in a ViewPager, with a
 * red badge dot on each tab. handleIntent can preselect the system tab from a "type" query
 * parameter, both at launch and when a new intent arrives. initData builds the fragments, the
 * adapter and the custom tab views, then refreshes the current fragment. currentFragment follows
 * page changes and receives the pause, resume and refresh calls, and the adapter swaps in fragment
 * instances restored by the FragmentManager. EventBus handlers show a tab's badge when a
 * notification is added and hide and clear it on a refresh event.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.fragments.MessageFragment;
import com.pelrorex.tryfits.common.data.eventData.NotificationAddSuccess;
import com.pelrorex.tryfits.common.data.eventData.NotificationRefreshData;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.MessageBadgeUtils;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCenterActivity extends AbsMVVMBaseActivity {

    @BindView(R.id.notification_center_tablayout)
    TabLayout mTablayout;

    @BindView(R.id.notification_center_viewpager)
    ViewPager mViewpager;

    /**
     * The order here matches the fragment indexes 0 to 2 and the badge indexes, and its length
     * sets the page count.
     */
    private static final String[] tabTitles = new String[]{"互动", "评论", "系统"};

    //第几个title
    private int selectedTab = 0;

    /**
     * Indexed the same way as the pages; getItem reads from it and instantiateItem may replace
     * entries with restored instances.
     */
    ArrayList<MessageFragment> fragments;

    /**
     * The fragment that receives onSelected, onUnselected, refreshData and the lifecycle calls
     * forwarded below.
     */
    private MessageFragment currentFragment;


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Only an intent with a data Uri is read; type=system selects index 2, and any other value
        // leaves selectedTab as it was.
        if (null != intent && null != intent.getData()) {
            String type = intent.getData().getQueryParameter("type");
            if (TextUtils.equals(type, "system")) {
                selectedTab = 2;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // After the intent is parsed again, the pager moves to the chosen tab; currentFragment is
        // then updated by the page listener.
        mViewpager.setCurrentItem(selectedTab);

    }

    @Override
    protected void initData() {
        setTitle("消息");
        mTablayout.setupWithViewPager(mViewpager);
        fragments = new ArrayList<>();
        // Each fragment gets its own index plus the initially selected tab.
        fragments.add(MessageFragment.newInstance(0, selectedTab));
        fragments.add(MessageFragment.newInstance(1, selectedTab));
        fragments.add(MessageFragment.newInstance(2, selectedTab));
        // Chosen before any page listener exists, since the listener only tracks later changes.
        currentFragment = fragments.get(selectedTab);
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager());
        mViewpager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every other page alive from any position; for
        // example, from page 0 both pages 1 and 2 stay attached.
        mViewpager.setOffscreenPageLimit(2);
        // Tabs are built from the adapter once it is set, which makes getTabAt non-null for each
        // index in the loop below.
        mTablayout.setupWithViewPager(mViewpager);
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = mTablayout.getTabAt(i); //获得每一个tab
            tab.setCustomView(R.layout.tab_red_layout); //给每一个tab设置view
            // Each tab's dot starts from the badge state stored for the same index.
            boolean hasNew = MessageBadgeUtils.hasBadge(this, i);
            tab.getCustomView().findViewById(R.id.tab_red).setVisibility(hasNew ? View.VISIBLE : View.GONE);
            TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            textView.setText(tabTitles[i]);

            if (i == 0) {
                //设置第一个tab的TextView是被选择的样式
                textView.setSelected(true);//第一个tab被选中
            }
        }
        // Jumps to the preselected tab before the page listener is added, so this jump does not
        // trigger it.
        mViewpager.setCurrentItem(selectedTab);
        mViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTablayout.getTabAt(position).getCustomView().findViewById(R.id.tab_red);

                // The onUnselected and onSelected calls run only on a real switch, but refreshData
                // runs on every page selection.
                if (NotificationCenterActivity.this.currentFragment != fragments.get(position)) {
                    NotificationCenterActivity.this.currentFragment.onUnselected();
                    NotificationCenterActivity.this.currentFragment = fragments.get(position);
                    NotificationCenterActivity.this.currentFragment.onSelected();
                }
                NotificationCenterActivity.this.currentFragment.refreshData();
            }
        });
        // The custom text view's selected state follows the tab's selection, which gives it its
        // selected styling.
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);//设置该tab下的TextView被选择
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(false); //设置该tab下的TextView未被选择
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The initial page never reaches onPageSelected, so it is refreshed explicitly here.
        currentFragment.refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check covers lifecycle calls that arrive before initData has set currentFragment.
        if (currentFragment != null) {

            currentFragment.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment != null) {
            currentFragment.onResume();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNotificationAdd(NotificationAddSuccess event) {
        if (event != null) {
            TabLayout.Tab tab = mTablayout.getTabAt(event.getType());
            tab.getCustomView().findViewById(R.id.tab_red).setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCleanMessage(NotificationRefreshData event) {
        if (event != null) {

            mTablayout.getTabAt(event.index).getCustomView().findViewById(R.id.tab_red).setVisibility(View.GONE);
            MessageBadgeUtils.clearBadge(this, event.index);
        }
    }

    @Override
    public void onBackPressed() {
        MessageBadgeUtils.update(this, -1);
        finish();
    }

    /**
     * Reads TabLayout's private mTabStrip field through reflection; if the field is missing or
     * cannot be accessed, the stack trace is printed and nothing changes. The margin is (tab width
     * - text width - 10dp) / 2; for example, a 120px tab, 60px of text and 10dp at 30px give (120
     * - 60 - 30) / 2 = 15px on each side. Every strip child then gets zero padding, an equal
     * weighted width and those margins. Widths are read from the laid-out views, so they are 0
     * before layout.
     */
    public void customizeTabIndicator(TabLayout tabLayout) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        int margin = DensityUtils.dp2px(this, 10.0F);
        int width = 0;
        View view = tabLayout.getTabAt(0).getCustomView();
        width = view.findViewById(R.id.tab_text).getWidth();
        // 计算左右两边空白部分的宽度
        margin = (view.getMeasuredWidth() - width - margin) / 2;
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
            params.leftMargin = margin;
            params.rightMargin = margin;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * Serves the prebuilt fragments from the list instead of creating new ones in getItem.
     */
    class MessagePagerAdapter extends FragmentStatePagerAdapter {


        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            ArrayList<MessageFragment> list = NotificationCenterActivity.this.fragments;
            // When the FragmentManager returns a restored instance that differs from the one in
            // the list, the list entry is replaced; if the old entry was currentFragment, the new
            // one becomes current and is refreshed.
            if (item instanceof MessageFragment && list != null && position < list.size() && list.get(position) != item) {
                MessageFragment restored = (MessageFragment) item;
                boolean wasCurrent = list.get(position) == NotificationCenterActivity.this.currentFragment;
                list.set(position, restored);
                if (wasCurrent) {
                    NotificationCenterActivity.this.currentFragment = restored;
                    restored.refreshData();
                }
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }

        @Override
        public Fragment getItem(int i) {

            // Returns null when the list is missing or shorter than the requested index.
            if (NotificationCenterActivity.this.fragments == null || NotificationCenterActivity.this.fragments.size() <= i)
                return null;
            return NotificationCenterActivity.this.fragments.get(i);
        }


        @Override
        public int getCount() {
            // Three pages, one for each title.
            return tabTitles.length;
        }

    }


    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notification_center_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }
}
