/*
 * Display names of the app's screens and sub-tabs, as Chinese string constants. They are grouped
 * loosely by feature: home tabs, courses and plans, settings and account, timer, running, search,
 * onboarding guides, feeds and messages, teams, login and rankings. Each value is a fixed literal
 * and nothing here computes or checks it. Several pairs of constants hold identical text, noted
 * where the second of each pair appears.
 */
package com.lormevio.sports.fitness.data.share;

/**
 * Every field is a public static final String set to a literal, so the Java compiler inlines it
 * into any class that reads it. Changing a value therefore means rebuilding those callers as well.
 */
public class PageNames {
    /**
     * Values are human-readable page labels, not code-style identifiers like those in EventIds, so
     * the exact characters are the data. This value also differs from registerAvatarGenderPage,
     * the avatar-and-gender step further down.
     */
    public static final String selectGenderPage = "选择性别";
    public static final String rankSharePage = "排行榜分享页";
    public static final String homeMinePage = "首页我的页";
    public static final String homeDiscoverPage = "首页发现页";
    public static final String homeFeedPage = "首页动态页";
    public static final String homeFollowPage = "首页关注页";
    public static final String homeForumPage = "首页讨论页";

    public static final String courseListPage = "课程列表页";
    public static final String courseDetailPage = "课程详情页";

    public static final String planPage = "方案页";
    public static final String editPlanPage = "修改方案页";


    public static final String dataCenterPage = "数据中心页";
    public static final String trainRecordPage = "训练记录页";
    public static final String settingsPage = "设置页";
    public static final String pushSettingsPage = "推送设置页";
    public static final String aboutUsPage = "关于我们页";
    public static final String personalCenterPage = "个人中心页";
    public static final String editNicknamePage = "修改昵称页";
    public static final String duplicateNicknamePage = "昵称重复页";
    public static final String bindPhonePage = "绑定手机号页";
    public static final String bindAccountPage = "绑定账号页";
    public static final String editAvatarPage = "修改头像页";
    public static final String changePasswordPage = "修改密码页";

    //倒计时页面
    public static final String timerPage = "计时器页";

    //训练反馈
    public static final String trainFeedbackPage = "训练反馈页";

    //训练分享
    public static final String trainSharePage = "训练分享页";


    /**
     * splashAdPage, splashPage and splashVideoPage share the splash label but hold three different
     * strings, so the ad, plain and video splash screens get separate names.
     */
    public static final String splashAdPage = "闪屏页广告";

    //发现心得
    public static final String heartTagPage = "心得标签页";
    public static final String discoverHeartListPage = "发现-心得列表页";
    public static final String myHeartListPage = "我的心得列表页";

    //我的成就 点赞
    public static final String achievementListPage = "成就列表页";
    public static final String likeListPage = "点赞列表页";

    /**
     * These eight constants cover the running flow from the run main page through start, in
     * progress and finish, then the feed share, edit and detail screens and the record details.
     * The lock screen during a run is runLockScreenPage further down.
     */
    public static final String runningPage = "跑步中页面";
    public static final String runMainPage = "跑步主页";
    public static final String runStartPage = "跑步开始页";
    public static final String runFinishPage = "跑步完成页";
    public static final String runFeedSharePage = "跑步动态分享页";
    public static final String runFeedEditPage = "跑步动态编辑页";
    public static final String runFeedDetailPage = "跑步动态详情页";
    public static final String runRecordDetailPage = "跑步记录详情页";

    public static final String searchPage = "搜索页";
    /**
     * The five global search tabs share the prefix 全局搜索- and differ only in the result kind after
     * the hyphen: user, heart, feed, course or answer.
     */
    public static final String globalSearchUser = "全局搜索-用户";
    public static final String globalSearchHeart = "全局搜索-心得";
    public static final String globalSearchFeed = "全局搜索-动态";
    public static final String globalSearchCourse = "全局搜索-课程";
    public static final String globalSearchAnswer = "全局搜索-回答";

    //防退出设置页
    public static final String antiExitSettingsPage = "防退出设置页";

    /**
     * In this guide set only guideBasicInfoPage ends in 页. guideSportsRelatedPage and
     * guideFitnessNeedsPage differ from guideSportsPage and guideFitnessPage further down only by
     * that trailing 页, so the strings still differ.
     */
    public static final String guideBasicInfoPage = "引导-基本信息页";
    public static final String guideBodyFitnessPage = "引导-体型体能";
    public static final String guideSportsRelatedPage = "引导-运动相关";
    public static final String guideFitnessNeedsPage = "引导-健身需求";
    public static final String guideShapingNeedsPage = "引导-塑形需求";
    public static final String guideHabitsInjuriesPage = "引导-恶习&伤病";
    public static final String myAchievementPage = "我的成就页";
    public static final String photoPreviewPage = "照片预览页";
    public static final String bgMusicVoiceControlPage = "背景音乐和声音控制页";
    public static final String downloadMusicPage = "下载音乐页";
    public static final String feedbackOpinion = "意见反馈";
    public static final String bodyShapeSharePage = "身材分享页";
    public static final String myFeedPage = "我的动态页";
    public static final String feedDetailPage = "动态详情页";
    public static final String imageZoomPage = "图片放大页";
    public static final String feedSharePage = "动态分享页";
    public static final String feedPublishPage = "动态发布页";
    public static final String feedAlbumPage = "动态相册页";
    public static final String webLinkPage = "Web链接页";
    public static final String editSignaturePage = "签名修改页面";
    public static final String myFansPage = "我的粉丝页";
    public static final String myFollowPage = "我的关注页";
    public static final String imageCropPage = "图片裁剪页";
    public static final String heartDetailPage = "心得详情页";
    //文章评论页
    public static final String articleCommentPage = "文章评论页";


