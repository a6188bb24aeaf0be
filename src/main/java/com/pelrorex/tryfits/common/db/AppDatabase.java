package com.pelrorex.tryfits.common.db;

import android.content.Context;

import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.db.entity.AdData;
import com.pelrorex.tryfits.common.db.entity.ArticleData;
import com.pelrorex.tryfits.common.db.entity.MusicSource;
import com.pelrorex.tryfits.common.db.entity.PlanSourceData;
import com.pelrorex.tryfits.common.db.entity.PlanTrains;
import com.pelrorex.tryfits.common.db.entity.ProgressData;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.SearchRecordData;
import com.pelrorex.tryfits.common.db.entity.SourceData;
import com.pelrorex.tryfits.common.db.entity.UserRunData;
import com.pelrorex.tryfits.common.db.gen.ArticleDataDao;
import com.pelrorex.tryfits.common.db.gen.DaoSession;
import com.pelrorex.tryfits.common.db.gen.MusicSourceDao;
import com.pelrorex.tryfits.common.db.gen.PlanSourceDataDao;
import com.pelrorex.tryfits.common.db.gen.RunSplitModelDao;
import com.pelrorex.tryfits.common.db.gen.SchemaDaoMaster;
import com.pelrorex.tryfits.common.db.gen.SearchRecordDataDao;
import com.pelrorex.tryfits.common.utils.PreferenceUtils2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local database: one greenDAO session over SchemaDaoMaster. The session keeps no
 * identity scope, so every read returns fresh objects that callers may change freely.
 */
public class AppDatabase {

    private static final String DATABASE_NAME = "try.db";

    /**
     * Set true by RuningActivity when a run's countdown ends and false when the run ends, so it
     * stays true when the app is killed during a run.
     */
    private static final String TRY_KILLED_KEY = "TRY_KILLED_KEY";

    /**
     * A run has no id of its own before it is uploaded; an unfinished run is named by this one.
     */
    private static final String UNFINISHED_RUN_ID = "unfinished";

    private static AppDatabase instance;

    private final Context context;

    final DaoSession daoSession;

    private AppDatabase(Context context) {
        this.context = context;
        Database db = new SchemaDaoMaster.DevUpgradeHelper(context, DATABASE_NAME).getWritableDb();
        daoSession = new SchemaDaoMaster(db).newDaoSession(IdentityScopeType.None);
    }

