package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.ProfileTemplateRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.RequestDatas.UserInformationRequest;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The body questionnaire's requests: the templates that fit the answers so far, and the profile
 * itself, which the server answers with the body report.
 */
public class SportPresenter extends BaseViewModel {

    /** A submitted profile; its data is the BodyReport. */
    public static final int TYPE_REPORT = 0;
    /** The templates that fit the gender and equipment; its data is an ArrayList of ProfileTemplateModel. */
    public static final int TYPE_TEMPLATES = 1;

    private final Context context;

    public SportPresenter(Context context) {
        this.context = context;
    }

    /**
     * Equipment codes go out comma-separated, e.g. [1, 3] as "1,3"; none as "".
     */
    public void loadRequires(Integer gender, List<Integer> equipments) {
        StringBuilder equipment = new StringBuilder();
        for (Integer code : equipments) {
            if (equipment.length() > 0) {
                equipment.append(',');
            }
            equipment.append(code);
        }
        final ProfileTemplateRequest request = new ProfileTemplateRequest(gender, equipment.toString());
        execute(TYPE_TEMPLATES, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).fetchProfileTemplates(request);
            }
        });
    }

    /** The v2 flow's answers (/v2/profiles). */
    public void submitProfile(final ProfileV2Request request) {
        execute(TYPE_REPORT, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).fetchProfileV2(request);
            }
        });
    }

    /** The v1 flow's answers (/profiles). */
    public void submitProfile(final UserInformationRequest request) {
        execute(TYPE_REPORT, new Callable<AbsResponse<?>>() {
            @Override
            public AbsResponse<?> call() {
                return NetServiceImpl.getInstance(context).fetchUserInformation(request);
            }
        });
    }

    /**
     * Runs the call on the io scheduler between a loading start and end, then posts its data, or an
     * ErrorEvent when the response failed.
     */
    private void execute(final int type, Callable<AbsResponse<?>> call) {
        postEvent(new LoadingEvent(type, true));
        addDisposable(Flowable.fromCallable(call)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<AbsResponse<?>>() {
                    @Override
                    public void accept(AbsResponse<?> response) {
                        postEvent(new LoadingEvent(type, false));
                        if (!isResponseError(type, response, context)) {
                            postEvent(new DataEvent(type, response.data));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        postEvent(new LoadingEvent(type, false));
                        postEvent(new ErrorEvent(type, -1, throwable.getMessage()));
                    }
                }));
    }
}
