/*
 * Checks VideoLiveModel and the Repository behind it on a fresh database, clearing both singletons
 * first. Rows go in through the model; each query is then run and read back from the one LiveData
 * that every list query publishes to, and the conversion ids are compared in order. The test
 * expects lists ordered by created time with the newest first. It expects the active list to drop
 * rows in states 2 and -1. An update should publish its params and state together as a pair, and a
 * delete by conversion id should remove just that row.
 */
package com.briravik.mp3.video.converter.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import com.briravik.mp3.video.converter.TestSupport;
import com.briravik.mp3.video.converter.events.VideoConverterParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The queries as the list screens make them, through VideoLiveModel and Repository. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {
    private VideoLiveModel model;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Without this reset the model would reuse the previous test's Repository and database,
        // along with the rows they already hold.
        TestSupport.resetStatic(Repository.class, "sInstance", null);
        TestSupport.resetStatic(VideoDatabase.class, "sInstance", null);
        model = new VideoLiveModel(app);
    }

    @Test
    public void insertUpdateDeleteAndQueries() {
        model.insert(row("a", 1000, 0));
        model.insertAll(List.of(row("b", 2000, 1), row("c", 3000, 2), row("d", 4000, -1), row("e", 5000, 0)));
        // 4 is the size of the insertAll batch, so this waits until that batch is reported before
        // any query runs.
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(4).equals(model.getInsertResult().getValue()), 5000));

        // The created times run from 1000 for a to 5000 for e, so e comes first.
        assertEquals(List.of("e", "d", "c", "b", "a"), query(model::getAllVideoData));
        assertEquals(List.of("e", "b", "a"), query(model::getActiveVideoData));

        VideoConverterParams params = new VideoConverterParams.VideoParamsBuilder("/in.mp4", "/out")
                .session("a").build();
        // Session "a" selects row a; moving it to state 2 takes it out of the active list checked
        // below.
        model.mRepo.update(params, 2);
        assertTrue(TestSupport.waitFor(() -> model.getUpdateData().getValue() != null, 5000));
        Pair<VideoConverterParams, Integer> update = model.getUpdateData().getValue();
        assertSame(params, update.first);
        assertEquals(2, (int) update.second);
        assertEquals(List.of("e", "b"), query(model::getActiveVideoData));

        model.delete("b");
        assertEquals(List.of("e", "d", "c", "a"), query(model::getAllVideoData));
    }

    /**
     * Only the id, created time and state are set; every other column keeps its default.
     */
    private static VideoConverterDbParams row(String conversionId, long created, int state) {
        VideoConverterDbParams row = new VideoConverterDbParams();
        row.mConversionId = conversionId;
        row.createdTime = created;
        row.mState = state;
        return row;
    }

    /** Runs a query and returns the conversion ids of the list it publishes. */
    private List<String> query(Runnable query) {
        // Every query publishes to the same LiveData, so the wait watches for a new list object by
        // reference rather than by content. A query that republished the same object would time
        // out and fail.
        List<VideoConverterDbParams> before = model.getVideoDataResult().getValue();
        query.run();
        assertTrue(TestSupport.waitFor(() -> model.getVideoDataResult().getValue() != before, 5000));
        List<String> ids = new ArrayList<>();
        for (VideoConverterDbParams row : model.getVideoDataResult().getValue()) {
            ids.add(row.mConversionId);
        }
        return ids;
    }
}
