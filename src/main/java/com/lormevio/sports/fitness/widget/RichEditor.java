/*
 * Builds a vertical editor of text fields and image items inside one inner LinearLayout,
 * contentContainer, which every other method reads or rewrites by child index. Each field's key
 * listener sends Enter to splitAtCursor and Backspace to handleBackspace, and its focus listener
 * keeps currentEdit pointing at the focused field and reports its text size to a
 * TextStyleListener. Each image item's close button calls removeItem, which then lets
 * mergeEditTexts join the fields on either side. setContent rebuilds all children from ItemWrapper
 * items, and getContent reads them back, turning text sizes into heading codes. insertImage places
 * a new image at the cursor of currentEdit.
 */
package com.lormevio.sports.fitness.widget;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormevio.sports.fitness.R;
import com.lormevio.sports.fitness.data.ItemWrapper;
import com.pelrorex.tryfits.common.utils.DensityUtils;
import com.pelrorex.tryfits.common.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class RichEditor extends LinearLayout {

    /**
     * Told the focused field's text size in pixels, both from the focus listener and once when it
     * is registered; may stay null.
     */
    private TextStyleListener styleListener;

    /**
     * Inflated without a parent, so the layout params come from the later addView call. Each field
     * shares the key and focus listeners and takes the next tagCounter value as its tag.
     */
    @SuppressLint("InflateParams")
    private EditText createEditText(String hint) {
        EditText editText = (EditText) inflater.inflate(R.layout.richeditor_editor_item_layout, null);
        editText.setOnKeyListener(keyListener);
        editText.setTag(tagCounter++);
        editText.setHint(hint);
        editText.setOnFocusChangeListener(focusListener);
        return editText;
    }

    /**
     * The close view gets the item's tag, but the click handler finds the item by walking three
     * parents up from the close view, so the close view must stay exactly that deep inside the
     * item layout.
     */
    @SuppressLint("InflateParams")
    private RelativeLayout createImageItem() {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.richeditor_img_item_layout, null);
        layout.setTag(tagCounter++);
        View closeView = layout.findViewById(R.id.image_close);
        closeView.setTag(layout.getTag());
        closeView.setOnClickListener(closeClickListener);
        return layout;
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28.
     */
    public int dpToPx(float dp) {
        return ((int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f));
    }

    private LinearLayout contentContainer;
    private LayoutInflater inflater;

    private LayoutTransition layoutTransition;
    /**
     * Child index of the view last taken out by removeItem; mergeEditTexts looks at the child at
     * this index and the one before it.
     */
    private int removedIndex = 0;
    private int paddingPx = 0;


    /**
     * These codes serve both as setTitleType arguments and as Option codes. getContent writes 2
     * for body text, and setContent accepts both 2 and 3 as body.
     */
    public static final int TYPE_HEADING = 0;

    public static final int TYPE_SUBHEADING = 1;

    public static final int TYPE_BODY = 3;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        // All editable children go into contentContainer rather than this view, so every index
        // used by the editing methods counts inside that container.
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflater = LayoutInflater.from(context);

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setupLayoutTransitions(contentContainer);
        addView(contentContainer, containerParams);

        // Only ACTION_DOWN is handled, so each key press acts once. Backspace returns false so the
        // field still deletes characters as usual. Enter is consumed, so no newline is typed and
        // the field is split instead.
        keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    EditText editText = (EditText) v;
                    handleBackspace(editText);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    EditText editText = (EditText) v;
                    splitAtCursor(editText);
                    return true;
                }
                return false;
            }
        };
        closeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout root = (RelativeLayout) v.getParent().getParent().getParent();
                removeItem(root);
            }
        };
        // Only gaining focus updates currentEdit, so after focus leaves, it keeps pointing at the
        // last focused field.
        focusListener = new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    currentEdit = (EditText) v;
                    if (styleListener != null) {
                        styleListener.onTextSizeChanged(currentEdit.getTextSize());
                    }
                }
            }
        };

        LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paddingPx = dpToPx(DEFAULT_PADDING_DP);

        // The first field shows a hint and is set as currentEdit directly, since clearFocus means
        // the focus listener has not run for it.
        EditText firstEdit = createEditText("有什么想法，跟大家share一下吧");
        firstEdit.clearFocus();
        contentContainer.addView(firstEdit, editParams);
        currentEdit = firstEdit;
    }

    private View.OnKeyListener keyListener;

    private View.OnClickListener closeClickListener;

    private View.OnFocusChangeListener focusListener;
    private Context context;
    private static final int DEFAULT_PADDING_DP = 10;
    private static final int DEFAULT_MARGIN_DP = 10;

    /**
     * At cursor 0, with nothing selected, this deletes the preceding item: an image is removed, and
     * a preceding text field absorbs this field's text. At index 0, getChildAt(-1) returns null and
     * nothing happens.
     */
    private void handleBackspace(EditText editText) {
        int selectionStart = editText.getSelectionStart();
        if (selectionStart == 0 && editText.getSelectionEnd() == 0) {
            int index = contentContainer.indexOfChild(editText);
            View preView = contentContainer.getChildAt(index - 1);
            if (preView != null) {
                if (preView instanceof RelativeLayout) {
                    removeItem(preView);
                } else if (preView instanceof EditText) {
                    String text = editText.getText().toString();
                    EditText preEdit = (EditText) preView;
                    String preText = preEdit.getText().toString();
                    // The transition is detached just for the removal, so the field disappears at
                    // once; insertEditText and mergeEditTexts use the same detach and reattach
                    // pattern.
                    contentContainer.setLayoutTransition(null);
                    contentContainer.removeView(editText);
                    contentContainer.setLayoutTransition(layoutTransition);
                    preEdit.setText(preText + text);
                    preEdit.requestFocus();
                    // The cursor lands at the join point: preText "ab" plus text "cd" gives "abcd"
                    // with the cursor at 2.
                    preEdit.setSelection(preText.length(), preText.length());
                    currentEdit = preEdit;
                }
            }
        }
    }

    /**
     * Text before the cursor stays in this field and text after it moves to a new field just
     * below, both trimmed, with the cursor at the start of the new field. For example, "hello
     * world" with the cursor at 5 keeps "hello" and creates "world". Only the selection start is
     * used, so any selected text is kept and split between the two fields.
     */
    private void splitAtCursor(EditText editText) {
        String text = editText.getText().toString();
        int start = editText.getSelectionStart();
        String endText = text.substring(0, start).trim();
        editText.setText(endText);
        String firstText = text.substring(start).trim();
        int index = contentContainer.indexOfChild(editText);
        currentEdit = insertEditText(index + 1, firstText);
        currentEdit.requestFocus();
        currentEdit.setSelection(0);
    }

    /**
     * The field that insertImage, setTitleType and hideKeyboard act on. It is set by the focus
     * listener, and directly where a field is created or joined.
     */
    private EditText currentEdit;
    /**
     * Next tag for a new field or image item. It starts at 1 and only grows, including across
     * setContent calls.
     */
    private int tagCounter = 1;

    /**
     * Does nothing while a transition is running or if none exists, so a second close tap during
     * the animation is ignored. After the removal, removedIndex points at the view that moved into
     * the freed place, so mergeEditTexts can join it with the field before it.
     */
    private void removeItem(View v) {
        if (layoutTransition == null || layoutTransition.isRunning()) {
            return;
        }
        removedIndex = contentContainer.indexOfChild(v);
        contentContainer.removeView(v);
        mergeEditTexts();

    }

    /**
     * Creates the one transition object, with a 300 ms duration, that the other methods detach and
     * reattach around their own changes.
     */
    private void setupLayoutTransitions(LinearLayout container) {
        layoutTransition = new LayoutTransition();
        container.setLayoutTransition(layoutTransition);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {

            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                transition.isRunning();

            }
        });
        layoutTransition.setDuration(300);
        contentContainer.setLayoutTransition(layoutTransition);
    }

    private int imageCount = 0;

    /**
     * Splits only when trimmed text lies before the cursor, so a cursor that follows nothing but
     * spaces counts as having no text before it. In the split case the order becomes field with
     * the text before, then the image, then a new field with the text after, and that new field
     * becomes currentEdit.
     */
    public void insertImage(String path, byte[] thumb) {
        String text = currentEdit.getText().toString();
        int start = currentEdit.getSelectionStart();
        String beforeText = text.substring(0, start).trim();
        String afterText = text.substring(start).trim();
        int index = contentContainer.indexOfChild(currentEdit);
        if (text.length() != 0 && beforeText.length() != 0) {
            // split the current text at the cursor and put the image between both parts
            currentEdit.setText(beforeText);
            index++;
            currentEdit = insertEditText(index, afterText);
            currentEdit.requestFocus();
            currentEdit.setSelection(0, 0);
            addImageView(index, path, thumb);
        } else {
            addImageView(index, path, thumb);
            // The image was added at the field's index, pushing the field down one place.
            // Inserting an empty field at that same index gives the order: empty field, image,
            // current field. This empty field is added even when addImageView returns early for a
            // null thumbnail.
            insertEditText(index, "");
        }
        hideKeyboard();
    }

    /**
     * Added without animation, so the new field is already in place when the caller requests focus
     * or sets its selection.
     */
    private EditText insertEditText(int index, String text) {
        EditText editText = createEditText("");
        editText.setText(text);
        contentContainer.setLayoutTransition(null);
        contentContainer.addView(editText, index);
        contentContainer.setLayoutTransition(layoutTransition);
        return editText;
    }

    /**
     * Joins the two fields that became neighbours when removeItem took out the view between them.
     * The right field's text is appended to the left one, the right field is removed, and the
     * cursor goes to the join point. Returns unchanged when either neighbour is missing or is not
     * a field, for example when removedIndex is 0, because getChildAt(-1) gives null.
     */
    private void mergeEditTexts() {

        Log.d("richEditor", "~ 合并Edit操作  ~");

        View editLeft = contentContainer.getChildAt(removedIndex - 1);
        View editRight = contentContainer.getChildAt(removedIndex);
        if (editLeft == null || !(editLeft instanceof EditText) || editRight == null || !(editRight instanceof EditText)) {
            return;
        }

        EditText editTextLeft = (EditText) editLeft;
        EditText editTextRight = (EditText) editRight;

        String left = editTextLeft.getText().toString();
        String trimRight = editTextRight.getText().toString();

        // Example: left "ab" and right "cd" give "abcd" with the cursor at 2; an empty right field
        // leaves the left text as it is.
        String merged = trimRight.length() > 0 ? left + trimRight : left;

        contentContainer.setLayoutTransition(null);
        contentContainer.removeView(editTextRight);
        editTextLeft.setText(merged);
        editTextLeft.requestFocus();
        editTextLeft.setSelection(left.length(), left.length());
        contentContainer.setLayoutTransition(layoutTransition);
    }

    /**
     * Loads the full image from path with a placeholder. On failure, a click listener is attached
     * that retries this same load; on success, that listener is cleared so clicks no longer
     * reload. Both callbacks return false, so Glide still handles the result or failure on the
     * view in its usual way.
     */
    private void loadImage(final String path, final RichImageView imageView) {
        com.bumptech.glide.Glide.with(context).load(path).placeholder(R.drawable.article_defult_img)
                .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s,
                    com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean b) {
                // tap the image to retry loading
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImage(path, imageView);
                    }
                });

                return false;
            }

            @Override
            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable glideDrawable, String s,
                    com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean b, boolean b1) {

                imageView.setOnClickListener(null);

                return false;
            }
        }).into(imageView);
    }

    /**
     * The thumbnail is decoded only to read its size. Width and height are multiplied by the
     * screen density and stored with the path in an ItemInfo on the view, which getContent returns
     * later and setContent reads back as getIndex and getLevel. A null thumbnail adds nothing.
     */
    private void addImageView(int index, String path, byte[] thumb) {
        if (thumb == null)
            return;
        RelativeLayout layout = createImageItem();
        RichImageView imageView = (RichImageView) layout.findViewById(R.id.edit_imageView);
        Bitmap thumBitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        int srcWidth = ((int) (thumBitmap.getWidth() * DensityUtils.getDisplayMetrics(context).density));
        int srcHeight = ((int) (thumBitmap.getHeight() * DensityUtils.getDisplayMetrics(context).density));
        // The bitmap is no longer needed once its size has been read; Glide decodes the thumbnail
        // bytes again for display.
        if (thumBitmap != null && !thumBitmap.isRecycled()) {
            thumBitmap.recycle();
        }
        ItemWrapper.ItemInfo markList = new ItemWrapper.ItemInfo(path, srcWidth, srcHeight);
        imageView.setMarkImg(markList);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        int defaultWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 30.0F);

        // Images wider than the screen width minus 30 dp are scaled down, keeping the aspect
        // ratio. For example, 2000x1000 with a 1050 px limit gives 1050x525.
        if(srcWidth > defaultWidth){

            int height = srcHeight * defaultWidth / srcWidth;

            Matrix matrix = new Matrix();
            matrix.postScale(defaultWidth, height);

            params.height = height;
            params.width = defaultWidth;
            imageView.setImageMatrix(matrix);
        }else{
            params.height = srcHeight;
            params.width = srcWidth;
        }

        imageView.setLayoutParams(params);
        com.bumptech.glide.Glide.with(context).load(thumb).into(imageView);

        this.contentContainer.addView(layout, index);
    }

    /**
     * Hides the soft keyboard for the window that holds currentEdit.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentEdit.getWindowToken(), 0);
    }


    /**
     * Sizes are in sp: 25 for a heading, 20 for a subheading, 15 for body text. getContent maps
     * each back from a 2 sp wide range around it. Any other code, including 2, leaves the size
     * unchanged.
     */
    public void setTitleType(int titleType) {
        switch (titleType) {
            case TYPE_HEADING:
                currentEdit.setTextSize(25.0f);
                break;
            case TYPE_SUBHEADING:
                currentEdit.setTextSize(20.0f);

                break;
            case TYPE_BODY:
                currentEdit.setTextSize(15.0f);
                break;
        }
    }

    public void setContent(List<ItemWrapper> data) {
        imageCount = 0;
        contentContainer.removeAllViews();

        // every picture adds an extra empty EditText before it, so the view index runs ahead of the data index
        for (int i = 0; i < (data.size() + imageCount); i++) {
            // Example with data text, image, text: i=0 reads item 0. At i=1 the image item raises
            // i to 2 and imageCount to 1, so after the loop step i=3 reads item 3-1=2, and the
            // bound, now 4, ends the loop.
            ItemWrapper item = data.get(i - imageCount);
            int type = item.getType();
            if (type == 0) {
                ItemWrapper.Option option = item.getOption();
                EditText editText = createEditText("");
                editText.setText(option.getLabel().trim());
                contentContainer.setLayoutTransition(null);
                contentContainer.addView(editText);
                // Option codes 0, 1 and 2 (body, as getContent and MarkdownCodec write it) or 3 pick
                // 25, 20 and 15 sp. Any other code keeps the layout's default size.
                switch (option.getCode()) {
                    case TYPE_HEADING:
                        editText.setTextSize(25.0f);
                        break;
                    case TYPE_SUBHEADING:
                        editText.setTextSize(20.0f);
                        break;
                    case 2:
                    case TYPE_BODY:
                        editText.setTextSize(15.0f);
                        break;
                    default:
                        break;
                }


            } else if (type == 1) {
                // This empty field sits before the image, so the layout has a field to type in
                // above each picture, matching what insertImage produces.
                EditText editText = createEditText("");
                contentContainer.setLayoutTransition(null);
                contentContainer.addView(editText);
                i++;
                imageCount++;
                ItemWrapper.ItemInfo itemInfo = item.getItemInfo();
                String path = itemInfo.getName();

                RelativeLayout layout = createImageItem();
                RichImageView imageView = (RichImageView) layout.findViewById(R.id.edit_imageView);
                contentContainer.addView(layout);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();


                int defaultWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 30.0F);

                // Width and height are the stored getIndex and getLevel values, which addImageView
                // already scaled by density.
                int srcWidth = itemInfo.getIndex();
                int srcHeight = itemInfo.getLevel();

                if(srcWidth > defaultWidth){
                    int height = srcHeight * defaultWidth / srcWidth;
                    params.height = height;
                    params.width = defaultWidth;
                }else{
                    params.height = srcHeight;
                    params.width = srcWidth;
                }
                imageView.setMarkImg(itemInfo);
                imageView.setLayoutParams(params);

                // Loads the full image by its stored name; a failed load can be retried by tapping
                // the image.
                loadImage(path, imageView);
            }
        }
        LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paddingPx = dpToPx(DEFAULT_PADDING_DP);

        // A final empty field with a hint becomes currentEdit, so new typing and inserted images
        // go after the loaded content.
        EditText emptyEdit = createEditText("+添加文字、图片");
        contentContainer.addView(emptyEdit, editParams);
        currentEdit = emptyEdit;
        contentContainer.postInvalidate();
    }

    /**
     * For a reader, after setContent: the fields take no input, and the empty fields and the
     * images' close buttons are hidden.
     */
    public void setReadOnly() {
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View v = contentContainer.getChildAt(i);
            if (v instanceof EditText) {
                v.setEnabled(false);
                v.setVisibility(((EditText) v).length() == 0 ? GONE : VISIBLE);
            } else {
                // Any child that is not a field is taken to be an image item that holds an
                // image_close view.
                v.findViewById(R.id.image_close).setVisibility(GONE);
            }
        }
    }

    /**
     * Reads the children in order. A field becomes type 0 with a code chosen by its pixel text
     * size, and an image item becomes type 1 with the ItemInfo stored on its image view. A field
     * is kept only if its size lies within 1 sp of 25, 20 or 15, and empty fields are kept with
     * trimmed text.
     */
    public List<ItemWrapper> getContent() {
        List<ItemWrapper> data = new ArrayList<>();
        int count = contentContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = contentContainer.getChildAt(i);
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                String text = editText.getText().toString().trim();
                LogUtils2.log("textSize = " + editText.getTextSize() + " 15sp = " + DensityUtils.spToPx(context, 15.0F));
                // Each bound is converted with spToPx. For example, if spToPx gives 3 px per sp, a
                // 75 px field lies between 72 and 78 px and is stored as a heading.
                if (editText.getTextSize() <= DensityUtils.spToPx(context, 26.0F) && editText.getTextSize() >= DensityUtils.spToPx(context, 24.0F)) {
                    ItemWrapper.Option option = new ItemWrapper.Option(TYPE_HEADING, text);
                    data.add(new ItemWrapper(0, option));
                } else if (editText.getTextSize() <= DensityUtils.spToPx(context, 21.0F) && editText.getTextSize() >= DensityUtils.spToPx(context, 19.0F)) {
                    ItemWrapper.Option option = new ItemWrapper.Option(TYPE_SUBHEADING, text);
                    data.add(new ItemWrapper(0, option));
                } else if (editText.getTextSize() <= DensityUtils.spToPx(context, 16.0F) && editText.getTextSize() >= DensityUtils.spToPx(context, 14.0F)) {
                    ItemWrapper.Option option = new ItemWrapper.Option(2, text);
                    data.add(new ItemWrapper(0, option));
                }


            } else if (v instanceof RelativeLayout) {
                RichImageView iv = (RichImageView) v.findViewById(R.id.edit_imageView);
                if (iv != null) {
                    ItemWrapper.ItemInfo markList = iv.getMarkImg();
                    ItemWrapper item = new ItemWrapper(1, markList);
                    data.add(item);
                }
            }
        }
        return data;
    }

    /**
     * Scans from the end for the last field; returns null when the container is empty or holds no
     * field.
     */
    public EditText getLastEdit() {
        int count = contentContainer.getChildCount();
        if (count <= 0) {
            return null;
        }
        for (int i = count - 1; i >= 0; i--) {
            View v = contentContainer.getChildAt(i);
            if (v instanceof EditText) {
                return (EditText) v;
            }
        }
        return null;
    }

    /**
     * Reports the current size at once, so the listener starts out in step with the focused field.
     */
    public void setEditTextStyleListener(TextStyleListener styleListener) {
        this.styleListener = styleListener;
        if (currentEdit != null) {
            styleListener.onTextSizeChanged(currentEdit.getTextSize());
        }

    }

    /**
     * Receives a size in pixels, as EditText.getTextSize returns it.
     */
    public interface TextStyleListener {
        void onTextSizeChanged(float textSize);
    }

}
