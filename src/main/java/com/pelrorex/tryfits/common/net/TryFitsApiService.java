/*
 * Declares, without implementing, the app's networked operations: sign-in and tokens, TV and
 * device links, feeds, teams, questions and answers, lessons and plans, orders, media upload and
 * reporting. Nearly every method takes one object from RequestDatas and returns an AbsResponse
 * whose type argument is a ResponseDatas type, a List of one, or Void when no payload comes back.
 * The interface holds no state and enforces no call order, so token handling, retries and
 * threading are left to the implementing class. Each method hands back its result as a return
 * value rather than through a callback, so a caller gets nothing until the implementation returns.
 */
package com.pelrorex.tryfits.common.net;

import android.content.Context;

import com.pelrorex.tryfits.common.data.RequestDatas.AcceptTeamsInviteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.AchievementFinishRequest;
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
import com.pelrorex.tryfits.common.data.RequestDatas.CancelCollectRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancleFavoriteRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CancleFollowRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.ChoiceFindRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CollectRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.CommentRequest;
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
import com.pelrorex.tryfits.common.data.RequestDatas.SNSBindRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSCancelRequest;
import com.pelrorex.tryfits.common.data.RequestDatas.SNSRegisterRequest;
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
import com.pelrorex.tryfits.common.net.response.AbsResponse;
import com.pelrorex.tryfits.common.utils.CreateImageItemUtils;

import java.util.List;

/**
 * Callers depend only on these signatures. Because the interface declares no default methods, any
 * class implementing it has to supply every one of them.
 */
public interface TryFitsApiService {
    /**
     * Get verification code
     */
    AbsResponse<Void> fetchVeriCode(VeriCodeRequest request);
    
    /**
     * Get image code
     */
    AbsResponse<ImgCodeModel> fetchImgCode(ImgCodeRequest request);
    
    /**
     * Refresh access token
     */
    AbsResponse<AccessTokenResponse> refreshToken(RefreshTokenRequest request);
    
    /**
     * Update user information
     */
    AbsResponse<Void> updateUser(UserUpdateRequest request);

    
    /**
     * Register a user
     */
    AbsResponse<AccessTokenResponse> registerUser(UserRegisterRequest request);
    
    /**
     * User login
     */
    AbsResponse<AccessTokenResponse> loginUser(UserLoginRequest request);
    
    /**
     * Third-party register
     */
    AbsResponse<AccessTokenResponse> registerSns(SNSRegisterRequest request);
    
    /**
     * Third-party bind
     */
    AbsResponse<Void> bindSns(SNSBindRequest request);
    
    /**
     * Third-party cancel
     */
    AbsResponse<Void> cancelSns(SNSCancelRequest request);
    
     /**
      * Returns the same AccessTokenResponse type as refreshToken, registerUser, loginUser,
      * registerSns, loginTv and loginAsGuest, so code that stores a token after any of those seven
      * calls can handle this result the same way.
      */
     AbsResponse<AccessTokenResponse> fetchWebToken(WebTokenRequest request);
    
     /**
      * The TV sign-in yields the same token type as the phone sign-ins above. The user details
      * that go with it come separately from fetchTvUserInfo, not from this response.
      */
     AbsResponse<AccessTokenResponse> loginTv(NewTvLoginRequest request);
    
     /**
      * Returns TVUserInfo, a different type from the UserInfoBean that fetchUserInfo returns, so
      * TV code and phone code read user data through separate models.
      */
     AbsResponse<TVUserInfo> fetchTvUserInfo(TVUserInfoRequest request);
    
     /**
      * The payload is a single TVActivityResponse object rather than a List, so any grouping or
      * paging of the activities lives inside that type.
      */
     AbsResponse<TVActivityResponse> fetchTvActivities(ActivitiesForTVRequest request);
    
     /**
      * Reads device state into a DeviceBody. putDevices below goes the other way: it sends device
      * data and gets no payload back.
      */
     AbsResponse<DeviceBody> fetchDeviceStatus(DeviceRabbitMQRequest request);
    
     /**
      * No payload comes back. To show the stored records afterwards, a caller has to read them
      * separately, for example through fetchTeamChatRecords.
      */
     AbsResponse<Void> putChatRecords(PutChatrecordsRequest request);
    
     /**
      * Because the type argument is Void, the caller learns nothing about the devices from the
      * response. To see their state it has to ask fetchDeviceStatus.
      */
     AbsResponse<Void> putDevices(PutDevicesRequest request);

    
     /**
      * Returns one UserShuffleMoment object. fetchMyFollows and seekTeamMoments instead return a
      * List of MomentInfo.
      */
     AbsResponse<UserShuffleMoment> fetchShuffleDynamic(ShuffleDynamicRequest request);
    