    /**
     * One instance per application object (a Robolectric test starts a new one each time).
     */
    public static synchronized AppDatabase getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AppDatabase(application);
        }
        return instance;
    }

    public List<AdData> getAdDataList() {
        return daoSession.getAdDataDao().loadAll();
    }

    /**
     * Stores the splits of the run that just ended, with their trace points, for queryRunSplits.
     */
    public void saveRunSplits(List<RunSplitModel> splits) {
        daoSession.getRunSplitModelDao().insertInTx(splits);
    }

    /**
     * The splits stored by saveRunSplits, in the order they were stored. Splits of runs kept by
     * saveRunCreate are not among them.
     */
    public List<RunSplitModel> queryRunSplits() {
        return daoSession.getRunSplitModelDao().queryBuilder()
                .where(RunSplitModelDao.Properties.RunId.isNull())
                .orderAsc(RunSplitModelDao.Properties.Id)
                .list();
    }

    public void clearRunSplits() {
        daoSession.getRunSplitModelDao().queryBuilder()
                .where(RunSplitModelDao.Properties.RunId.isNull())
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Keeps a run that could not be uploaded: its trace image and distance, and its splits under
     * its id.
     */
    public void saveRunCreate(final RunCreateModel run) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                UserRunData data = new UserRunData();
                data.setTraceImg(run.getTraceImg());
                data.setDistance(run.getDistance());
                long runId = daoSession.getUserRunDataDao().insert(data);
                if (run.getSplits() != null) {
                    for (RunSplitModel split : run.getSplits()) {
                        split.setRunId(runId);
                    }
                    // A split still stored as the last run's is replaced, so it moves to this run.
                    daoSession.getRunSplitModelDao().insertOrReplaceInTx(run.getSplits());
                }
            }
        });
    }

    /**
     * The runs kept by saveRunCreate, by their id, each with its splits.
     */
    public Map<Long, RunCreateModel> getRunCreates() {
        Map<Long, RunCreateModel> runs = new LinkedHashMap<>();
        for (UserRunData data : daoSession.getUserRunDataDao().loadAll()) {
            RunCreateModel run = new RunCreateModel();
            run.setTraceImg(data.getTraceImg());
            run.setDistance(data.getDistance());
            run.setSplits(daoSession.getRunSplitModelDao().queryBuilder()
                    .where(RunSplitModelDao.Properties.RunId.eq(data.getId()))
                    .orderAsc(RunSplitModelDao.Properties.Id)
                    .list());
            runs.put(data.getId(), run);
        }
        return runs;
    }

    /**
     * Deletes a run kept by saveRunCreate, with its splits.
     */
    public void deleteRunCreate(long runId) {
        daoSession.getRunSplitModelDao().queryBuilder()
                .where(RunSplitModelDao.Properties.RunId.eq(runId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.getUserRunDataDao().deleteByKey(runId);
    }

    /**
     * Non-empty while TRY_KILLED_KEY tells that a run was started and has not ended: the run in
     * progress, or the one the app was killed in. Null otherwise.
     */
    public String getKilledRunId() {
        return PreferenceUtils2.getInstance(context).getBoolean(TRY_KILLED_KEY, false) ? UNFINISHED_RUN_ID : null;
    }

    /**
     * Newest first.
     */
    public List<SearchRecordData> getSearchRecords() {
        return daoSession.getSearchRecordDataDao().queryBuilder()
                .orderDesc(SearchRecordDataDao.Properties.Id)
                .list();
    }

    /**
     * A keyword saved again replaces its old record and comes first.
     */
    public void saveSearchRecord(String keyword) {
        daoSession.getSearchRecordDataDao().insertOrReplace(new SearchRecordData(keyword));
    }

    public void clearSearchRecords() {
        daoSession.getSearchRecordDataDao().deleteAll();
    }

    /**
     * Stores an article draft and returns its dbId. A dbId of -1 makes a new draft; any other
     * replaces that draft.
     */
    public long saveArticleDraft(long dbId, String coverUrl, String title, List<String> lables, String content) {
        ArticleData draft = new ArticleData();
        draft.setId(dbId == -1 ? null : dbId);
        draft.setCoverUrl(coverUrl);
        draft.setTitle(title);
        draft.setLables(lables);
        draft.setContent(content);
        return daoSession.getArticleDataDao().insertOrReplace(draft);
    }

    /**
     * The draft of this dbId, or null when there is none.
     */
    public ArticleEditModel getArticleDraft(long dbId) {
        ArticleData draft = daoSession.getArticleDataDao().load(dbId);
        if (draft == null) {
            return null;
        }
        ArticleEditModel model = new ArticleEditModel();
        model.setCoverUrl(draft.getCoverUrl());
        model.setTitle(draft.getTitle());
        model.setLables(draft.getLables());
        model.setContent(draft.getContent());
        return model;
    }

    public void deleteArticleDraft(long dbId) {
        daoSession.getArticleDataDao().deleteByKey(dbId);
    }

    public List<MusicSource> getAllMusicSources() {
        return daoSession.getMusicSourceDao().loadAll();
    }

    /**
     * A track saved again replaces the record of the same bgmId.
     */
    public void insertMusicSource(MusicSource source) {
        daoSession.getMusicSourceDao().insertOrReplace(source);
    }

    /**
     * False for a null bgmId: a plan without music has none downloaded.
     */
    public boolean isBgmDownloaded(String bgmId) {
        return bgmId != null && daoSession.getMusicSourceDao().queryBuilder()
                .where(MusicSourceDao.Properties.BgmId.eq(bgmId))
                .count() > 0;
    }

    /**
     * A lesson whose resources come as one file is downloaded once a plan source records its url.
     */
    public boolean isLessonSourceDownloaded(String lessonUrl) {
        return lessonUrl != null && daoSession.getPlanSourceDataDao().queryBuilder()
                .where(PlanSourceDataDao.Properties.LessonUrl.eq(lessonUrl))
                .count() > 0;
    }

    /**
     * True when a plan source records these lesson and plan ids with these md5s; a changed md5
     * means the resources must be downloaded again.
     */
    public boolean isPlanSourceDownloaded(String lessonId, String lessonMd5, String planId, String planMd5) {
        if (lessonId == null || lessonMd5 == null || planId == null || planMd5 == null) {
            return false;
        }
        return daoSession.getPlanSourceDataDao().queryBuilder()
                .where(PlanSourceDataDao.Properties.LessonId.eq(lessonId),
                        PlanSourceDataDao.Properties.LessonMd5.eq(lessonMd5),
                        PlanSourceDataDao.Properties.PlanId.eq(planId),
                        PlanSourceDataDao.Properties.PlanMd5.eq(planMd5))
                .count() > 0;
    }

    public void insertPlanSources(List<PlanSourceData> sources) {
        daoSession.getPlanSourceDataDao().insertInTx(sources);
    }

    public List<SourceData> getSourceDataList() {
        return daoSession.getSourceDataDao().loadAll();
    }

    /**
     * The stored totals, or empty totals when none are stored.
     */
    public ProgressData getProgressData() {
        List<ProgressData> list = daoSession.getProgressDataDao().queryBuilder().limit(1).list();
        return list.isEmpty() ? new ProgressData() : list.get(0);
    }

    /**
     * Adds a training to the stored totals: its duration (ms), count and calorie.
     */
    public void addProgress(int duration, int count, int calorie) {
        ProgressData totals = getProgressData();
        totals.setDuration((totals.getDuration() == null ? 0 : totals.getDuration()) + duration);
        totals.setCount((totals.getCount() == null ? 0 : totals.getCount()) + count);
        totals.setCalorie((totals.getCalorie() == null ? 0 : totals.getCalorie()) + calorie);
        daoSession.getProgressDataDao().insertOrReplace(totals);
    }

    /**
     * Deletes the stored record of these trains; one never stored (no id) has nothing to delete.
     */
    public void deletePlanTrains(PlanTrains planTrains) {
        if (planTrains != null && planTrains.getId() != null) {
            daoSession.getPlanTrainsDao().deleteByKey(planTrains.getId());
        }
    }

    /**
     * Empties every table. The context is the caller's; the database keeps its own.
     */
    public void clearAll(Context context) {
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (AbstractDao<?, ?> dao : daoSession.getAllDaos()) {
                    dao.deleteAll();
                }
            }
        });
    }

    /**
     * Keeps the start ad whose image was just downloaded (home part: HomeViewModel); it replaces
     * any earlier one, so the first record is always the newest.
     */
    public void saveAdData(AdData adData) {
        daoSession.getAdDataDao().deleteAll();
        daoSession.getAdDataDao().insert(adData);
    }

    /**
     * The article drafts, newest first, each with its dbId (articles part: MyArticlesActivity lists
     * them beside the published articles).
     */
    public List<ArticleEditModel> getArticleDrafts() {
        List<ArticleEditModel> drafts = new ArrayList<>();
        for (ArticleData draft : daoSession.getArticleDataDao().queryBuilder()
                .orderDesc(ArticleDataDao.Properties.Id).list()) {
            ArticleEditModel model = getArticleDraft(draft.getId());
            model.setDbId(draft.getId());
            drafts.add(model);
        }
        return drafts;
    }

    // play part: the player keeps a finished training here until the feedback screen posts it
    public long savePlanTrains(PlanTrains planTrains) {
        return daoSession.getPlanTrainsDao().insertOrReplace(planTrains);
    }

    /**
     * The trainings kept by savePlanTrains that the server has not accepted yet.
     */
    public List<PlanTrains> getPlanTrains() {
        return daoSession.getPlanTrainsDao().loadAll();
    }

    /**
     * Records downloaded resource files by name (home part: CourseDetail's download), so the next
     * download of a plan leaves them out.
     */
    public void insertSourceData(List<SourceData> sources) {
        daoSession.getSourceDataDao().insertInTx(sources);
    }
}
