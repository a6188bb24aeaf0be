/*
 * Reads the optional picture file into bytes and publishes it with the text and training id
 * through BaseViewModel.request as TYPE_PUBLISH. The file read happens inside the Callable, so it
 * runs wherever request runs that call.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.FileUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Publishes a moment: its text, the training it tells of and a picture (/moments?momentType=);
 * type 3, the data is the new MomentModel.
 */
public class PublishViewModel extends BaseViewModel {

    public static final int TYPE_PUBLISH = 3;

    private final Context context;

    public PublishViewModel(Context context) {
        this.context = context;
    }

    public void publish(String content, String trainId, String picturePath) {
        // -1 stands for no moment type; see the conversion before publishMoment.
        publish(content, trainId, picturePath, -1);
    }

    /**
     * @param momentType MomentType value, or -1 for a plain moment
     */
    public void publish(final String content, final String trainId, final String picturePath, final int momentType) {
        request(TYPE_PUBLISH, context, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() throws Exception {
                byte[] picture = null;
                if (picturePath != null) {
                    InputStream in = new FileInputStream(picturePath);
                    try {
                        // The finally closes the stream even when toByteArray throws; that
                        // exception then leaves call(), as does the FileNotFoundException that a
                        // missing path raises.
                        picture = FileUtils.toByteArray(in);
                    } finally {
                        in.close();
                    }
                }
                // momentType -1 is sent as null, and any other value as its decimal string, e.g. 2
                // becomes "2".
                return NetServiceImpl.getInstance(context).publishMoment(context, content, trainId, picture,
                        momentType == -1 ? null : String.valueOf(momentType));
            }
        }, null);
    }
}