     /**
      * Shares the List<MomentInfo> shape with seekTeamMoments, so a list screen built for one
      * result can also show the other.
      */
     AbsResponse<List<MomentInfo>> fetchMyFollows(MyFollowsRequest request);
    
     /**
      * Returns a single UserTeamInfo. Joining goes through applyForTeam, and invitations go
      * through acceptTeamsInvite and rejectTeamsInvite.
      */
     AbsResponse<UserTeamInfo> fetchTeamDetail(TeamDetailRequest request);
    
     /**
      * Same List<SimpleUserInfo> shape as matchTeammates, so both results can fill the same kind
      * of user list.
      */
     AbsResponse<List<SimpleUserInfo>> fetchLikedUsers(LikedUserRequest request);
    
     AbsResponse<List<TeamChatRecordSimpleInfo>> fetchTeamChatRecords(TeamChatRecordRequest request);
    
     /**
      * Takes no argument, so nothing the caller passes can select which run model comes back. It
      * is one of eight parameterless methods, together with fetchSchedule, fetchAchievement,
      * fetchUserInfo, fetchLessonModifyInfos, fetchCourseLabels, fetchUserLesson and
      * fetchAchievementInfos.
      */
     AbsResponse<RunModel> fetchRunModel();
    
     AbsResponse<List<BarrageModel>> fetchBarrages(BarragesRequest request);
    
     /**
      * Returns the same element type as fetchHotAnswers. searchAnswers, by contrast, wraps its
      * results in an AnswerSearchResponse object.
      */
     AbsResponse<List<AnswerInfo>> fetchAnswers(AnswerRequest request);
    
     /**
      * The payload is a wrapper object, not a bare List. Callers that also handle fetchAnswers
      * must unpack the two results differently.
      */
     AbsResponse<AnswerSearchResponse> searchAnswers(AnswerSearchRequest request);
    
     AbsResponse<Void> deleteAction(DeleteActionRequest request);
    
     /**
      * Shares UsersSearchResponse with searchUsers, so one parser or adapter can serve both
      * searches.
      */
     AbsResponse<UsersSearchResponse> searchTeammates(TeammatesSearchRequest request);
    
     /**
      * Counterpart of collect. Both return Void, so callers have to track the collected state
      * themselves or fetch it again.
      */
     AbsResponse<Void> cancelCollect(CancelCollectRequest request);
    
     /**
      * Edits go through here, while fetchAnswerEdit supplies the AnswerEditModel beforehand and
      * postNewAnswer creates a new answer.
      */
     AbsResponse<Void> editAnswer(EditAnswerRequest request);
    
     AbsResponse<UsersSearchResponse> searchUsers(UsersSearchRequest request);
    
     AbsResponse<List<FavoriteAnswerInfo>> fetchFavoriteAnswers(FavoriteAnswerInfoRequest request);
    
     AbsResponse<Void> applyForTeam(ApplyForTeamRequest request);
    
     /**
      * Parameterless like fetchRunModel, so the schedule returned cannot be narrowed by anything
      * the caller supplies.
      */
     AbsResponse<ScheduleBean> fetchSchedule();
    
     /**
      * One of only three methods that take an Android Context; publishMoment and
      * publishMomentWithMedia are the others. The content arrives as a raw byte array next to
      * naming and id instead of inside a RequestDatas object, and the result is a SourceResponse.
      */
     AbsResponse<SourceResponse> uploadSource(Context context, String naming, int id, byte[] b);
    
     AbsResponse<List<UserRecommendation>> fetchUserRecommendations(UserRecommendationRequest request);
    
     /**
      * The result is an UpdateInfoResponse object. Deciding whether to act on it is left to the
      * caller.
      */
     AbsResponse<UpdateInfoResponse> checkUpdate(UpdateRequest request);
    
     /**
      * Takes strings and a list of the ImageItem type nested in CreateImageItemUtils instead of a
      * request object. Callers must therefore hold values of that utility's nested type before
      * calling.
      */
     AbsResponse<Void> uploadImageItems(String address, String topic, List<CreateImageItemUtils.ImageItem> imageItems);
    
     AbsResponse<List<Music>> fetchMusicList(MusicListRequest request);
    
     /**
      * Returns one AchievementResponse. fetchAchievementInfos returns a List of AchievementInfo,
      * and fetchNewAchievement and finishAchievement are separate calls.
      */
     AbsResponse<AchievementResponse> fetchAchievement();
    
