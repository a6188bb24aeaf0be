/*
 * Implements the app's API service interface as one shared object that turns each call into a
 * single request for a shared RequestClient or, for uploads and publishing, into a call on the
 * UploadClient singleton. getInstance returns a registered delegate if one is set; otherwise it
 * builds one NetServiceImpl on first use and returns that same object afterwards. Nearly every
 * method either forwards the caller's request object unchanged or builds a no-argument request
 * itself, then returns the AbsResponse it gets back. The upload methods differ mainly in which
 * Context and URL they pass: some use the caller's Context, others use the application context
 * kept at construction, and some build the URL from ApiUrls templates.
 */
package com.pelrorex.tryfits.common.net;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.AcceptTeamsInviteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AchievementDialogRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AchievementFinishRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AchievementRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ActionDetailRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ActionShareTryRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ActivitiesForTVRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AdClickRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AdModelRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AdvocateArticleRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AnswerRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AnswerSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AppConfigRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ApplyForTeamRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ArticleEditRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ArticlesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ArticlesSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.BarragesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.BgmChangeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancelCollectRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancleFavoriteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancleFollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ChangeSchedulesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ChoiceFindRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CourseLableRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CourseListRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CreateOrderRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.DataCenterRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.DeleteActionRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.DeleteCommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.DeviceRabbitMQRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.EditAnswerRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.EventRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ExitQrcodeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteAnswerInfoRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteArticleRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteQuestionInfoRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FavoriteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.FormerteammatesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.GetAnswerEditRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.GetFansAndFollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.GetNotificationRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.GetVipPageRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.GuestLoginRequst;
import com.pelrorex.tryfits.common.data.RequestDatas.HotAnswerRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.HotQuestionRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ImgCodeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonFreeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonModifyRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonResourceRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LessonSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LikeCommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LikedUserRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.LogOutRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MatchTeammatesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MeUserInfoRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentCancelLikeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentLikeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MomentSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MusicListRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.MyFollowsRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.NewAchievementRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.NewActionRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.NewTvLoginRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.OneDayLessonRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.OpenTeamRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PayInfoRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanExerciseRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanResourceRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PlanTrainingRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PostNewAnswerRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileTemplateRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ProfileV2Request;
import com.pelrorex.tryfits.common.data.RequestDatas.PutChatrecordsRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PutDevicesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.PutRunRecordRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.QRCodeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.QueryOrderInfoRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.QuestionDetailRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.QuestionRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.RankModelRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.RefreshTokenRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.RejectTeamsInviteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ReportRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.RunRecordRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.RunUserRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSBindRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSCancelRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSRegisterRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SchedulesRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SearchLableRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SearchTagData;
import com.pelrorex.tryfits.common.data.RequestDatas.SeekTeamMomentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ShuffleDynamicRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TVUserInfoRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TeamChatRecordRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TeamDetailRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TeammatesSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TimeLineRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.TrainRecordsRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UnLikeCommentRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UpdateNotificationRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UpdateRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserInformationRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserLessonRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserLoginRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserRecommendationRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserRegisterRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UserUpdateRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.UsersSearchRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.VeriCodeRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.WebTokenRequest;
import com.pelrorex.tryfits.common.data.ResponseDatas.AccessTokenResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.AchievementResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.ActionIsNewModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.AdvocateArticle;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.AnswerSearchResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.AppConfigModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticlesInfoResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.ArticlesSearchResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.BarrageModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.BestTimeLineModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.BodyReport;
import com.pelrorex.tryfits.common.data.ResponseDatas.CommentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseIntroduction;
import com.pelrorex.tryfits.common.data.ResponseDatas.CourseLable;
import com.pelrorex.tryfits.common.data.ResponseDatas.DataCenterBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.DeviceBody;
import com.pelrorex.tryfits.common.data.ResponseDatas.ExitQrcodeResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.FansAndFollowBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.FavoriteAnswerInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.FavoriteArticleInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.FavoriteQuestionInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.FileResourceResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.FormerTeamMatePage;
import com.pelrorex.tryfits.common.data.ResponseDatas.ImgCodeModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.Lesson;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonFreeResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonModifyInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonPlanPostBodyModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.LessonSearchResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.MomentSearchResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.Music;
import com.pelrorex.tryfits.common.data.ResponseDatas.NewAchievementResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.NotificationAttach;
import com.pelrorex.tryfits.common.data.ResponseDatas.OrderInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.OrderResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.PayModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.ProfileTemplateModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.QRCodeResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionDetail;
import com.pelrorex.tryfits.common.data.ResponseDatas.QuestionInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.RankModelResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunDetailModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunRecordResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.ScheduleBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.SimpleUserInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.SourceResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.TVActivityResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.TVUserInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.TeamChatRecordSimpleInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimeLineModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.TimerSegment;
import com.pelrorex.tryfits.common.data.ResponseDatas.UpdateInfoResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserInfoBean;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserLesson;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserRecommendation;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserShuffleMoment;
import com.pelrorex.tryfits.common.data.ResponseDatas.UserTeamInfo;
import com.pelrorex.tryfits.common.data.ResponseDatas.UsersSearchResponse;
import com.pelrorex.tryfits.common.data.ResponseDatas.VipProductsResponse;
import com.pelrorex.tryfits.common.net.client.RequestClient;
import com.pelrorex.tryfits.common.net.client.UploadClient;
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.net.response.ApiUrls;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;
import com.pelrorex.tryfits.common.utils.FileUtils;

