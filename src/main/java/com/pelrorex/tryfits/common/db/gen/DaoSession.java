/*
 * Wires one greenDAO session to one database: for each of twenty entity DAOs it takes that DAO's
 * config from the map built by the master, copies it, gives the copy an identity scope of the
 * requested type, builds the DAO on it and registers the DAO under its entity class. The
 * constructor does this in a fixed order: configs first, then DAOs, then registration, because
 * each DAO needs its config and registration needs the DAO. After construction the DAOs and
 * configs never change. The session's identity-scope caches are the only state that later calls
 * alter, and clearAllIdentityScopes empties them in one call.
 */
package com.pelrorex.tryfits.common.db.gen;

import com.pelrorex.tryfits.common.db.entity.ActionData;
import com.pelrorex.tryfits.common.db.entity.AdData;
import com.pelrorex.tryfits.common.db.entity.ArticleData;
import com.pelrorex.tryfits.common.db.entity.CommentNotification;
import com.pelrorex.tryfits.common.db.entity.CourseInfoData;
import com.pelrorex.tryfits.common.db.entity.InteractionNotification;
import com.pelrorex.tryfits.common.db.entity.LessonSourceData;
import com.pelrorex.tryfits.common.db.entity.Location;
import com.pelrorex.tryfits.common.db.entity.MusicSource;
import com.pelrorex.tryfits.common.db.entity.PlanSourceData;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.db.entity.ProgressData;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.SearchRecordData;
import com.pelrorex.tryfits.common.db.entity.SourceData;
import com.pelrorex.tryfits.common.db.entity.StepModel;
import com.pelrorex.tryfits.common.db.entity.SystemNotification;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;
import com.pelrorex.tryfits.common.db.entity.UserData;
import com.pelrorex.tryfits.common.db.entity.UserRunData;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding one DAO and its identity-scoped config per entity.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-entity DAO configs owned by this session; each is a copy of the master's entry, so the
     * identity scope set up on it belongs to this session alone.
     */
    private final DaoConfig actionDataConfig;
    private final DaoConfig adDataConfig;
    private final DaoConfig articleDataConfig;
    private final DaoConfig commentNotificationConfig;
    private final DaoConfig courseInfoDataConfig;
    private final DaoConfig interactionNotificationConfig;
    private final DaoConfig lessonSourceDataConfig;
    private final DaoConfig locationConfig;
    private final DaoConfig musicSourceConfig;
    private final DaoConfig planSourceDataConfig;
    private final DaoConfig planTrainsConfig;
    private final DaoConfig progressDataConfig;
    private final DaoConfig runSplitModelConfig;
    private final DaoConfig searchRecordDataConfig;
    private final DaoConfig sourceDataConfig;
    private final DaoConfig stepModelConfig;
    private final DaoConfig systemNotificationConfig;
    private final DaoConfig traceLocationConfig;
    private final DaoConfig userDataConfig;
    private final DaoConfig userRunDataConfig;

    /**
     * One DAO per entity, each built on the matching config above and bound to this session; the
     * getters below hand out these same instances.
     */
    private final ActionDataDao actionDataDao;
    private final AdDataDao adDataDao;
    private final ArticleDataDao articleDataDao;
    private final CommentNotificationDao commentNotificationDao;
    private final CourseInfoDataDao courseInfoDataDao;
    private final InteractionNotificationDao interactionNotificationDao;
    private final LessonSourceDataDao lessonSourceDataDao;
    private final LocationDao locationDao;
    private final MusicSourceDao musicSourceDao;
    private final PlanSourceDataDao planSourceDataDao;
    private final PlanTrainsDao planTrainsDao;
    private final ProgressDataDao progressDataDao;
    private final RunSplitModelDao runSplitModelDao;
    private final SearchRecordDataDao searchRecordDataDao;
    private final SourceDataDao sourceDataDao;
    private final StepModelDao stepModelDao;
    private final SystemNotificationDao systemNotificationDao;
    private final TraceLocationDao traceLocationDao;
    private final UserDataDao userDataDao;
    private final UserRunDataDao userRunDataDao;

    /**
     * Precondition: daoConfigMap must hold an entry for every one of the twenty DAO classes read
     * below, or get returns null and the following clone call throws a NullPointerException.
     * SchemaDaoMaster's constructor registers exactly these twenty, so maps it builds meet this.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Works on a clone instead of the map entry itself, so initialising an identity scope here
        // leaves the master's shared config untouched and two sessions from the same master keep
        // separate entity caches.
        actionDataConfig = daoConfigMap.get(ActionDataDao.class).clone();
        // The same scope type is applied to every entity config, so one session either scopes all
        // its entities the same way or none of them.
        actionDataConfig.initIdentityScope(type);

        adDataConfig = daoConfigMap.get(AdDataDao.class).clone();
        adDataConfig.initIdentityScope(type);

        articleDataConfig = daoConfigMap.get(ArticleDataDao.class).clone();
        articleDataConfig.initIdentityScope(type);

        commentNotificationConfig = daoConfigMap.get(CommentNotificationDao.class).clone();
        commentNotificationConfig.initIdentityScope(type);

        courseInfoDataConfig = daoConfigMap.get(CourseInfoDataDao.class).clone();
        courseInfoDataConfig.initIdentityScope(type);

        interactionNotificationConfig = daoConfigMap.get(InteractionNotificationDao.class).clone();
        interactionNotificationConfig.initIdentityScope(type);

        lessonSourceDataConfig = daoConfigMap.get(LessonSourceDataDao.class).clone();
        lessonSourceDataConfig.initIdentityScope(type);

        locationConfig = daoConfigMap.get(LocationDao.class).clone();
        locationConfig.initIdentityScope(type);

        musicSourceConfig = daoConfigMap.get(MusicSourceDao.class).clone();
        musicSourceConfig.initIdentityScope(type);

        planSourceDataConfig = daoConfigMap.get(PlanSourceDataDao.class).clone();
        planSourceDataConfig.initIdentityScope(type);

        planTrainsConfig = daoConfigMap.get(PlanTrainsDao.class).clone();
        planTrainsConfig.initIdentityScope(type);

        progressDataConfig = daoConfigMap.get(ProgressDataDao.class).clone();
        progressDataConfig.initIdentityScope(type);

        runSplitModelConfig = daoConfigMap.get(RunSplitModelDao.class).clone();
        runSplitModelConfig.initIdentityScope(type);

        searchRecordDataConfig = daoConfigMap.get(SearchRecordDataDao.class).clone();
        searchRecordDataConfig.initIdentityScope(type);

        sourceDataConfig = daoConfigMap.get(SourceDataDao.class).clone();
        sourceDataConfig.initIdentityScope(type);

        stepModelConfig = daoConfigMap.get(StepModelDao.class).clone();
        stepModelConfig.initIdentityScope(type);

        systemNotificationConfig = daoConfigMap.get(SystemNotificationDao.class).clone();
        systemNotificationConfig.initIdentityScope(type);

        traceLocationConfig = daoConfigMap.get(TraceLocationDao.class).clone();
        traceLocationConfig.initIdentityScope(type);

        userDataConfig = daoConfigMap.get(UserDataDao.class).clone();
        userDataConfig.initIdentityScope(type);

        userRunDataConfig = daoConfigMap.get(UserRunDataDao.class).clone();
        userRunDataConfig.initIdentityScope(type);

        // DAOs are created only after every config has its identity scope, since each DAO is built
        // on its config; passing this session lets the DAO refer back to the session that owns it.
        actionDataDao = new ActionDataDao(actionDataConfig, this);
        adDataDao = new AdDataDao(adDataConfig, this);
        articleDataDao = new ArticleDataDao(articleDataConfig, this);
        commentNotificationDao = new CommentNotificationDao(commentNotificationConfig, this);
        courseInfoDataDao = new CourseInfoDataDao(courseInfoDataConfig, this);
        interactionNotificationDao = new InteractionNotificationDao(interactionNotificationConfig, this);
        lessonSourceDataDao = new LessonSourceDataDao(lessonSourceDataConfig, this);
        locationDao = new LocationDao(locationConfig, this);
        musicSourceDao = new MusicSourceDao(musicSourceConfig, this);
        planSourceDataDao = new PlanSourceDataDao(planSourceDataConfig, this);
        planTrainsDao = new PlanTrainsDao(planTrainsConfig, this);
        progressDataDao = new ProgressDataDao(progressDataConfig, this);
        runSplitModelDao = new RunSplitModelDao(runSplitModelConfig, this);
        searchRecordDataDao = new SearchRecordDataDao(searchRecordDataConfig, this);
        sourceDataDao = new SourceDataDao(sourceDataConfig, this);
        stepModelDao = new StepModelDao(stepModelConfig, this);
        systemNotificationDao = new SystemNotificationDao(systemNotificationConfig, this);
        traceLocationDao = new TraceLocationDao(traceLocationConfig, this);
        userDataDao = new UserDataDao(userDataConfig, this);
        userRunDataDao = new UserRunDataDao(userRunDataConfig, this);

        // Maps each entity class to its DAO so the generic session operations inherited from
        // AbstractDaoSession can find the right DAO from an entity object or class; an entity
        // class left out here could only be handled through its DAO getter.
        registerDao(ActionData.class, actionDataDao);
        registerDao(AdData.class, adDataDao);
        registerDao(ArticleData.class, articleDataDao);
        registerDao(CommentNotification.class, commentNotificationDao);
        registerDao(CourseInfoData.class, courseInfoDataDao);
        registerDao(InteractionNotification.class, interactionNotificationDao);
        registerDao(LessonSourceData.class, lessonSourceDataDao);
        registerDao(Location.class, locationDao);
        registerDao(MusicSource.class, musicSourceDao);
        registerDao(PlanSourceData.class, planSourceDataDao);
        registerDao(PlanTrains.class, planTrainsDao);
        registerDao(ProgressData.class, progressDataDao);
        registerDao(RunSplitModel.class, runSplitModelDao);
        registerDao(SearchRecordData.class, searchRecordDataDao);
        registerDao(SourceData.class, sourceDataDao);
        registerDao(StepModel.class, stepModelDao);
        registerDao(SystemNotification.class, systemNotificationDao);
        registerDao(TraceLocation.class, traceLocationDao);
        registerDao(UserData.class, userDataDao);
        registerDao(UserRunData.class, userRunDataDao);
    }
    
    /**
     * Empties the identity scope of every entity config so that later loads build fresh objects
     * from the database instead of returning instances cached by this session; useful after the
     * tables have been changed outside this session. DAOs and configs stay in place, so the
     * session remains usable afterwards.
     */
    public void clearAllIdentityScopes() {
		actionDataConfig.clearIdentityScope();
		adDataConfig.clearIdentityScope();
		articleDataConfig.clearIdentityScope();
		commentNotificationConfig.clearIdentityScope();
		courseInfoDataConfig.clearIdentityScope();
		interactionNotificationConfig.clearIdentityScope();
		lessonSourceDataConfig.clearIdentityScope();
		locationConfig.clearIdentityScope();
		musicSourceConfig.clearIdentityScope();
		planSourceDataConfig.clearIdentityScope();
		planTrainsConfig.clearIdentityScope();
		progressDataConfig.clearIdentityScope();
		runSplitModelConfig.clearIdentityScope();
		searchRecordDataConfig.clearIdentityScope();
		sourceDataConfig.clearIdentityScope();
		stepModelConfig.clearIdentityScope();
		systemNotificationConfig.clearIdentityScope();
		traceLocationConfig.clearIdentityScope();
		userDataConfig.clearIdentityScope();
		userRunDataConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO built in the constructor, so repeated calls on one
     * session share that DAO and its identity scope.
     */
    public ActionDataDao getActionDataDao() {
        return actionDataDao;
    }

    public AdDataDao getAdDataDao() {
        return adDataDao;
    }

    public ArticleDataDao getArticleDataDao() {
        return articleDataDao;
    }

    public CommentNotificationDao getCommentNotificationDao() {
        return commentNotificationDao;
    }

    public CourseInfoDataDao getCourseInfoDataDao() {
        return courseInfoDataDao;
    }

    public InteractionNotificationDao getInteractionNotificationDao() {
        return interactionNotificationDao;
    }

    public LessonSourceDataDao getLessonSourceDataDao() {
        return lessonSourceDataDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public MusicSourceDao getMusicSourceDao() {
        return musicSourceDao;
    }

    public PlanSourceDataDao getPlanSourceDataDao() {
        return planSourceDataDao;
    }

    public PlanTrainsDao getPlanTrainsDao() {
        return planTrainsDao;
    }

    public ProgressDataDao getProgressDataDao() {
        return progressDataDao;
    }

    public RunSplitModelDao getRunSplitModelDao() {
        return runSplitModelDao;
    }

    public SearchRecordDataDao getSearchRecordDataDao() {
        return searchRecordDataDao;
    }

    public SourceDataDao getSourceDataDao() {
        return sourceDataDao;
    }

    public StepModelDao getStepModelDao() {
        return stepModelDao;
    }

    public SystemNotificationDao getSystemNotificationDao() {
        return systemNotificationDao;
    }

    public TraceLocationDao getTraceLocationDao() {
        return traceLocationDao;
    }

    public UserDataDao getUserDataDao() {
        return userDataDao;
    }

    /**
     * Like the other getters, this never returns null once the constructor has finished.
     */
    public UserRunDataDao getUserRunDataDao() {
        return userRunDataDao;
    }

}