     /**
      * Part of the purchase calls, along with fetchVipPage, createOrder and queryOrderInfo. Each
      * of these uses its own response type.
      */
     AbsResponse<PayModelResponse> fetchPayInfo(PayInfoRequest request);
    
     AbsResponse<List<ActionIsNewModel>> fetchNewActions(NewActionRequest request);
    
     AbsResponse<MomentSearchResponse> searchMoments(MomentSearchRequest request);
    
     /**
      * Reads notifications as a List of NotificationAttach. Changes are sent back through
      * updateNotification, which returns no payload.
      */
     AbsResponse<List<NotificationAttach>> fetchNotifications(GetNotificationRequest request);
    
     /**
      * Parameterless, so it can only return whatever user the implementation already has in mind.
      * fetchUserInformation and fetchProfileV2 return the BodyReport type instead.
      */
     AbsResponse<UserInfoBean> fetchUserInfo();
    
     /**
      * Returns Void. Any local token or session cleanup after logging out is not expressed by this
      * signature and belongs to the caller or the implementation.
      */
     AbsResponse<Void> logOut(LogOutRequest request);
    
     AbsResponse<AnswerEditModel> fetchAnswerEdit(GetAnswerEditRequest request);
    
     AbsResponse<List<FavoriteQuestionInfo>> fetchFavoriteQuestions(FavoriteQuestionInfoRequest request);
    
     /**
      * Shares the Lesson type with fetchLesson, so code that displays one lesson can display the
      * other.
      */
     AbsResponse<Lesson> fetchOneDayLesson(OneDayLessonRequest request);
    
     AbsResponse<Void> openTeam(OpenTeamRequest request);
    
     /**
      * Returns MomentModel, the same type that publishMoment and publishMomentWithMedia return, so
      * a freshly published moment and a fetched one can be handled alike.
      */
     AbsResponse<MomentModel> fetchActionDetail(ActionDetailRequest request);
    
     AbsResponse<Void> shareActionTry(ActionShareTryRequest request);
    
     AbsResponse<Lesson> fetchLesson(LessonRequest request);
    
     /**
      * Parameterless, returning a List of LessonModifyInfo. Changes are sent through modifyLesson,
      * which returns no payload.
      */
     AbsResponse<List<LessonModifyInfo>> fetchLessonModifyInfos();
    
     AbsResponse<List<CourseLable>> fetchCourseLabels();
    
     /**
      * Like the other search methods, it returns a wrapper object rather than a bare List.
      */
     AbsResponse<LessonSearchResponse> searchLessons(LessonSearchRequest request);
    
     AbsResponse<LessonFreeResponse> fetchFreeLesson(LessonFreeRequest request);
    
     /**
      * Counterpart of acceptTeamsInvite. Each takes its own request type and returns Void.
      */
     AbsResponse<Void> rejectTeamsInvite(RejectTeamsInviteRequest request);
    
     /**
      * Returns an OrderResponse, while queryOrderInfo returns an OrderInfo. The two results are
      * different types and cannot be used in place of each other.
      */
     AbsResponse<OrderResponse> createOrder(CreateOrderRequest request);
    
     AbsResponse<OrderInfo> queryOrderInfo(QueryOrderInfoRequest request);
    
     AbsResponse<QuestionDetail> fetchQuestionDetail(QuestionDetailRequest request);
    
     /**
      * Shares List<QuestionInfo> with fetchHotQuestions. The full detail for one question comes
      * from fetchQuestionDetail as a QuestionDetail.
      */
     AbsResponse<List<QuestionInfo>> fetchQuestions(QuestionRequest request);
    
     AbsResponse<List<QuestionInfo>> fetchHotQuestions(HotQuestionRequest request);
    
     AbsResponse<List<AnswerInfo>> fetchHotAnswers(HotAnswerRequest request);
    
     /**
      * Returns an ExitQrcodeResponse, a different type from the QRCodeResponse of fetchQrCode.
      */
     AbsResponse<ExitQrcodeResponse> fetchExitQrcode(ExitQrcodeRequest request);
    
     AbsResponse<Void> modifyLesson(LessonModifyRequest request);
    
     /**
      * Raw bytes, requestId, a list of ids and imageCode are passed as plain arguments, and no
      * payload comes back. Reading the upload's result therefore needs another call.
      */
     AbsResponse<Void> uploadImageBytes(byte[] data, String requestId, List<String> ids, String imageCode);
    
