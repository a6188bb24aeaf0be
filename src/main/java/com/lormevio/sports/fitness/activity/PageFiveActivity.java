/*
 * Builds the detail page of the guide flow from the UserInformationRequest passed in by start().
 * It shows only the body-area sections (chest, abs, leg, arm) that the request marks as selected,
 * and labels their checkboxes with gender-dependent strings. Each checkbox change adds or removes
 * a numeric code in that area's list and rewrites every header with its selection count. After the
 * first layout, the sections are sized to a hidden placeholder's height and, 300 ms later, the
 * first visible section opens. The next button copies the four lists into the request's details
 * and passes the request on to PageSixActivity.
 */
package com.lormevio.sports.fitness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.viewmodel.BaseViewModel;
import com.pelrorex.tryfits.common.data.RequestDatas.UserInformationRequest;
import com.pelrorex.tryfits.common.play.control.SimplePlayerView;
import com.pelrorex.tryfits.common.play.control.PlayerManager;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.ExpandHelper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class PageFiveActivity extends AbsMVVMBaseActivity<BaseViewModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    @BindView(R.id.simplePlayerView)
    SimplePlayerView simplePlayerView;
    @BindView(R.id.indexView01)
    TextView indexView01;
    @BindView(R.id.leftImgView)
    View leftImgView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.indexView02)
    TextView indexView02;
    @BindView(R.id.chestViewGroup)
    View chestViewGroup;
    @BindView(R.id.chestView)
    TextView chestView;
    @BindView(R.id.chestViewArrow)
    ImageView chestViewArrow;
    @BindView(R.id.chestViewChild)
    View chestViewChild;
    @BindView(R.id.chestLine)
    View chestLine;
    @BindView(R.id.absViewGroup)
    View absViewGroup;
    @BindView(R.id.absView)
    TextView absView;
    @BindView(R.id.absViewArrow)
    ImageView absViewArrow;
    @BindView(R.id.absViewChild)
    View absViewChild;
    @BindView(R.id.absLine)
    View absLine;
    @BindView(R.id.legViewGroup)
    View legViewGroup;
    @BindView(R.id.legView)
    TextView legView;
    @BindView(R.id.legViewArrow)
    ImageView legViewArrow;
    @BindView(R.id.legViewChild)
    View legViewChild;
    @BindView(R.id.legLine)
    View legLine;
    @BindView(R.id.armViewGroup)
    View armViewGroup;
    @BindView(R.id.armView)
    TextView armView;
    @BindView(R.id.armViewArrow)
    ImageView armViewArrow;
    @BindView(R.id.armViewChild)
    View armViewChild;
    @BindView(R.id.armLine)
    View armLine;
    @BindView(R.id.nextBt)
    View nextBt;
    @BindView(R.id.chestChildLayout)
    View chestChildLayout;
    @BindView(R.id.absViewChildLayout)
    View absViewChildLayout;
    @BindView(R.id.legViewChildLayout)
    View legViewChildLayout;
    @BindView(R.id.armViewChildLayout)
    View armViewChildLayout;

    @BindView(R.id.chestA)
    CheckBox chestA;
    @BindView(R.id.chestB)
    CheckBox chestB;
    @BindView(R.id.absA)
    CheckBox absA;
    @BindView(R.id.absB)
    CheckBox absB;
    @BindView(R.id.legA)
    CheckBox legA;
    @BindView(R.id.legB)
    CheckBox legB;
    @BindView(R.id.legC)
    CheckBox legC;
    @BindView(R.id.legD)
    CheckBox legD;
    @BindView(R.id.armA)
    CheckBox armA;
    @BindView(R.id.armB)
    CheckBox armB;

    @BindView(R.id.spaceViewGroup)
    View spaceViewGroup;
    @BindView(R.id.spaceView)
    View spaceView;

    private View expandedView;

    /**
     * Holds the child of the first selected area, in the order chest, abs, leg, arm; it stays null
     * when no area is selected, and then no section opens automatically.
     */
    private View firstVisibleChild = null;

    private Animation shakeAnim;

    /**
     * Codes of the checked options for each area, in check order; their sizes drive the header
     * labels, and they become the request's details when next is pressed.
     */
    private List<Integer> chestSelections = new ArrayList<>();
    private List<Integer> absSelections = new ArrayList<>();
    private List<Integer> legSelections = new ArrayList<>();
    private List<Integer> armSelections = new ArrayList<>();

    private UserInformationRequest userInfoRequest = new UserInformationRequest();

    private ExpandHelper expander;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume asks the player manager to play page_05 in this view, and onStop stops it
        // again.
        PlayerManager.getInstance().play(simplePlayerView, R.raw.page_05);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerManager.getInstance().stop(simplePlayerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userinfo_five_main_layout;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected void initData() {
        initSections();
        initSpaceLayout();
        setClickListeners();
    }

    private void initSections(){
        setLightStatusBar(true);
        setEventBusEnabled(true);

        indexView01.setTypeface(DensityUtils.getTypeface(this));
        indexView02.setTypeface(DensityUtils.getTypeface(this));
        titleTextView.setText(getString(R.string.user_info_five_title));

        // Replaces the field's default instance with the one start() put under
        // "UserInformationRequest.Tag"; everything below reads gender and area selection from it,
        // so this screen must be opened with an intent carrying that extra.
        userInfoRequest = getIntent().getParcelableExtra("UserInformationRequest.Tag");

        chestViewGroup.setVisibility(userInfoRequest.getChest().isSelected() ? View.VISIBLE : View.GONE);
        chestLine.setVisibility(userInfoRequest.getChest().isSelected() ? View.VISIBLE : View.GONE);
        // The null check makes the earliest selected area win: if abs and leg are selected but
        // chest is not, absViewChild is chosen and the later checks leave it unchanged.
        if(firstVisibleChild == null && userInfoRequest.getChest().isSelected()){
            firstVisibleChild = chestViewChild;
        }
        absViewGroup.setVisibility(userInfoRequest.getAbs().isSelected() ? View.VISIBLE : View.GONE);
        absLine.setVisibility(userInfoRequest.getAbs().isSelected() ? View.VISIBLE : View.GONE);
        if(firstVisibleChild == null && userInfoRequest.getAbs().isSelected()){
            firstVisibleChild = absViewChild;
        }
        legViewGroup.setVisibility(userInfoRequest.getLeg().isSelected() ? View.VISIBLE : View.GONE);
        legLine.setVisibility(userInfoRequest.getLeg().isSelected() ? View.VISIBLE : View.GONE);
        if(firstVisibleChild == null && userInfoRequest.getLeg().isSelected()){
            firstVisibleChild = legViewChild;
        }
        armViewGroup.setVisibility(userInfoRequest.getArm().isSelected() ? View.VISIBLE : View.GONE);
        armLine.setVisibility(userInfoRequest.getArm().isSelected() ? View.VISIBLE : View.GONE);
        if(firstVisibleChild == null && userInfoRequest.getArm().isSelected()){
            firstVisibleChild = armViewChild;
        }
        // Gender 0 uses the man strings for all ten boxes; any other value uses the nv strings and
        // hides chestB, which leaves chestA as the only chest option.
        if(userInfoRequest.getGender() == 0){
            setStyledText(chestA, R.string.chest_man_a, 0, 3);
            setStyledText(chestB, R.string.chest_man_b, 0, 3);
            setStyledText(absA, R.string.abs_man_a, 0, 3);
            setStyledText(absB, R.string.abs_man_b, 0, 3);
            setStyledText(legA, R.string.leg_man_a, 0, 3);
            setStyledText(legB, R.string.leg_man_b, 0, 3);
            setStyledText(legC, R.string.leg_man_c, 0, 3);
            setStyledText(legD, R.string.leg_man_d, 0, 3);
            setStyledText(armA, R.string.arm_man_a, 0, 3);
            setStyledText(armB, R.string.arm_man_b, 0, 3);
        }else{
            setStyledText(chestA, R.string.chest_nv_a, 0, 3);
            chestB.setVisibility(View.GONE);
            setStyledText(absA, R.string.abs_nv_a, 0, 3);
            setStyledText(absB, R.string.abs_nv_b, 0, 3);
            setStyledText(legA, R.string.leg_nv_a, 0, 3);
            setStyledText(legB, R.string.leg_nv_b, 0, 3);
            setStyledText(legC, R.string.leg_nv_c, 0, 3);
            setStyledText(legD, R.string.leg_nv_d, 0, 3);
            setStyledText(armA, R.string.arm_nv_a, 0, 3);
            setStyledText(armB, R.string.arm_nv_b, 0, 3);
        }

        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.view_shake_anim);
    }

    /**
     * Styles the characters from start up to, but not including, end in black and bold at the
     * size_14sp dimension. Every call here passes 0 and 3, so the first three characters of each
     * label are emphasised, and each string must be at least three characters long.
     */
    private void setStyledText(TextView textView, int textId, int start, int end){
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(textId));
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_black)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.size_14sp)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(builder);
    }

    private void initSpaceLayout() {
        // Once laid out, size the collapsible sections to the placeholder's measured height
        spaceViewGroup.post(new Runnable() {
            @Override
            public void run() {
                // This runs inside post, after layout, so spaceView's measured height is available
                // for the helper and for all eight views resized below.
                expander = new ExpandHelper(spaceView.getMeasuredHeight());
                matchSpaceHeight(chestViewChild);
                matchSpaceHeight(absViewChild);
                matchSpaceHeight(legViewChild);
                matchSpaceHeight(armViewChild);

                matchSpaceHeight(chestChildLayout);
                matchSpaceHeight(absViewChildLayout);
                matchSpaceHeight(legViewChildLayout);
                matchSpaceHeight(armViewChildLayout);

                // Hiding the placeholder after its height has been read keeps it out of the
                // visible layout.
                spaceViewGroup.setVisibility(View.GONE);

                // Open the first selected section after a short delay on the main thread
                addDisposable(Flowable.timer(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // The timer emits once; the section opens on the main thread because
                        // toggleSection changes views and arrow images.
                        if(firstVisibleChild != null){
                            toggleSection(firstVisibleChild);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Copies spaceView's measured height into the view's layout params; it is called only from the
     * posted runnable, once that height exists.
     */
    private void matchSpaceHeight(View view){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = spaceView.getMeasuredHeight();

        view.setLayoutParams(params);
    }

    private void setClickListeners(){
        leftImgView.setOnClickListener(this);
        chestViewGroup.setOnClickListener(this);
        absViewGroup.setOnClickListener(this);
        legViewGroup.setOnClickListener(this);
        armViewGroup.setOnClickListener(this);
        nextBt.setOnClickListener(this);

        chestA.setOnCheckedChangeListener(this);
        chestB.setOnCheckedChangeListener(this);
        absA.setOnCheckedChangeListener(this);
        absB.setOnCheckedChangeListener(this);
        legA.setOnCheckedChangeListener(this);
        legB.setOnCheckedChangeListener(this);
        legC.setOnCheckedChangeListener(this);
        legD.setOnCheckedChangeListener(this);
        armA.setOnCheckedChangeListener(this);
        armB.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Where the labels differ, the codes depend on gender: chestA gives 0 for gender 0 and 2
        // otherwise, legB gives 1 or 4, and legC gives 2 or 1. chestB, absA, absB, legA, legD,
        // armA and armB always give 1, 0, 1, 0, 3, 3 and 4. For example, with gender 1, checking
        // legB and then legC yields legSelections [4, 1].
        switch (buttonView.getId()){
            case R.id.chestA:
                if(userInfoRequest.getGender() == 0){
                    updateSelection(chestSelections, 0, isChecked);
                }else{
                    updateSelection(chestSelections, 2, isChecked);
                }
                break;
            case R.id.chestB:
                updateSelection(chestSelections, 1, isChecked);
                break;
            case R.id.absA:
                updateSelection(absSelections, 0, isChecked);
                break;
            case R.id.absB:
                updateSelection(absSelections, 1, isChecked);
                break;
            case R.id.legA:
                updateSelection(legSelections, 0, isChecked);
                break;
            case R.id.legB:
                if(userInfoRequest.getGender() == 0){
                    updateSelection(legSelections, 1, isChecked);
                }else{
                    updateSelection(legSelections, 4, isChecked);
                }
                break;
            case R.id.legC:
                if(userInfoRequest.getGender() == 0){
                    updateSelection(legSelections, 2, isChecked);
                }else{
                    updateSelection(legSelections, 1, isChecked);
                }
                break;
            case R.id.legD:
                updateSelection(legSelections, 3, isChecked);
                break;
            case R.id.armA:
                updateSelection(armSelections, 3, isChecked);
                break;
            case R.id.armB:
                updateSelection(armSelections, 4, isChecked);
                break;
        }

        // All four headers are rewritten after every change: an empty list shows the placeholder
        // text, otherwise the count with its suffix, so the example above shows 2 on the leg
        // header.
        chestView.setText(chestSelections.size() == 0 ? "多选" : chestSelections.size() + "项");
        absView.setText(absSelections.size() == 0 ? "多选" : absSelections.size() + "项");
        legView.setText(legSelections.size() == 0 ? "多选" : legSelections.size() + "项");
        armView.setText(armSelections.size() == 0 ? "多选" : armSelections.size() + "项");
    }

    private void updateSelection(List<Integer> list, int value, boolean isChecked){
        // Boxing first makes list.remove pick remove(Object), which deletes the matching code;
        // passing the int would call remove(int) and treat the code as a position.
        Integer intValue = new Integer(value);
        if(isChecked){
            // Each check adds one entry and each uncheck removes the first equal entry, so the
            // list matches the checked boxes as long as each box alternates between checked and
            // unchecked.
            list.add(intValue);
        }else{
            list.remove(intValue);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftImgView:
                finish();
                break;
            case R.id.chestViewGroup:
                toggleSection(chestViewChild);
                break;
            case R.id.absViewGroup:
                toggleSection(absViewChild);
                break;
            case R.id.legViewGroup:
                toggleSection(legViewChild);
                break;
            case R.id.armViewGroup:
                toggleSection(armViewChild);
                break;
            case R.id.nextBt:
                proceedToNextPage();
                break;
        }
    }

    /**
     * No check is made here; an area with nothing checked passes an empty list to the request
     * before PageSixActivity starts.
     */
    private void proceedToNextPage(){
        userInfoRequest.getChest().setDetail(chestSelections);
        userInfoRequest.getAbs().setDetail(absSelections);
        userInfoRequest.getLeg().setDetail(legSelections);
        userInfoRequest.getArm().setDetail(armSelections);
        PageSixActivity.start(this, userInfoRequest);
    }

    /**
     * Only one section is open at a time. With nothing recorded, the target expands. The same
     * header toggles its section by its current visibility. A different header collapses the
     * recorded section and expands the target. The target then becomes expandedView, and its arrow
     * shows right_icon when collapsed and down_icon when expanded.
     */
    private void toggleSection(View target){
        if(expandedView != null){
            if(expandedView.getId() == target.getId()){
                if(target.getVisibility() == View.VISIBLE){
                    expander.collapse(target);
                    getArrowView(target).setImageResource(R.drawable.right_icon);
                }else{
                    expander.expand(target);
                    getArrowView(target).setImageResource(R.drawable.down_icon);
                }
            }else{
                expander.collapse(expandedView);
                getArrowView(expandedView).setImageResource(R.drawable.right_icon);

                expander.expand(target);
                getArrowView(target).setImageResource(R.drawable.down_icon);

            }
        }else{
            expander.expand(target);
            getArrowView(target).setImageResource(R.drawable.down_icon);
        }
        this.expandedView = target;
    }


    /**
     * Maps each section body to its header arrow; views other than the four children give null.
     */
    private ImageView getArrowView(View target){
        switch (target.getId()){
            case R.id.chestViewChild:
                return chestViewArrow;
            case R.id.absViewChild:
                return absViewArrow;
            case R.id.legViewChild:
                return legViewArrow;
            case R.id.armViewChild:
                return armViewArrow;
        }
        return null;
    }

    /**
     * Puts the request under the key that initSections reads back, so both key strings must stay
     * identical.
     */
    public static void start(Activity activity, UserInformationRequest userInformationRequest){
        Intent intent = new Intent(activity, PageFiveActivity.class);
        intent.putExtra("UserInformationRequest.Tag", userInformationRequest);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "引导-细节健身需求页";
    }
}
