/*
 * Shows a photo from a file path in a GPUImageView with a StikerView layered on top. One tab lists
 * stickers; long-pressing one places it. The other tab builds a row of filter thumbnails once,
 * from a small decoded copy, and tapping one calls onPosition to apply that filter. "Continue"
 * captures the filtered image, hands it to StikerView to write a temp JPEG on an IO thread, posts
 * StikerAddSuccess with the path and finishes. initData relies on handleIntent having already set
 * filePath, aspectMode and stikerItems.
 */
package com.lormevio.sports.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.adapter.FilterAdapter;
import com.lormevio.sports.fitness.adapter.StickerAdapter;
import com.lormevio.sports.fitness.data.share.StickerResourceData;
import com.lormevio.sports.fitness.helper.FilterFactory;
import com.lormevio.sports.fitness.listener.OnItemLongClickCallback;
import com.lormevio.sports.fitness.listener.PositionCallback;
import com.lormevio.sports.fitness.widget.StikerView;
import com.pelrorex.tryfits.common.viewmodel.AddStikerViewModel;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.commonDatas.FilterInfo;
import com.pelrorex.tryfits.common.data.eventData.StikerAddSuccess;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.FileUtils;
import com.pelrorex.tryfits.common.utils.ImageUtils;
import com.pelrorex.tryfits.common.utils.LogUtils;
import com.pelrorex.tryfits.common.utils.RxSchedulers;
import com.pelrorex.tryfits.common.utils.ToastUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AddStikerActivity extends AbsMVVMBaseActivity implements PositionCallback
{
    /**
     * Index 0 is the sticker tab and index 1 the filter tab; this order matches isStikerTab
     * starting as true.
     */
    private static final String[] TAB_TITLES = new String[]{"贴纸", "滤镜"};

    /**
     * Scroll view that hosts linearContainer's filter row; loadFilterTab makes it visible only
     * after the row is built.
     */
    @BindView(R.id.filter_recyclerview)
    HorizontalScrollView filterContainer;
    @BindView(R.id.gpu_imageview)
    GPUImageView gpuImageView;
    /**
     * Read from the "file_path" extra; used both by Glide for the full preview and by the sampled
     * decode for filter thumbnails.
     */
    private String filePath;
    // 1: 3:4, 2: 16:9
    private int aspectMode;


    /** 贴纸控件 */
    @BindView(R.id.stiker_view)
    StikerView stikerView;
    @BindView(R.id.stiker_recyclerview)
    RecyclerView stikerRecyclerview;
    /**
     * Created in handleIntent and filled by initStikerList; a list index equals the adapter
     * position the long-press callback receives.
     */
    private ArrayList<StickerResourceData> stikerItems;
    /**
     * Rebuilt by initFilterList on each filter load; a list index is the position onPosition
     * receives.
     */
    private ArrayList<FilterInfo> filterInfos;

    @BindView(R.id.filter_linear)
    LinearLayout linearContainer;
    private FilterAdapter filterAdapter;
    @BindView(R.id.stiker_framelayout)
    FrameLayout stikerFramelayout;
    @BindView(R.id.stiker_tablayout)
    TabLayout tabLayout;
    /**
     * Flipped on every tab change instead of reading the tab index, which only works because there
     * are exactly two tabs.
     */
    boolean isStikerTab = true;
    /**
     * Set true only after the filter row is fully built, so a failed load is retried on the next
     * switch to the filter tab.
     */
    boolean filterLoaded = false;

    /**
     * True while a save is running; it makes onBackPressed do nothing and is cleared only if the
     * save fails.
     */
    private boolean backDisabled = false;

    @Override
    protected BaseViewModel createViewModel()
    {
        // Delegates to newViewModel so the concrete type can be swapped by overriding that one
        // method.
        return newViewModel();
    }

    protected AddStikerViewModel newViewModel()
    {
        return new AddStikerViewModel(this);
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        if (intent != null)
        {
            filePath = intent.getStringExtra("file_path");
            // A missing "type" extra gives 0, which adjustLayoutSize leaves as a full-width
            // square.
            aspectMode = intent.getIntExtra("type", 0);
            stikerItems = new ArrayList<>();
        }
    }

    @Override
    protected void initData()
    {
        // Must run first because it reads aspectMode; initStikerList then fills the list before
        // setupListeners hands it to the adapter.
        adjustLayoutSize();
        initStikerList();

        setupListeners();
    }

    private void initStikerList()
    {
        // Each entry pairs two drawables; a long press decodes the one returned by getResourceId
        // and places it on StikerView.
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_1, R.drawable.stiker_new_1));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_2, R.drawable.stiker_new_2));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_3, R.drawable.stiker_new_3));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_4, R.drawable.stiker_new_4));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_5, R.drawable.stiker_new_5));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_6, R.drawable.stiker_new_6));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_7, R.drawable.stiker_new_7));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_8, R.drawable.stiker_new_8));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_9, R.drawable.stiker_new_9));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_10, R.drawable.stiker_new_10));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_11, R.drawable.stiker_new_11));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_12, R.drawable.stiker_new_12));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_13, R.drawable.stiker_new_13));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_14, R.drawable.stiker_new_14));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_15, R.drawable.stiker_new_15));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_new_big_16, R.drawable.stiker_new_16));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_try_again_icon, R.drawable.stiker_try_again_thumb_icon));
        stikerItems.add(new StickerResourceData(R.drawable.stiker_try_again_2_icon, R.drawable.stiker_try_again_thumb_2_icon));
    }

    private void initFilterList()
    {
        filterInfos = new ArrayList<>();
        // Entries are in display order, so moving one changes which filter a given thumbnail
        // position applies through onPosition.
        filterInfos.add(new FilterInfo(8, true, "origian", 0));
        filterInfos.add(new FilterInfo(0, false, "contrast", 1));
        filterInfos.add(new FilterInfo(1, false, "pixelation", 2));
        filterInfos.add(new FilterInfo(2, false, "grayscale", 3));
        filterInfos.add(new FilterInfo(3, false, "posterize", 4));
        filterInfos.add(new FilterInfo(4, false, "momochrome", 5));
        filterInfos.add(new FilterInfo(5, false, "vignette", 6));
        filterInfos.add(new FilterInfo(6, false, "smooth_toon", 7));
        filterInfos.add(new FilterInfo(7, false, "dilatiom", 8));
    }

    private void setupListeners()
    {
        setTitle("动态图片贴纸");
        setEndText(null, Color.parseColor("#000000"), 15, "继续");
        // Stays disabled until Glide delivers the bitmap, so saving cannot capture a GPU view with
        // no image set.
        setEndEnabled(false);
        setEndClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling the button and back navigation first prevents a second save, or
                // leaving the screen, while the background capture runs.
                setEndEnabled(false);
                showLoading();
                backDisabled = true;
                // Puts StikerView into its CANCLE state before saveStiker captures and writes the
                // composite.
                stikerView.setmCurrentState(StikerView.StikerState.CANCLE);
                saveStiker();
            }
        });

        // Glide decodes the file off the main thread; onResourceReady hands the bitmap to the GPU
        // view and only then enables "continue".
        Glide.with(this).load(new File(filePath)).asBitmap().into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition)
            {
                gpuImageView.setImage(bitmap);
                setEndEnabled(true);
            }
        });

        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // The flag holds the tab being left: leaving stickers hides the list and loads or
                // shows filters, while leaving filters does the reverse.
                if (isStikerTab)
                {
                    stikerRecyclerview.setVisibility(View.GONE);
                    loadFilterTab();
                    isStikerTab = false;
                }
                else
                {
                    filterContainer.setVisibility(View.GONE);
                    stikerRecyclerview.setVisibility(View.VISIBLE);
                    isStikerTab = true;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        };

        TabLayout.Tab firstTab = tabLayout.newTab().setText(TAB_TITLES[0]);
        tabLayout.addTab(firstTab);
        tabLayout.addTab(tabLayout.newTab().setText(TAB_TITLES[1]));
        firstTab.select();
        // Registered after firstTab.select(), so the initial selection does not flip isStikerTab
        // or trigger a filter load.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        stikerRecyclerview.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false));
        StickerAdapter stickerAdapter = new StickerAdapter(this, new OnItemLongClickCallback()
        {
            @Override
            public boolean onItemLongClick(RecyclerView.Adapter adapter, View view, int position)
            {
                // The position indexes stikerItems directly, so the adapter must show that same
                // list in the same order.
                StickerResourceData item = stikerItems.get(position);
                stikerView.setStikerBitmap(BitmapFactory.decodeResource(getResources(), item.getResourceId()));

                return false;
            }
        });
        stikerRecyclerview.setAdapter(stickerAdapter);

        stickerAdapter.setStickers(stikerItems);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // outRect is reused between calls, so it is reset before the inset is added.
                outRect.set(0, 0, 0, 0);

                // Only adapter position 0 gets a 15dp left inset, which leaves a gap before the
                // first thumbnail and none between items.
                int position = parent.getChildAdapterPosition(view);
                // 第一个view
                if (position == 0)
                {
                    outRect.left = DensityUtils.dp2px(view.getContext(), 15.0F);
                }
            }
        };
        stikerRecyclerview.addItemDecoration(itemDecoration);
    }

    // 调整view的容器大小
    private void adjustLayoutSize()
    {
        // The outer frame is a square the width of the screen. With a 1080px-wide screen and mode
        // 1, the width becomes 1080/4*3 = 810 with side margins of (1080-810)/2 = 135. In mode 2,
        // the height becomes 1080/16*9 = 67*9 = 603, because integer division truncates first,
        // with top and bottom margins of (1080-603)/2 = 238. Any other mode stays 1080x1080.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.widthPixels);
        stikerFramelayout.setLayoutParams(params);

        FrameLayout.LayoutParams paramsImageView = new FrameLayout.LayoutParams(
                displayMetrics.widthPixels, displayMetrics.widthPixels);
        FrameLayout.LayoutParams paramsStikerView = new FrameLayout.LayoutParams(
                displayMetrics.widthPixels, displayMetrics.widthPixels);

        if (aspectMode == 1)
        {
            paramsImageView.width = displayMetrics.widthPixels / 4 * 3;
            paramsStikerView.width = displayMetrics.widthPixels / 4 * 3;
            int margin = (paramsImageView.height - paramsImageView.width) / 2;
            paramsImageView.setMargins(margin, 0, margin, 0);
            paramsStikerView.setMargins(margin, 0, margin, 0);
        }
        else if (aspectMode == 2)
        {
            paramsImageView.height = displayMetrics.widthPixels / 16 * 9;
            paramsStikerView.height = displayMetrics.widthPixels / 16 * 9;
            int margin = (paramsImageView.width - paramsImageView.height) / 2;
            paramsImageView.setMargins(0, margin, 0, margin);
            paramsStikerView.setMargins(0, margin, 0, margin);
        }

        // Both views get the same params, so the sticker layer covers exactly the area of the
        // filtered image.
        stikerView.setLayoutParams(paramsImageView);
        gpuImageView.setLayoutParams(paramsImageView);
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while a save is in progress, so the screen cannot close before the
        // result event is posted.
        if (backDisabled)
        {
            return;
        }
        super.onBackPressed();
    }


    /** 滤镜 */
    private void loadFilterTab()
    {
        // The filter row is built once; later visits to the tab only make the built row visible
        // again.
        if (!filterLoaded)
        {
            filterAdapter = new FilterAdapter(this);
            // 异步加载滤镜列表
            addDisposable(Flowable.create(new FlowableOnSubscribe<Bitmap>()
            {
                @Override
                public void subscribe(FlowableEmitter<Bitmap> e) throws Exception
                {
                    initFilterList();
                    Bitmap bitmap = null;
                    try
                    {
                        // The photo is decoded as a small sampled bitmap for thumbnails. An
                        // OutOfMemoryError becomes onError, which shows the failure toast and
                        // leaves filterLoaded false so the load can be retried.
                        bitmap = ImageUtils.decodeSampled(filePath, 100, 100);
                        e.onNext(bitmap);
                    }
                    catch (OutOfMemoryError outOfMemoryError)
                    {
                        LogUtils.log("AddStikerActivity", "Unable to decode file " + filePath + ". OutOfMemoryError.");
                        e.onError(outOfMemoryError);
                    }
                }
            }, BackpressureStrategy.ERROR).observeOn(RxSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>()
                    {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception
                        {
                            try
                            {
                                // The adapter receives this activity as its PositionCallback,
                                // which is how a tapped thumbnail reaches onPosition.
                                filterAdapter.setFilters(filterInfos, AddStikerActivity.this);
                                filterAdapter.setSourceBitmap(bitmap);

                                // Existing children are cleared before every item is inflated
                                // through getView with no view to reuse, because a LinearLayout
                                // does not recycle views.
                                linearContainer.removeAllViews();
                                for (int i = 0; i < filterInfos.size(); i++)
                                {
                                    View inflate = filterAdapter.getView(i, null, linearContainer);
                                    linearContainer.addView(inflate);
                                }

                                filterContainer.setVisibility(View.VISIBLE);
                                filterLoaded = true;
                            }
                            catch (OutOfMemoryError | Exception e)
                            {
                                // Any failure while building the row, including running out of
                                // memory, shows a toast and leaves filterLoaded false.
                                ToastUtils.show(AddStikerActivity.this, "获取图片失败");
                            }
                        }
                    },
                            new Consumer<Throwable>()
                            {
                                @Override
                                public void accept(Throwable throwable) throws Exception
                                {
                                    ToastUtils.show(AddStikerActivity.this, "获取图片失败");
                                }
                            }));
        }
        else
        {
            filterContainer.setVisibility(View.VISIBLE);
        }
    }

    /** 保存贴纸 */
    private void saveStiker()
    {
        // The capture and file write run on Schedulers.io(), and the result is observed on the
        // main thread so the UI can be updated and the screen finished.
        addDisposable(Flowable.create(new FlowableOnSubscribe<File>()
        {
            @Override
            public void subscribe(@NonNull FlowableEmitter<File> e) throws Exception
            {
                // 保存图片到临时文件
                File tempDir = FileUtils.getTempDir(AddStikerActivity.this);
                // The current-millisecond prefix keeps successive saves in the temp directory from
                // overwriting each other.
                File tempFile = new File(tempDir, System.currentTimeMillis() + "_temp_stiker.jpg");
                // Captures the GPU view with its current filter applied, then passes that bitmap
                // and the target file to StikerView.saveBitmap.
                Bitmap bitmap = gpuImageView.capture();
                stikerView.saveBitmap(tempFile, bitmap);

                e.onNext(tempFile);
                e.onComplete();
            }
        }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io()).observeOn(RxSchedulers.mainThread())
                .subscribe(new Consumer<File>()
                {
                    @Override
                    public void accept(File tempFile) throws Exception
                    {
                        setLoadingVisible(false);
                        // Whoever listens for the result receives the saved file's absolute path
                        // through EventBus before this screen finishes.
                        EventBus.getDefault().post(new StikerAddSuccess(tempFile.getAbsolutePath()));
                        finish();
                    }
                },
                        new Consumer<Throwable>()
                        {
                            @Override
                            public void accept(Throwable throwable) throws Exception
                            {
                                // On failure the loading state, back navigation and the "continue"
                                // button are restored so the user can try again.
                                setLoadingVisible(false);
                                ToastUtils.show(AddStikerActivity.this, "保存文件失败!");

                                backDisabled = false;
                                setEndEnabled(true);
                            }
                        }));
    }

    @Override
    public void onPosition(int pos)
    {
        // A thumbnail position is mapped to its FilterInfo effect, and FilterFactory builds the
        // filter the GPU view applies. This is only reachable after the filter list has loaded.
        gpuImageView.setFilter(FilterFactory.createFilter(filterInfos.get(pos).getEffectInfo()));
    }

    /**
     * The extra keys must match those read in handleIntent; a type of 1 selects a 3:4 layout and 2
     * selects 16:9.
     */
    public static void start(Context context, String filePath, int type)
    {
        Intent intent = new Intent(context, AddStikerActivity.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected String getPageTitle()
    {
        return "贴纸页面";
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_add_stiker;
    }
}