     /**
      * Pairs with cancelFollow. Neither returns a payload, so the follow state shown on screen has
      * to come from the caller or from fetchFansAndFollows.
      */
     AbsResponse<Void> follow(FollowRequest request);
    
     AbsResponse<Void> cancelFollow(CancleFollowRequest request);
    
     /**
      * One of the few write calls that returns a payload. The CommentModel it gives back can be
      * shown without fetching the comments again.
      */
     AbsResponse<CommentModel> postComment(CommentRequest request);
    
     AbsResponse<DataCenterBean> fetchDataCenter(DataCenterRequest request);
    
     /**
      * Returns a QRCodeResponse. Compare fetchExitQrcode, which has its own request and response
      * types.
      */
     AbsResponse<QRCodeResponse> fetchQrCode(QRCodeRequest request);
    
     /**
      * Parameterless, returning one UserLesson.
      */
     AbsResponse<UserLesson> fetchUserLesson();
    
     /**
      * Takes contentString and id as two neighbouring String parameters. Passing them in the wrong
      * order still compiles, so argument order must be checked by hand.
      */
     AbsResponse<MomentModel> publishMoment(Context context, String contentString, String id, byte[] byteArray, String tag);
    
     AbsResponse<List<LessonPlanPostBodyModel>> fetchPlanTraining(PlanTrainingRequest request);
    
     /**
      * Returns a List of FansAndFollowBean. It is the read side for what follow and cancelFollow
      * change.
      */
     AbsResponse<List<FansAndFollowBean>> fetchFansAndFollows(GetFansAndFollowRequest request);
    
     /**
      * Shares BodyReport with fetchProfileV2, so the same code can render the result of either
      * call.
      */
     AbsResponse<BodyReport> fetchUserInformation(UserInformationRequest request);
    
     /**
      * Shares List<TimerSegment> with fetchTrainRecords, so both results can drive the same
      * segment handling.
      */
     AbsResponse<List<TimerSegment>> fetchPlanExercises(PlanExerciseRequest request);
    
     AbsResponse<List<TimerSegment>> fetchTrainRecords(TrainRecordsRequest request);
    
     /**
      * Shares List<FileResourceResponse> with fetchPlanResources.
      */
     AbsResponse<List<FileResourceResponse>> fetchLessonResources(LessonResourceRequest request);
    
     /**
      * The element type, SearchTagData, is imported from RequestDatas rather than ResponseDatas.
      * Anyone changing that class changes both a request-side model and this result.
      */
     AbsResponse<List<SearchTagData>> searchLabels(SearchLableRequest request);
    
     AbsResponse<Void> updateNotification(UpdateNotificationRequest request);
    
     /**
      * Returns BestTimeLineModel, a separate type from the TimeLineModel of fetchTimeLine.
      */
     AbsResponse<BestTimeLineModel> fetchChoiceFind(ChoiceFindRequest request);
    
     AbsResponse<Void> finishAchievement(AchievementFinishRequest request);
    
     /**
      * Pairs with cancelFavorite. Both return Void.
      */
     AbsResponse<Void> favorite(FavoriteRequest request);
    
     AbsResponse<VipProductsResponse> fetchVipPage(GetVipPageRequest request);
    
     AbsResponse<Void> collect(CollectRequest request);
    
     /**
      * Returns a NewAchievementResponse, separate from fetchAchievement's AchievementResponse.
      */
     AbsResponse<NewAchievementResponse> fetchNewAchievement(NewAchievementRequest request);
    
     /**
      * Creates an answer with no payload in return. Unlike postComment, it gives the caller
      * nothing to display straight away.
      */
     AbsResponse<Void> postNewAnswer(PostNewAnswerRequest request);
    
     AbsResponse<List<AdvocateArticle>> fetchAdvocateArticles(AdvocateArticleRequest request);
    
     AbsResponse<List<ProfileTemplateModel>> fetchProfileTemplates(ProfileTemplateRequest request);
    
     /**
      * Returns BodyReport, like fetchUserInformation, while taking a different request type.
      */
     AbsResponse<BodyReport> fetchProfileV2(ProfileV2Request request);
    
     /**
      * The ads read here have their clicks sent through reportAdClick, which returns Void.
      */
     AbsResponse<List<AdModelResponse>> fetchAdModels(AdModelRequest request);
    
     /**
      * Guest entry still yields an AccessTokenResponse, the same type as the full login and
      * register calls.
      */
     AbsResponse<AccessTokenResponse> loginAsGuest(GuestLoginRequst request);
    
     AbsResponse<Void> cancelFavorite(CancleFavoriteRequest request);
    
