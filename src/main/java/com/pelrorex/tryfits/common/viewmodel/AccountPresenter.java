/*
 * Runs the signed-in user's account actions by handing each Callable, with its event tag, to the
 * inherited request method through execute. Server calls go through the NetServiceImpl singleton,
 * built on the application context the presenter keeps. Two actions build their answer locally.
 * The city list is parsed from a raw JSON resource and wrapped as a success response. A cover
 * upload chains the upload with a profile update and stops at the first code other than 10000.
 * findCityPosition runs on the caller's thread and posts its result directly.
 */
package com.pelrorex.tryfits.common.viewmodel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.tryfits.common.R;
import com.pelrorex.tryfits.common.data.RequestDatas.ImgCodeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LogOutRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.VeriCodeRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.SourceResponse;
import com.pelrorex.tryfits.common.data.commonDatas.ChinaCity;
import com.pelrorex.tryfits.common.net.NetServiceImpl;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.FileUtils;
import com.pelrorex.tryfits.common.utils.TokenStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The signed-in user's account: profile, its edits, phone codes, the city list and logout. Events
 * are tagged with the TYPE_ constants (updateUser takes the tag of its screen, 1 by default).
 */
public class AccountPresenter extends BaseViewModel {

    public static final int TYPE_USER_INFO = 0;
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_LOGOUT = 2;
    public static final int TYPE_CODE = 3;
    public static final int TYPE_CITY_LIST = 4;
    public static final int TYPE_CITY_POSITION = 5;
    public static final int TYPE_COVER = 7;
    public static final int TYPE_IMAGE_CODE = 9;

    private final Context context;

    public AccountPresenter(Context context) {
        // Keeping only the application context means the presenter holds no reference to the
        // screen that created it.
        this.context = context.getApplicationContext();
    }

    public void loadUserInfo() {
        execute(TYPE_USER_INFO, () -> NetServiceImpl.getInstance(context).fetchUserInfo());
    }

    public void updateUser(UserUpdateRequest request) {
        updateUser(request, TYPE_UPDATE);
    }

    /**
     * PUT /users; action 1 binds a phone, action 2 sets the password of a phone's account.
     */
    public void updateUser(final UserUpdateRequest request, int type) {
        // The caller's type becomes the event tag, so different screens running this same update
        // can use tags of their own.
        execute(type, () -> NetServiceImpl.getInstance(context).updateUser(request));
    }

    /** Ends the session on the server (DELETE /tokens/{refreshToken}). */
    public void logout() {
        // The refresh token is read when logout is called, not later when the request runs; with
        // no token stored, it is null.
        final LogOutRequest request = new LogOutRequest(TokenStore.getInstance(context).getRefreshToken());
        execute(TYPE_LOGOUT, () -> NetServiceImpl.getInstance(context).logOut(request));
    }

    /** codeType: 1 password reset, 2 binding a phone. */
    public void sendVerifyCode(String phone, int codeType, String imgCodeId, String imgCode) {
        final VeriCodeRequest request = new VeriCodeRequest(phone, codeType, imgCodeId, imgCode);
        execute(TYPE_CODE, () -> NetServiceImpl.getInstance(context).fetchVeriCode(request));
    }

    public void requestImageCode() {
        execute(TYPE_IMAGE_CODE, () -> NetServiceImpl.getInstance(context).fetchImgCode(new ImgCodeRequest()));
    }

    /** The provinces and their cities, from res/raw/china_city (the server's region values). */
    public void loadCityData() {
        execute(TYPE_CITY_LIST, () -> {
            // Try-with-resources closes the raw stream after Gson has read it, and also when
            // parsing throws.
            try (InputStream in = context.getResources().openRawResource(R.raw.china_city)) {
                AbsResponse<List<ChinaCity>> response = new AbsResponse<>();
                // Code 10000 is the success code the other methods here test for, so the locally
                // parsed list takes the same response path as a server answer.
                response.code = 10000;
                // The TypeToken carries the generic List<ChinaCity> type, which Gson needs to
                // build ChinaCity elements instead of plain maps.
                response.data = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                        new TypeToken<List<ChinaCity>>() { }.getType());
                return response;
            }
        });
    }

    /**
     * The positions {province, city} of the given values in the list ({0, 0} for what isn't
     * found).
     */
    public void findCityPosition(List<ChinaCity> cities, Integer provinceValue, Integer cityValue) {
        // Both positions start at 0, so an unmatched province or city selects the first entry.
        int[] position = {0, 0};
        for (int i = 0; i < cities.size(); i++) {
            // The scan does not stop at a match, so later matches overwrite earlier ones, and
            // cities are searched only inside a matching province. For example, a province found
            // at index 3 whose city is at index 5 gives {3, 5}.
            if (cities.get(i).getValue().equals(provinceValue)) {
                position[0] = i;
                List<ChinaCity.CityBean> list = cities.get(i).getCities();
                for (int j = 0; j < list.size(); j++) {
                    // When cityValue is null, no city matches and the city position stays at 0.
                    if (cityValue != null && list.get(j).getValue() == cityValue) {
                        position[1] = j;
                    }
                }
            }
        }
        // The event is posted directly, with no loading event or background work, because the
        // search uses only the given list.
        postEvent(new DataEvent(TYPE_CITY_POSITION, position));
    }

    /** Uploads the cropped cover picture and makes it the profile cover; the data is its url. */
    public void uploadCover(final String path) {
        execute(TYPE_COVER, () -> {
            byte[] bytes;
            // The whole file is read into memory inside the Callable before uploading, and the
            // stream is closed even if reading fails.
            try (InputStream in = new FileInputStream(path)) {
                bytes = FileUtils.toByteArray(in);
            }
            AbsResponse<SourceResponse> upload = NetServiceImpl.getInstance(context).uploadSource(context, "cover", 0, bytes);
            // A failed upload is returned as it is, so the event carries the server's code and
            // message and no profile update is attempted.
            if (upload.code != 10000) {
                return upload;
            }
            UserUpdateRequest request = new UserUpdateRequest();
            request.setCover(upload.data.getSourceUrl());
            // The cover url is written to the profile only after the upload succeeded; if the
            // update fails, that update response is returned instead.
            AbsResponse<Void> update = NetServiceImpl.getInstance(context).updateUser(request);
            if (update.code != 10000) {
                return update;
            }
            // A new success response is built because neither server response alone holds both the
            // update's success and the uploaded url.
            AbsResponse<String> response = new AbsResponse<>();
            response.code = 10000;
            response.data = upload.data.getSourceUrl();
            return response;
        });
    }

    /**
     * Every action of this presenter passes through here into the inherited request, with its
     * event tag and the application context.
     */
    private void execute(int type, Callable<AbsResponse<?>> call) {
        request(type, context, call, null);
    }
}
