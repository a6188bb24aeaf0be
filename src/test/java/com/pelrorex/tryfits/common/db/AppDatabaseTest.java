/*
 * Exercises AppDatabase through its public calls. Run splits are saved with trace locations and
 * read back in order, and a split kept inside a saved RunCreateModel does not reappear among the
 * next splits. Search records are kept once each, newest first; article drafts are saved,
 * replaced, read and deleted; and clearAll empties all three kinds. The database comes from
 * getInstance on the Robolectric application in a field initializer.
 */
package com.pelrorex.tryfits.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrorex.tryfits.common.data.ResponseDatas.ArticleEditModel;
import com.pelrorex.tryfits.common.data.ResponseDatas.RunCreateModel;
import com.pelrorex.tryfits.common.db.entity.Location;
import com.pelrorex.tryfits.common.db.entity.RunSplitModel;
import com.pelrorex.tryfits.common.db.entity.SearchRecordData;
import com.pelrorex.tryfits.common.db.entity.TraceLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    private final AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Builds a split lasting 60000 ms with one point per latitude at longitude 116.4 and speed
     * 2.5, spaced 1000 ms apart from start: split(1000, 39.90, 39.91) has points at 1000 and 2000
     * and ends at 61000.
     */
    private static RunSplitModel split(long start, double... latitudes) {
        RunSplitModel split = new RunSplitModel();
        split.setStartLongTime(start);
        split.setEndLongTime(start + 60000);
        List<TraceLocation> points = new ArrayList<>();
        for (double latitude : latitudes) {
            TraceLocation point = new TraceLocation();
            point.setLocation(new Location(latitude, 116.4));
            point.setSpeed(2.5f);
            point.setTime(start + points.size() * 1000);
            points.add(point);
        }
        split.setMTraceLocations(points);
        return split;
    }

    @Test
    public void runSplitsComeBackWithTheirTraceLocations() {
        // Two splits, the first with two points and the second with one.
        database.saveRunSplits(Arrays.asList(split(1000, 39.90, 39.91), split(90000, 39.92)));

        List<RunSplitModel> splits = database.queryRunSplits();
        assertEquals(2, splits.size());
        assertEquals(61000, splits.get(0).getEndLongTime());
        List<TraceLocation> points = splits.get(0).getMTraceLocations();
        assertEquals(2, points.size());
        assertEquals(39.91, points.get(1).getMLocation().getLatitude(), 1e-9);
        // The second point's time is 1000 + 1 × 1000.
        assertEquals(2000, points.get(1).getTime());
        assertEquals(2.5f, points.get(1).getSpeed(), 0f);
        assertEquals(39.92, splits.get(1).getMTraceLocations().get(0).getMLocation().getLatitude(), 1e-9);

        // clearRunSplits leaves no splits to query.
        database.clearRunSplits();
        assertTrue(database.queryRunSplits().isEmpty());
    }

    @Test
    public void aKeptRunIsNotReadAsTheNextRunsSplits() {
        database.saveRunSplits(Arrays.asList(split(1000, 39.90)));
        RunCreateModel run = new RunCreateModel();
        // The saved splits are read back and attached to a run, which is then stored with
        // saveRunCreate.
        run.setSplits(database.queryRunSplits());
        run.setDistance(1200);
        database.saveRunCreate(run);

        // After the run is kept, only the newly saved split, starting at 500000, comes back.
        database.saveRunSplits(Arrays.asList(split(500000, 40.0)));
        List<RunSplitModel> splits = database.queryRunSplits();
        assertEquals(1, splits.size());
        assertEquals(500000, splits.get(0).getStartLongTime());
    }

    @Test
    public void searchRecordsAreKeptOnceNewestFirst() {
        database.saveSearchRecord("yoga");
        database.saveSearchRecord("run");
        // Saving yoga again moves it to the front instead of adding a second record.
        database.saveSearchRecord("yoga");

        List<SearchRecordData> records = database.getSearchRecords();
        assertEquals(2, records.size());
        assertEquals("yoga", records.get(0).getKeyword());
        assertEquals("run", records.get(1).getKeyword());

        database.clearSearchRecords();
        assertTrue(database.getSearchRecords().isEmpty());
    }

    @Test
    public void anArticleDraftIsSavedReadAgainAndDeleted() {
        // An id of -1 creates a new draft; the id returned is used for every later call.
        long dbId = database.saveArticleDraft(-1, "/covers/a.jpg", "Morning run", Arrays.asList("run", "yoga"), "# Day 1");
        // Saving the draft again under its dbId replaces it.
        assertEquals(dbId, database.saveArticleDraft(dbId, null, "Evening run", Arrays.asList("run"), "# Day 2"));

        ArticleEditModel draft = database.getArticleDraft(dbId);
        assertEquals("Evening run", draft.getTitle());
        assertEquals(Arrays.asList("run"), draft.getLables());
        assertEquals("# Day 2", draft.getContent());
        // The replacement's null cover reads back as null, so the draft is replaced rather than
        // merged with the first save.
        assertNull(draft.getCoverUrl());

        database.deleteArticleDraft(dbId);
        // A deleted draft reads back as null.
        assertNull(database.getArticleDraft(dbId));
    }

    @Test
    public void clearAllEmptiesTheTables() {
        database.saveRunSplits(Arrays.asList(split(1000, 39.90)));
        database.saveSearchRecord("yoga");
        // Null labels and empty content are accepted when saving a draft.
        long dbId = database.saveArticleDraft(-1, null, "Morning run", null, "");

        // clearAll takes the application context as well as the database instance.
        database.clearAll(RuntimeEnvironment.getApplication());

        assertTrue(database.queryRunSplits().isEmpty());
        assertTrue(database.getSearchRecords().isEmpty());
        assertNull(database.getArticleDraft(dbId));
    }
}
