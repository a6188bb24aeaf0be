/*
 * Holds the REST path templates the app sends to its API and resolves the base URL they are
 * appended to. Templates that contain %s or %d are String.format patterns and must be filled
 * before use. The base URL is read from SharedPreferences through SpUtils on every call. A saved
 * base URL comes first, then the temporary domain chosen by CheckDomainService, then the
 * production host. The URL helpers at the end join getBaseUrl() with a fixed path, so their
 * results follow whatever is stored when they are called.
 */
package com.pelrorex.tryfits.common.net.response;

import android.text.TextUtils;

import com.pelrorex.tryfits.common.utils.DebugLog;
import com.pelrorex.tryfits.common.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {

    public static final String guestPath = "/guest";
    public static final String lessonExamPath = "/lessons/%s/exam";
    public static final String lessonPlanPath = "/lessons/plan";
    /**
     * Filled by String.format with four values in this order: lesson id, version, cid and
     * horVideo. Each %s accepts any object through its toString(). Passing fewer arguments throws
     * MissingFormatArgumentException.
     */
    public static final String lessonResourcePath =
            "/resources/lessons/%s?version=%s&cid=%s&horVideo=%s";
    public static final String planResourcePath = "/resources/plans/%s?upId=%s&version=%s&horVideo=%s";
    public static final String achievementsPath = "/achievements";
    public static final String bgmResourceItemPath = "/resources/bgm/%s";
    public static final String userAchievementsPath = "/users/achievements";
    public static final String userAchievementPath = "/users/achievements/%s";
    public static final String bgmResourcesPath = "/resources/bgm";
    public static final String qrcodePath = "/qrcode";
    public static final String tvPath = "/tv";
    public static final String versionPath = "/version";
    /**
     * Takes nine arguments in order. The %d slots (momentCount, albumCount, type) need integral
     * values such as int or Long, or String.format throws IllegalFormatConversionException. The %s
     * slots accept anything, and a null prints as the text null.
     */
    public static final String userMomentsPath =
            "/users/%s/moments?momentCount=%d&achievementCount=%s&albumCount=%d&momentSinceId=%s&momentMaxId=%s&albumSinceId=%s&albumMaxId=%s&type=%d";
    public static final String momentPath = "/moments/%s";
    public static final String momentCommentsQueryPath =
            "/moments/%s?type=%d&commentCount=%d&commentSinceId=%s&commentMaxId=%s&commentId=%s";
    public static final String momentTypePath = "/moments?momentType=%s";
    public static final String momentLikePath = "/moments/%s/like?planId=%s";
    public static final String userFollowPath = "/users/%s/follow";
    public static final String bestMomentsPath = "/moments/best?momentCount=%d&momentSinceId=%s&momentMaxId=%s&type=%d";
    public static final String followMomentsPath = "/moments/follow?momentCount=%d&momentSinceId=%s&momentMaxId=%s";
    public static final String userFollowingPath = "/users/%s/follow?count=%d&sinceId=%s&maxId=%s";
    public static final String userFansPath = "/users/%s/fan?count=%d&sinceId=%s&maxId=%s";
    public static final String momentCommentPath = "/moments/%s/comment";
    public static final String momentCommentItemPath = "/moments/%s/comment/%s";

    /**
     * SharedPreferences key for an explicitly chosen base URL. A non-empty value under it wins
     * over every other source in getBaseUrl(), and it is the only value isBaseUrlMissing() checks.
     */
    public static String baseUrlKey = "BaseUrl_KEY";

    /**
     * The text value goes into the query exactly as given, because String.format does no URL
     * encoding. Search text with spaces, & or non-ASCII characters must be encoded before
     * formatting.
     */
    public static final String articleSearchPath = "/articles/list?text=%s&page=%d&count=%s";
    public static final String planMomentsPath = "/plans/%s/moments?momentCount=%d&momentSinceId=%s&momentMaxId=%s";
    public static final String profileTemplatePath = "/v2/profiles/template?gender=%d&equipment=%s";
    public static final String profilesV2Path = "/v2/profiles";
    public static final String newActionPath = "/actions/new";
    public static final String webTokenPath = "/tokens/web";
    public static final String hotQuestionsPath = "/questions/hot?count=%d";
    public static final String hotAnswersPath = "/answers/hot?count=%d";
    public static final String questionsPath = "/questions?count=%d&sinceId=%s&maxId=%s";
    public static final String questionAnswersPath = "/questions/%s/answers?count=%d&answerSinceId=%s&answerMaxId=%s";
    public static final String questionPath = "/questions/%s";
    public static final String favoriteAnswersPath = "/favorites/answers?count=%d&sinceId=%s&maxId=%s";
    public static final String favoriteQuestionsPath = "/favorites/questions?count=%d&sinceId=%s&maxId=%s";
    public static final String favoriteArticlesPath = "/favorites/articles?count=%d&sinceId=%s&maxId=%s";
    public static final String favoritesPath = "/favorites?type=%d&docId=%s";
    public static final String answerPath = "/answers/%s";
    public static final String questionAnswersCreatePath = "/questions/%s/answers";
    public static final String answerDetailPath = "/answers/%s";
    public static final String recommendedUsersPath = "/users/recommendation?count=%d";
    public static final String answerSearchPath = "/answers/list?text=%s&page=%d&count=%s";
    public static final String userTeamPath = "/users/%s/team";
    public static final String onTeamsPath = "/teams/on";
    public static final String teamChatRecordsPath = "/teams/%s/chatrecords?count=%d&sinceId=%s&maxId=%s";
    public static final String teamChatPath = "/teams/%s/chatrecords";
    public static final String formerTeammatesPath = "/users/%s/formerteammates?count=%d&page=%d";
    public static final String teamNotificationsPath = "/teams/notifications";
    public static final String commentLikePath = "/moments/%s/comment/%s/like";
    public static final String commentLikeV2Path = "/moments/%s/comment/%s/like";
    public static final String momentReportPath = "/moments/%s/report";
    public static final String commentReportPath = "/moments/%s/comment/%s/report";
    public static final String shuffleMomentsPath = "/moments/shuffle?planId=%s";
    public static final String codeImagePath = "/code/img";
    /**
     * Takes a number through %d, while notificationPath below takes %s, so a numeric id and a
     * string id need different templates.
     */
    public static final String notificationByIdPath = "/notifications/%d";
    public static final String notificationPath = "/notifications/%s";
    public static final String devicesPath = "/devices";
    public static final String repostMomentPath = "/moments/repost";
    public static final String articlesPath = "/articles";
    public static final String articlePath = "/articles/%s";
    public static final String articleListPath = "/articles?articleCount=%d&articleSinceId=%s&articleMaxId=%s&type=%d&tagId=%s";
    public static final String articleTagsPath = "/articles/tags?tag=%s";
    public static final String articleDetailPath = "/articles/%s";
    public static final String momentLikersPath = "/moments/%s/likers?sinceId=%s&maxId=%s&count=%d";
    public static final String eventsPath = "/events";
    public static final String pingPath = "/ping";
    public static final String runPath = "/run";
    public static final String runAdPath = "/run/ad";
    public static final String userRunPath = "/users/run";
    public static final String momentRunPath = "/moments/run";
    public static final String runItemPath = "/run/%s";
    public static final String userSearchPath = "/users/list?text=%s&page=%d&count=%s";
    public static final String lessonSearchPath = "/lessons/list?text=%s&page=%d&count=%s";
    public static final String momentSearchPath = "/moments/list?text=%s&page=%d&count=%s";

    public static final String snsByIdPath = "/sns/%d";

    /**
     * Key under which CheckDomainService stores the domain it selected. getBaseUrl() uses it only
     * when nothing non-empty is stored under baseUrlKey.
     */
    public static String tempDomainKey = "TEMP_DOMAIN_KEY";

    public static final String teamUsersPath = "/teams/users?count=%d&sinceId=%s&maxId=%s";
    public static final String teamMomentsPath = "/teams/moments?count=%d&sinceId=%s&maxId=%s";
    public static final String teamUserSearchPath = "/teams/userlist?text=%s&page=%d&count=%s";
    public static final String teamNotificationPath = "/teams/notifications/%s";
    public static final String achievementsV2Path = "/achievements/v2";
    public static final String tvV2Path = "/tv/v2";
    public static final String tvUserPath = "/tv/user";
    public static final String tvVipInfoPath = "/tv/vipinfo";
    public static final String tvProductQrcodePath = "/tv/products/%s/qrcode";
    public static final String tvOrderPath = "/tv/orders/%s";
    public static final String tvOrdersPath = "/tv/orders";

    public static final String adPositionPath = "/ad?position=%d";
    public static final String userRankPath = "/users/rank?type=%d&subType=%d";
    public static final String recommendationCountPath = "/users/recommendation?count=%d";
    public static final String configPath = "/config";
    public static final String adPath = "/ad/%s";
    public static final String tvFreeLessonPath = "/tv/lessons/%s/free";
    public static final String tvActivitiesPath = "/tv/activities";
    public static final String tvQrcodeShowPath = "/tv/qrcode/show";
    public static final String appDomainJsonPath = "/app_domain.json";

    /**
     * The class has no instance fields, so every call on this shared instance reads its state from
     * static constants and SharedPreferences.
     */
    private static ApiUrls instance;


    /**
     * Creates the instance on the first call and locks on the class only while it is still null,
     * so later calls skip synchronization.
     */
    public static ApiUrls getInstance(){
        if (instance == null){
            synchronized (ApiUrls.class){
                if (instance == null){
                    instance = new ApiUrls();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves the base URL anew on every call. Example: baseUrlKey holds an empty string and
     * tempDomainKey holds a selected domain, so TextUtils.isEmpty skips the first value and the
     * domain is returned. If both are empty, or SpUtils.instance has not been set yet,
     * productionHost is returned, so the result is never null.
     */
    public  String getBaseUrl(){

        SpUtils spUtils = SpUtils.instance;

        String targetBaseUrl = null;

        String defaultTempDomain = null;

        // No Context is at hand here, so the static SpUtils instance is read directly. While that
        // instance is null, both lookups are skipped.
        if (spUtils != null) {
            targetBaseUrl = spUtils.getString(baseUrlKey,null);
            defaultTempDomain = spUtils.getString(tempDomainKey,null);
        }

        String finalDomainUrl = null;
        if (!TextUtils.isEmpty(targetBaseUrl)){
            return (finalDomainUrl = targetBaseUrl);
        }else {
            if (!TextUtils.isEmpty(defaultTempDomain)) {
                finalDomainUrl = defaultTempDomain;
            }else {
                finalDomainUrl = productionHost;
            }
        }

        return finalDomainUrl;

    }

    /**
     * Returns true unless a non-empty base URL is stored under baseUrlKey. A stored temporary
     * domain does not count, so this can return true while getBaseUrl() still returns a selected
     * domain.
     */
    public boolean isBaseUrlMissing(){
        boolean result = true;
        SpUtils spUtils = SpUtils.instance;

        if (spUtils != null) {
            String targetBaseUrl = spUtils.getString(baseUrlKey,null);
            if (!TextUtils.isEmpty(targetBaseUrl)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * getMomentTypeParam percent-encodes the commas in this filter, which gives
     * 0%2C1%2C2%2C3%2C5%2C6 in the query.
     */
    private static final String momentTypeFilter = "0,1,2,3,5,6";

    /**
     * Returns a fragment that starts with &, so it belongs after a path that already has a query
     * string, such as a formatted bestMomentsPath. Every Java platform must support UTF-8, so the
     * empty-string fallback is not expected to be reached.
     */
    public static String getMomentTypeParam() {
        try {
            return "&momentType=" + URLEncoder.encode(momentTypeFilter, "utf-8");
        } catch (UnsupportedEncodingException e) {
            DebugLog.print("error");
            e.printStackTrace();
        }
        return "";
    }


//  正式环境
    public static final String productionHost = "https://app.fitapp.example";
//  试用环境
    public static final String trialHost = "https://app.mirror.example";

//  本地测试环境
    public static final String localTestHost = "http://localtest.gs.fitapp.example:3500";
    public static final String localTestApiHost = "http://localtest.gs.fitapp.example:18097";

    /**
     * Holds the same value as productionHost. getBaseUrl() falls back to productionHost directly
     * rather than to this constant.
     */
    public static final String defaultHost = productionHost;

    public static final String profilesPath = "/profiles";
    public static final String userLessonPath = "/users/lesson";
    public static final String lessonTagsPath = "/lessons/tags";
    public static final String lessonTagSearchPath = "/lessons/tags/%s?count=%d&sinceId=%s&maxId=%s";
    public static final String lessonPlanByIdPath = "/lessons/%s/plan?horVideo=%s";
    public static final String lessonPlanItemPath = "/lessons/%s/plan/%d";
    public static final String schedulesPath = "/schedules";
    public static final String usersPath = "/users";
    public static final String lessonFavouritesPath = "/lessons/%s/favourites";
    public static final String usersRootPath = "/users";
    public static final String dataListPath = "/data?count=%d&sinceId=%s&maxId=%s&type=%d";
    public static final String dataItemPath = "/data/%s";
    public static final String profileLessonsPath = "/profiles/lessons";
    public static final String codePath = "/code";
    public static final String usersBasePath = "/users";
    public static final String tokensPath = "/tokens";
    public static final String tokenPath = "/tokens/%s";
    public static final String tokenBasePath = "/tokens";
    public static final String snsPath = "/sns";

    /**
     * These two paths are private and can be reached only through getResourcesUrl() and
     * getFeedbackUrl().
     */
    private static final String resourcesPath = "/resources";
    private static final String feedbackPath = "/feedback";

    public String getResourcesUrl() {
        return getBaseUrl() + resourcesPath;
    }

    public String getFeedbackUrl(){
        return getBaseUrl() + feedbackPath;
    }

    /**
     * The returned string still contains %s, so it must go through String.format with a moment
     * type before use.
     */
    public String getMomentsUrl(){
        return getBaseUrl() + "/moments?momentType=%s";
    }

    public String getArticlesUrl(){
        return getBaseUrl() + "/articles";
    }

    /**
     * Like getMomentsUrl(), this returns a template whose %s takes an article id.
     */
    public String getArticleUrl(){
        return getBaseUrl() + "/articles/%s";
    }

    public String getMomentRunUrl(){
        return getBaseUrl() + "/moments/run";
    }


}