     /**
      * Returns one FormerTeamMatePage object rather than a List, so the results come wrapped in
      * that type.
      */
     AbsResponse<FormerTeamMatePage> fetchFormerTeammates(FormerteammatesRequest request);
    
     /**
      * Returns a bare List of SimpleUserInfo, the same shape as fetchLikedUsers.
      */
     AbsResponse<List<SimpleUserInfo>> matchTeammates(MatchTeammatesRequest request);
    
     /**
      * Pairs with unlikeComment. Both return Void.
      */
     AbsResponse<Void> likeComment(LikeCommentRequest request);
    
     AbsResponse<RankModelResponse> fetchRankModel(RankModelRequest request);
    
     /**
      * Distinct from report below. The two calls take different request types, EventRequest and
      * ReportRequest, and neither returns a payload.
      */
     AbsResponse<Void> reportEvent(EventRequest request);
    
     AbsResponse<Void> report(ReportRequest request);
    
     AbsResponse<List<FavoriteArticleInfo>> fetchFavoriteArticles(FavoriteArticleRequest request);
    
     /**
      * The parameter order differs from publishMoment: here id comes after the byte array and the
      * boolean b, while there it comes before the bytes. Both ids are Strings, so mixing up the
      * two signatures still compiles.
      */
     AbsResponse<MomentModel> publishMomentWithMedia(Context context, String contentString, byte[] byteArray, boolean b, String id, String tag);
    
     AbsResponse<Void> reportAdClick(AdClickRequest request);
    
     AbsResponse<Void> acceptTeamsInvite(AcceptTeamsInviteRequest request);
    
     /**
      * Despite sending a record, it returns a List of RunRecordResponse rather than Void, so the
      * caller gets data back from the write.
      */
     AbsResponse<List<RunRecordResponse>> putRunRecord(PutRunRecordRequest request);
    
     /**
      * Reads a single run as a RunDetailModel, a different type from the RunRecordResponse items
      * that putRunRecord returns.
      */
     AbsResponse<RunDetailModel> fetchRunRecord(RunRecordRequest request);
    
     AbsResponse<List<FileResourceResponse>> fetchPlanResources(PlanResourceRequest request);
    
     AbsResponse<AppConfigModel> fetchAppConfig(AppConfigRequest request);
    
     /**
      * imageAddress, requestName and address are all Strings, so swapping any two of them still
      * compiles. The byte array, the imageIds list and the int i are passed straight through.
      */
     AbsResponse<Void> submitImageBatch(String imageAddress, byte[] byteArray, String requestName, List<String> imageIds, String address, int i);
    
     /**
      * Returns an ArticleEditModel, the article counterpart of fetchAnswerEdit.
      */
     AbsResponse<ArticleEditModel> fetchArticleEdit(ArticleEditRequest request);
    
     /**
      * Returns a wrapper ArticlesInfoResponse, while searchArticles returns an
      * ArticlesSearchResponse.
      */
     AbsResponse<ArticlesInfoResponse> fetchArticles(ArticlesRequest request);
    
     AbsResponse<ArticlesSearchResponse> searchArticles(ArticlesSearchRequest request);
    
     /**
      * Returns a TimeLineModel, a different type from the BestTimeLineModel of fetchChoiceFind.
      */
     AbsResponse<TimeLineModel> fetchTimeLine(TimeLineRequest request);
    
     /**
      * Pairs with cancelMomentLike. Each takes its own request type and returns Void.
      */
     AbsResponse<Void> likeMoment(MomentLikeRequest request);
    
     AbsResponse<Void> unlikeComment(UnLikeCommentRequest request);
    
     /**
      * Returns Void, so the caller has to remove the comment from its own list or fetch the list
      * again.
      */
     AbsResponse<Void> deleteComment(DeleteCommentRequest request);
    
     AbsResponse<List<MomentInfo>> seekTeamMoments(SeekTeamMomentRequest request);
    
     /**
      * Returns a bare List of CourseIntroduction. Label data comes separately from
      * fetchCourseLabels.
      */
     AbsResponse<List<CourseIntroduction>> fetchCourseList(CourseListRequest request);
    
     AbsResponse<Void> cancelMomentLike(MomentCancelLikeRequest request);
    
     /**
      * The only delete that takes a bare String address instead of a request object. No payload
      * comes back.
      */
     AbsResponse<Void> deleteByIdentifier(String address);
    
     /**
      * Parameterless, returning a List of AchievementInfo. It is separate from fetchAchievement,
      * which returns a single AchievementResponse.
      */
     AbsResponse<List<AchievementInfo>> fetchAchievementInfos();
}