import java.util.List;

/**
 * The instance fields are set once in the private constructor and never reassigned, so every
 * caller that gets this object through getInstance shares the same client and context.
 */
public class NetServiceImpl implements TryFitsApiService {
    /**
     * Static replacement for the whole service. When it is non-null, getInstance returns it
     * instead of this class. Any instance already built stays in the instance field and is
     * returned again once the delegate is cleared.
     */
    private static TryFitsApiService delegate;
    /**
     * Shared client that runs every non-upload request in this class; it is built from the Context
     * given to whichever getInstance call creates the instance.
     */
    private RequestClient requestClient;
    /**
     * Application context taken from the constructor argument. It is used by the upload methods
     * that receive no Context of their own: uploadImageItems, uploadImageBytes and
     * submitImageBatch.
     */
    private Context appContext;
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object. The field is public, so code outside this class can also read or replace
     * it directly.
     */
    public static volatile TryFitsApiService instance;

    // A delegate, when set, takes precedence over the lazily created singleton.
    public static TryFitsApiService getInstance(Context context) {
        // Checked before any locking, so while a delegate is set this call never creates a
        // NetServiceImpl and never takes the lock.
        if (getDelegate() != null) {
            return getDelegate();
        }
        // First check, without the lock: once instance is set, later calls return it without
        // synchronizing.
        if (instance == null) {
            // The lock is the interface's Class object, so only one thread at a time can reach the
            // creation step.
            synchronized (TryFitsApiService.class) {
                // Second check inside the lock: a thread that waited while another thread created
                // the instance now sees it and does not create a second one.
                if (instance == null) {
                    // Only the Context of this first creating call is used; contexts passed on
                    // later getInstance calls are ignored.
                    instance = new NetServiceImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Private, so instances come only through getInstance. The argument must be non-null, because
     * getApplicationContext is called on it.
     */
    private NetServiceImpl(Context appContext) {
        // The client receives the context exactly as passed, while the field set on the next line
        // keeps that context's application context instead.
        requestClient = new RequestClient(appContext);
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Returns whatever setDelegate last stored, or null if none was stored; getInstance treats
     * null as "use the singleton".
     */
    public static TryFitsApiService getDelegate() {
        return delegate;
    }

    /**
     * Passing null removes the delegate, after which getInstance falls back to the lazily created
     * instance. References that callers already obtained are not affected.
     */
    public static void setDelegate(TryFitsApiService delegate) {
        NetServiceImpl.delegate = delegate;
    }

    /**
     * The caller-built request goes to the shared client as it is, and the client's response is
     * returned without inspection or retry, so ids, paging and other fields must be set before the
     * call. Most methods below follow this same pattern.
     */
    @Override
    public AbsResponse<BodyReport> fetchUserInformation(UserInformationRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Takes no argument: a new UserLessonRequest is built on every call, so no request object is
     * reused between calls.
     */
    @Override
    public AbsResponse<UserLesson> fetchUserLesson() {
        return requestClient.execute(new UserLessonRequest());
    }

    /**
     * Like fetchUserLesson, the request is created here with its no-argument constructor, and the
     * caller supplies nothing.
     */
    @Override
    public AbsResponse<List<CourseLable>> fetchCourseLabels() {
        return requestClient.execute(new CourseLableRequest());
    }

    /**
     * Returns CourseIntroduction items; which courses come back depends only on what the caller
     * put into the CourseListRequest.
     */
    @Override
    public AbsResponse<List<CourseIntroduction>> fetchCourseList(CourseListRequest request) {
        return requestClient.execute(request);
    }

    /**
     * fetchLesson and fetchOneDayLesson return the same Lesson type but send different request
     * classes, so the request class alone decides which data comes back.
     */
    @Override
    public AbsResponse<Lesson> fetchLesson(LessonRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Lesson> fetchOneDayLesson(OneDayLessonRequest request) {
        return requestClient.execute(request);
    }

    /**
     * collect and cancelCollect form a pair, each with its own request class. The response type is
     * declared as Void, so callers get the AbsResponse wrapper with no typed payload.
     */
    @Override
    public AbsResponse<Void> collect(CollectRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> cancelCollect(CancelCollectRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Builds a new SchedulesRequest. Compare fetchLessonModifyInfos below, which sends a
     * ChangeSchedulesRequest.
     */
    @Override
    public AbsResponse<ScheduleBean> fetchSchedule() {
        return requestClient.execute(new SchedulesRequest());
    }

    /**
     * The current user's info comes from a MeUserInfoRequest built here, so callers pass no user
     * id.
     */
    @Override
    public AbsResponse<UserInfoBean> fetchUserInfo() {
        return requestClient.execute(new MeUserInfoRequest());
    }

    @Override
    public AbsResponse<Void> updateUser(UserUpdateRequest request) {
        return requestClient.execute(request);
    }

    /**
     * The DataCenterRequest comes from the caller, so any range or filter it carries is set
     * outside this class.
     */
    @Override
    public AbsResponse<DataCenterBean> fetchDataCenter(DataCenterRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns TimerSegment items, the same element type as fetchPlanExercises; only the request
     * class differs.
     */
    @Override
    public AbsResponse<List<TimerSegment>> fetchTrainRecords(TrainRecordsRequest request) {
        return requestClient.execute(request);
    }

    /**
     * The request built here is a ChangeSchedulesRequest. The LessonModifyInfo list it returns
     * pairs with modifyLesson, which sends the chosen change.
     */
    @Override
    public AbsResponse<List<LessonModifyInfo>> fetchLessonModifyInfos() {
        return requestClient.execute(new ChangeSchedulesRequest());
    }

    @Override
    public AbsResponse<Void> modifyLesson(LessonModifyRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Goes through the UploadClient singleton instead of requestClient, and passes the caller's
     * Context rather than the stored application context. The type, index and raw bytes are
     * forwarded untouched.
     */
    @Override
    public AbsResponse<SourceResponse> uploadSource(Context context, String type, int index, byte[] file) {
        return UploadClient.getInstance().uploadSource(context, type, index, file);
    }

    /**
     * Sends a request for a verification code and returns only a Void response; nothing in this
     * class remembers that a code was requested.
     */
    @Override
    public AbsResponse<Void> fetchVeriCode(VeriCodeRequest request) {
        return requestClient.execute(request);
    }

    /**
     * registerUser, loginUser, refreshToken, registerSns, loginAsGuest, fetchWebToken and loginTv
     * all return AccessTokenResponse. Nothing in this class keeps the returned token, so the
     * caller must hold on to it.
     */
    @Override
    public AbsResponse<AccessTokenResponse> registerUser(UserRegisterRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<AccessTokenResponse> loginUser(UserLoginRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Token refresh is an ordinary request here: this class neither schedules it nor swaps tokens
     * itself; the caller decides when to call it.
     */
    @Override
    public AbsResponse<AccessTokenResponse> refreshToken(RefreshTokenRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Logging out is just another request. This class holds no session state, so nothing here is
     * cleared afterwards.
     */
    @Override
    public AbsResponse<Void> logOut(LogOutRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<AccessTokenResponse> registerSns(SNSRegisterRequest request) {
        return requestClient.execute(request);
    }

    /**
     * bindSns and cancelSns return Void responses, while registerSns above returns a token.
     */
    @Override
    public AbsResponse<Void> bindSns(SNSBindRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> cancelSns(SNSCancelRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<AccessTokenResponse> loginAsGuest(GuestLoginRequst request) {
        return requestClient.execute(request);
    }

    /**
     * Returns LessonPlanPostBodyModel items for a plan; fetchPlanExercises and fetchPlanResources
     * below take their own plan-related request classes.
     */
    @Override
    public AbsResponse<List<LessonPlanPostBodyModel>> fetchPlanTraining(PlanTrainingRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<TimerSegment>> fetchPlanExercises(PlanExerciseRequest request) {
        return requestClient.execute(request);
    }

    /**
     * fetchLessonResources and fetchPlanResources both return FileResourceResponse lists, one for
     * a lesson request and one for a plan request.
     */
    @Override
    public AbsResponse<List<FileResourceResponse>> fetchLessonResources(LessonResourceRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<FileResourceResponse>> fetchPlanResources(PlanResourceRequest request) {
        return requestClient.execute(request);
    }

    /**
     * The AchievementRequest is created here with no arguments. fetchAchievementInfos and
     * fetchNewAchievement use other request classes for related achievement data.
     */
    @Override
    public AbsResponse<AchievementResponse> fetchAchievement() {
        return requestClient.execute(new AchievementRequest());
    }

    /**
     * Converts the image items to file paths with FileUtils before uploading and uses the stored
     * application context, because the caller supplies none. The url is used exactly as given, not
     * read from ApiUrls.
     */
    @Override
    public AbsResponse<Void> uploadImageItems(String url, String content, List<CreateImageItemUtils.ImageItem> images) {
        return UploadClient.getInstance().uploadImageItems(url, content, FileUtils.toFilePaths(images), appContext);
    }

    /**
     * Wraps the identifier in a new BgmChangeRequest. The identifier is not checked here, so null
     * or empty values go straight to that constructor.
     */
    @Override
    public AbsResponse<Void> deleteByIdentifier(String identifier) {
        return requestClient.execute(new BgmChangeRequest(identifier));
    }

    /**
     * Builds a new AchievementDialogRequest on each call and returns AchievementInfo items;
     * finishAchievement below sends a separate request.
     */
    @Override
    public AbsResponse<List<AchievementInfo>> fetchAchievementInfos() {
        return requestClient.execute(new AchievementDialogRequest());
    }

    @Override
    public AbsResponse<Void> finishAchievement(AchievementFinishRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<Music>> fetchMusicList(MusicListRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns a QRCodeResponse for the caller's request; fetchExitQrcode further down is a
     * separate call with its own request and response types.
     */
    @Override
    public AbsResponse<QRCodeResponse> fetchQrCode(QRCodeRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Device status is returned as a DeviceBody for a DeviceRabbitMQRequest; this class does not
     * poll, so the caller repeats the call if it needs updates.
     */
    @Override
    public AbsResponse<DeviceBody> fetchDeviceStatus(DeviceRabbitMQRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns UpdateInfoResponse for the caller's UpdateRequest; this class does not act on the
     * result.
     */
    @Override
    public AbsResponse<UpdateInfoResponse> checkUpdate(UpdateRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<TimeLineModel> fetchTimeLine(TimeLineRequest request) {
        return requestClient.execute(request);
    }

    /**
     * deleteAction returns only a Void response, while fetchActionDetail below returns the
     * MomentModel for a single action.
     */
    @Override
    public AbsResponse<Void> deleteAction(DeleteActionRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<MomentModel> fetchActionDetail(ActionDetailRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Unlike most upload methods, this one builds its own URL before handing off to UploadClient,
     * and it passes the caller's Context.
     */
    @Override
    public AbsResponse<MomentModel> publishMoment(Context context, String content, String images, byte[] videos, String topic) {
        String template = ApiUrls.getInstance().getMomentsUrl();
        // Fills the moments template from ApiUrls with the topic, or with an empty string when the
        // topic is null. For a template containing one %s, topic "t1" puts t1 in its place, and a
        // null topic leaves that spot empty. If the template has no placeholder, String.format
        // ignores the extra argument.
        String url = topic != null ? String.format(template, topic) : String.format(template, "");
        return UploadClient.getInstance().publishMoment(url, content, images, videos, context);
    }

    /**
     * likeMoment and cancelMomentLike are separate calls with separate request classes. Nothing
     * here tracks whether a moment is already liked, so every call is sent.
     */
    @Override
    public AbsResponse<Void> likeMoment(MomentLikeRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> cancelMomentLike(MomentCancelLikeRequest request) {
        return requestClient.execute(request);
    }

    /**
     * follow and cancelFollow work the same way: each call is sent, with no local record of who is
     * already followed.
     */
    @Override
    public AbsResponse<Void> follow(FollowRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> cancelFollow(CancleFollowRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns BestTimeLineModel rather than the TimeLineModel that fetchTimeLine returns, through
     * a ChoiceFindRequest.
     */
    @Override
    public AbsResponse<BestTimeLineModel> fetchChoiceFind(ChoiceFindRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns MomentInfo items, the same element type as seekTeamMoments.
     */
    @Override
    public AbsResponse<List<MomentInfo>> fetchMyFollows(MyFollowsRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<FansAndFollowBean>> fetchFansAndFollows(GetFansAndFollowRequest request) {
        return requestClient.execute(request);
    }

    /**
     * postComment returns the created CommentModel, while deleteComment, likeComment and
     * unlikeComment below return only Void responses.
     */
    @Override
    public AbsResponse<CommentModel> postComment(CommentRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> deleteComment(DeleteCommentRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> likeComment(LikeCommentRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> unlikeComment(UnLikeCommentRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Sends the ReportRequest as given; the content and target of the report are whatever the
     * caller set.
     */
    @Override
    public AbsResponse<Void> report(ReportRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<UserShuffleMoment> fetchShuffleDynamic(ShuffleDynamicRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns an ImgCodeModel for the ImgCodeRequest; this class does not keep it for later
     * verification.
     */
    @Override
    public AbsResponse<ImgCodeModel> fetchImgCode(ImgCodeRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> updateNotification(UpdateNotificationRequest request) {
        return requestClient.execute(request);
    }

    /**
     * updateNotification above and fetchNotifications here are separate calls; fetching does not
     * mark anything as updated in this class.
     */
    @Override
    public AbsResponse<List<NotificationAttach>> fetchNotifications(GetNotificationRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Sends the device details the caller put into PutDevicesRequest and returns a Void response.
     */
    @Override
    public AbsResponse<Void> putDevices(PutDevicesRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> shareActionTry(ActionShareTryRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Posts to the articles URL from ApiUrls using the stored application context. Here videos is
     * a String, not bytes, and the topic ids and title are passed on unchanged.
     */
    @Override
    public AbsResponse<Void> uploadImageBytes(byte[] images, String videos, List<String> topicIds, String title) {
        return UploadClient.getInstance().uploadImageBytes(appContext, ApiUrls.getInstance().getArticlesUrl(), images, videos, topicIds, title);
    }

    /**
     * Formats the single-article URL template with id, so the id goes into the URL path. For a
     * template with one %s and id "42", the URL gets 42 in place of %s. visibility is forwarded as
     * an int with no range check here.
     */
    @Override
    public AbsResponse<Void> submitImageBatch(String id, byte[] images, String videos, List<String> topicIds, String title, int visibility) {
        return UploadClient.getInstance().submitImageBatch(appContext, String.format(ApiUrls.getInstance().getArticleUrl(), id), images, videos, topicIds, title, visibility);
    }

    /**
     * Returns SearchTagData items, a type imported from the request-data classes rather than the
     * response-data classes.
     */
    @Override
    public AbsResponse<List<SearchTagData>> searchLabels(SearchLableRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<ArticlesInfoResponse> fetchArticles(ArticlesRequest request) {
        return requestClient.execute(request);
    }

    /**
     * fetchArticleEdit returns an ArticleEditModel; the edited article is sent through
     * submitImageBatch, which formats the article URL with its id.
     */
    @Override
    public AbsResponse<ArticleEditModel> fetchArticleEdit(ArticleEditRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns SimpleUserInfo items, the same element type as matchTeammates.
     */
    @Override
    public AbsResponse<List<SimpleUserInfo>> fetchLikedUsers(LikedUserRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Each event is sent as its own request, with no batching or queueing in this class.
     */
    @Override
    public AbsResponse<Void> reportEvent(EventRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Although it sends data, this call returns a list of RunRecordResponse items rather than
     * Void.
     */
    @Override
    public AbsResponse<List<RunRecordResponse>> putRunRecord(PutRunRecordRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<AdvocateArticle>> fetchAdvocateArticles(AdvocateArticleRequest request) {
        return requestClient.execute(request);
    }

    /**
     * A RunUserRequest is built here with no arguments, so callers pass nothing to get the
     * RunModel.
     */
    @Override
    public AbsResponse<RunModel> fetchRunModel() {
        return requestClient.execute(new RunUserRequest());
    }

    /**
     * Passes topic and path to UploadClient as separate values instead of formatting a URL here,
     * and uses the caller's Context. Here videos is a boolean flag, not video data.
     */
    @Override
    public AbsResponse<MomentModel> publishMomentWithMedia(Context context, String content, byte[] images, boolean videos, String topic, String path) {
        return UploadClient.getInstance().publishMomentWithMedia(context, content, images, videos, topic, path);
    }

    /**
     * fetchRunRecord returns a RunDetailModel, a different type from the RunModel returned by
     * fetchRunModel above.
     */
    @Override
    public AbsResponse<RunDetailModel> fetchRunRecord(RunRecordRequest request) {
        return requestClient.execute(request);
    }

    /**
     * searchUsers and searchTeammates share the UsersSearchResponse type but send different
     * request classes.
     */
    @Override
    public AbsResponse<UsersSearchResponse> searchUsers(UsersSearchRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Each search method in this group (articles, moments, lessons, answers) has its own request
     * class and response type.
     */
    @Override
    public AbsResponse<ArticlesSearchResponse> searchArticles(ArticlesSearchRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<MomentSearchResponse> searchMoments(MomentSearchRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<LessonSearchResponse> searchLessons(LessonSearchRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns BarrageModel items for the caller's BarragesRequest, unchanged.
     */
    @Override
    public AbsResponse<List<BarrageModel>> fetchBarrages(BarragesRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<ProfileTemplateModel>> fetchProfileTemplates(ProfileTemplateRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns BodyReport like fetchUserInformation, but through a ProfileV2Request instead of a
     * UserInformationRequest.
     */
    @Override
    public AbsResponse<BodyReport> fetchProfileV2(ProfileV2Request request) {
        return requestClient.execute(request);
    }

    /**
     * Returns ActionIsNewModel items; which actions are listed depends only on the caller's
     * NewActionRequest.
     */
    @Override
    public AbsResponse<List<ActionIsNewModel>> fetchNewActions(NewActionRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<AccessTokenResponse> fetchWebToken(WebTokenRequest request) {
        return requestClient.execute(request);
    }

    /**
     * fetchHotQuestions and fetchQuestions both return QuestionInfo lists; the request class
     * decides which set comes back. fetchHotAnswers and fetchAnswers pair up the same way.
     */
    @Override
    public AbsResponse<List<QuestionInfo>> fetchHotQuestions(HotQuestionRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<AnswerInfo>> fetchHotAnswers(HotAnswerRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<QuestionInfo>> fetchQuestions(QuestionRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<AnswerInfo>> fetchAnswers(AnswerRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns one QuestionDetail instead of a list; any question id must already be set in the
     * request.
     */
    @Override
    public AbsResponse<QuestionDetail> fetchQuestionDetail(QuestionDetailRequest request) {
        return requestClient.execute(request);
    }

    /**
     * The three favorite fetchers each return a different element type, while favorite and
     * cancelFavorite below change the state they list.
     */
    @Override
    public AbsResponse<List<FavoriteAnswerInfo>> fetchFavoriteAnswers(FavoriteAnswerInfoRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<FavoriteQuestionInfo>> fetchFavoriteQuestions(FavoriteQuestionInfoRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<List<FavoriteArticleInfo>> fetchFavoriteArticles(FavoriteArticleRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> favorite(FavoriteRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> cancelFavorite(CancleFavoriteRequest request) {
        return requestClient.execute(request);
    }

    /**
     * fetchAnswerEdit returns an AnswerEditModel, while postNewAnswer and editAnswer send answers
     * back and return only Void responses.
     */
    @Override
    public AbsResponse<AnswerEditModel> fetchAnswerEdit(GetAnswerEditRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> postNewAnswer(PostNewAnswerRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> editAnswer(EditAnswerRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns UserRecommendation items; nothing is cached, so each call sends a new request.
     */
    @Override
    public AbsResponse<List<UserRecommendation>> fetchUserRecommendations(UserRecommendationRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<AnswerSearchResponse> searchAnswers(AnswerSearchRequest request) {
        return requestClient.execute(request);
    }

    /**
     * The team calls start here. Detail, opening a team, chat records, former teammates, applying,
     * matching, moments, searching, and accepting or rejecting invites each have their own request
     * class.
     */
    @Override
    public AbsResponse<UserTeamInfo> fetchTeamDetail(TeamDetailRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> openTeam(OpenTeamRequest request) {
        return requestClient.execute(request);
    }

    /**
     * fetchTeamChatRecords returns TeamChatRecordSimpleInfo items, and putChatRecords below sends
     * records back with a Void response.
     */
    @Override
    public AbsResponse<List<TeamChatRecordSimpleInfo>> fetchTeamChatRecords(TeamChatRecordRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> putChatRecords(PutChatrecordsRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns a FormerTeamMatePage, so paging details live in that response type rather than in a
     * bare list.
     */
    @Override
    public AbsResponse<FormerTeamMatePage> fetchFormerTeammates(FormerteammatesRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> applyForTeam(ApplyForTeamRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns SimpleUserInfo candidates for the caller's MatchTeammatesRequest; applyForTeam above
     * is the separate call that acts on a choice.
     */
    @Override
    public AbsResponse<List<SimpleUserInfo>> matchTeammates(MatchTeammatesRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns MomentInfo items like fetchMyFollows, but for a SeekTeamMomentRequest.
     */
    @Override
    public AbsResponse<List<MomentInfo>> seekTeamMoments(SeekTeamMomentRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<UsersSearchResponse> searchTeammates(TeammatesSearchRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Accept and reject are separate requests, and neither changes any state held by this class.
     */
    @Override
    public AbsResponse<Void> acceptTeamsInvite(AcceptTeamsInviteRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<Void> rejectTeamsInvite(RejectTeamsInviteRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns a NewAchievementResponse, unlike fetchAchievement, which builds its own request and
     * returns AchievementResponse.
     */
    @Override
    public AbsResponse<NewAchievementResponse> fetchNewAchievement(NewAchievementRequest request) {
        return requestClient.execute(request);
    }

    /**
     * loginTv sends a NewTvLoginRequest; fetchTvUserInfo and fetchTvActivities are the other
     * TV-related calls.
     */
    @Override
    public AbsResponse<AccessTokenResponse> loginTv(NewTvLoginRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<TVUserInfo> fetchTvUserInfo(TVUserInfoRequest request) {
        return requestClient.execute(request);
    }

    /**
     * fetchVipPage returns VipProductsResponse, and fetchPayInfo below returns PayModelResponse;
     * this class does not link one call to the other.
     */
    @Override
    public AbsResponse<VipProductsResponse> fetchVipPage(GetVipPageRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<PayModelResponse> fetchPayInfo(PayInfoRequest request) {
        return requestClient.execute(request);
    }

    /**
     * queryOrderInfo reads an order and createOrder makes one. This class does not connect the
     * two, so any order id has to travel in the caller's request.
     */
    @Override
    public AbsResponse<OrderInfo> queryOrderInfo(QueryOrderInfoRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<OrderResponse> createOrder(CreateOrderRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns AdModelResponse items; reportAdClick at the end sends clicks back with its own
     * request.
     */
    @Override
    public AbsResponse<List<AdModelResponse>> fetchAdModels(AdModelRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<RankModelResponse> fetchRankModel(RankModelRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns the AppConfigModel unchanged; this class does not store it, so each call sends a new
     * request.
     */
    @Override
    public AbsResponse<AppConfigModel> fetchAppConfig(AppConfigRequest request) {
        return requestClient.execute(request);
    }

    @Override
    public AbsResponse<LessonFreeResponse> fetchFreeLesson(LessonFreeRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Returns an ExitQrcodeResponse, a separate type from the QRCodeResponse of fetchQrCode.
     */
    @Override
    public AbsResponse<ExitQrcodeResponse> fetchExitQrcode(ExitQrcodeRequest request) {
        return requestClient.execute(request);
    }

    /**
     * Only the parameter name differs from the other methods; the request goes to the shared
     * client the same way.
     */
    @Override
    public AbsResponse<TVActivityResponse> fetchTvActivities(ActivitiesForTVRequest tvActivityRequest) {
        return requestClient.execute(tvActivityRequest);
    }

    /**
     * Sends the click report and returns a Void response. Like every method here, it neither
     * catches exceptions nor retries.
     */
    @Override
    public AbsResponse<Void> reportAdClick(AdClickRequest adClickRequest) {
        return requestClient.execute(adClickRequest);
    }
}
