/*
 * Shows a picture decoded from the model's Base64 image next to an input box. Tapping the picture
 * calls onRefresh, and updateImgCode takes a new model, shows its picture and clears the input.
 * Confirm writes the trimmed input into the current model with setCode, dismisses, then calls
 * onConfirm with that model. The listener is set after construction, so taps before setListener
 * reach nobody.
 */
package com.lormevio.sports.fitness.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.lormevio.sports.fitness.R;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;

/**
 * Asks for the digits of an image code (/code/img), which the server wants before it sends
 * another verification code (error 2060). Tapping the picture asks for a new one; confirming
 * hands the model with the typed code to the listener and closes the dialog.
 */
public class ImageCodeDialog extends Dialog {

    private final ImageView imageView;
    private final EditText codeEdit;
    private ImgCodeModel model;
    private ImageCodeListener listener;

    public interface ImageCodeListener {
        void onRefresh();

        void onConfirm(ImgCodeModel model);
    }

    public ImageCodeDialog(Context context, ImgCodeModel model) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image_code_layout);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        imageView = (ImageView) findViewById(R.id.image_code_img);
        codeEdit = (EditText) findViewById(R.id.image_code_edit);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        findViewById(R.id.image_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.image_code_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is stored on the model itself, so onConfirm gets the object the dialog
                // was last given, now holding the typed text.
                ImageCodeDialog.this.model.setCode(codeEdit.getText().toString().trim());
                dismiss();
                if (listener != null) {
                    listener.onConfirm(ImageCodeDialog.this.model);
                }
            }
        });
        updateImgCode(model);
    }

    /** Shows a new picture and clears what was typed. */
    public void updateImgCode(ImgCodeModel model) {
        this.model = model;
        // Cleared because the typed code belonged to the old picture.
        codeEdit.setText("");
        if (model != null && model.getImg() != null) {
            // If the bytes are not an image, decodeByteArray returns null and the image view is
            // left empty.
            byte[] png = Base64.decode(model.getImg(), Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        }
    }

    public void setListener(ImageCodeListener listener) {
        this.listener = listener;
    }
}