    public static final String msgCenterInteractPage = "消息中心-互动页";
    public static final String msgCenterCommentPage = "消息中心-评论页";
    public static final String msgCenterSystemPage = "消息中心-系统页";
    public static final String userHomePage = "用户主页";
    public static final String shareToTryPublishPage = "分享到Try-发布页";
    public static final String stickerPage = "贴纸页面";
    public static final String heartAddEditPage = "心得添加/编辑页";
    public static final String splashPage = "闪屏页";
    /**
     * Holds the same text as feedSharePage, 动态分享页, so either constant yields one identical page
     * name and comparing values cannot tell which was used.
     */
    public static final String feedShareEntryPage = "动态分享页";
    public static final String quickPassTrainPage = "快速通过训练页";
    public static final String claimGiftPage = "领取礼物页";
    public static final String allTopicsPage = "全部话题页";
    public static final String allAnswersPage = "全部回答页";
    public static final String sportsTeamDetailPage = "运动小分队详情页";
    public static final String userTeamDetailPage = "用户组队详情页";

    public static final String inviteTeamPage = "邀请组队页";
    public static final String findTeammate = "寻找队友";
    public static final String searchTeammatePage = "搜索队友页";
    public static final String matchTeammatePage = "匹配队友页";
    public static final String teamRequestFeedPage = "求组动态页";
    /**
     * Same text as heartTagPage, 心得标签页, so the two constants produce one identical page name.
     */
    public static final String heartTabPage = "心得标签页";
    /**
     * Same text as myFeedPage, 我的动态页; a string comparison treats the two as one page.
     */
    public static final String myFeedListPage = "我的动态页";
    public static final String exclusiveTrainCustomPage = "专属训练定制";
    /**
     * These four user lists, the three favorites after them, findTeammate and the six rank entries
     * have no 页 suffix, so match them exactly rather than by suffix.
     */
    public static final String userFeedList = "用户动态列表";
    public static final String userAnswerList = "用户回答列表";
    public static final String userArticleList = "用户文章列表";
    public static final String userAlbumList = "用户相册列表";
    public static final String favoriteAnswer = "收藏-回答";
    public static final String favoriteArticle = "收藏-文章";
    public static final String favoriteTopic = "收藏-话题";
    public static final String runLockScreenPage = "跑步锁屏页面";
    public static final String editAnswerPage = "编辑回答页"; ;
    /**
     * Equal to feedbackOpinion, 意见反馈, so the two constants are interchangeable wherever only the
     * value is compared.
     */
    public static final String feedbackOpinionEntry = "意见反馈";
    public static final String splashVideoPage = "闪屏视频页";


    /**
     * Login, phone entry, registration, avatar-and-gender selection and forgotten password each
     * get their own distinct name.
     */
    public static final String loginPage = "登录页";
    public static final String registerGetPhonePage = "注册获取手机号页";
    public static final String registerPage = "注册页";
    public static final String registerAvatarGenderPage = "注册选择头像和性别";
    public static final String forgotPasswordPage = "忘记密码页";

    //引导页面
    public static final String guideGenderAgePage = "引导-性别年龄页";
    public static final String guideHeightWeightPage = "引导-身高体重页";
    public static final String guideSportsPage = "引导-运动相关页";
    public static final String guideFitnessPage = "引导-健身需求页";
    public static final String guideDetailFitnessPage = "引导-细节健身需求页";
    public static final String guideInjuryPage = "引导-伤病情况页";


    //方案页
    public static final String planOverviewPage = "方案概述页";
    //首页训练页
    public static final String homeTrainPage = "首页训练页";
    //首页课程标签页
    public static final String homeCourseTabPage = "首页课程标签页";
    /**
     * Differs from homeDiscoverPage by the characters 标签, so the discover page and its tab get
     * separate names.
     */
    public static final String homeDiscoverTabPage = "首页发现标签页";
    public static final String recommendTabPage = "推荐标签页";
    //排行榜
    public static final String friendRankRunning = "好友榜跑步";
    public static final String friendRankSport = "好友榜运动";
    public static final String friendRankFitness = "好友榜健身";
    public static final String totalRankRunning = "总榜跑步";
    public static final String totalRankSport = "总榜运动";
    public static final String totalRankFitness = "总榜健身";
    public static final String rankTabPage = "排行榜签页";


}
