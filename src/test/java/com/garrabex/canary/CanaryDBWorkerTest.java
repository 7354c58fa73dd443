/*
 * Checks against the bundled catalogue that a favourite change made through one worker is seen by
 * a fresh worker, and that search types map from 1-based numbers with an ARTIST fallback.
 */
package com.garrabex.canary;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garrabex.canary.CanaryDBWorker.SearchTypeEnum.ARTIST;
import static com.garrabex.canary.CanaryDBWorker.SearchTypeEnum.ID;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CanaryDBWorkerTest {

    /**
     * Reads the favourite flag of the first row that an ID search for the given value returns.
     */
    private static int favorite(CanaryDBWorker worker, String id) {
        Cursor cursor = worker.find(ID, id);
        cursor.moveToFirst();
        int favorite = cursor.getInt(cursor.getColumnIndex(CanaryDBWorker.COLUMN_IS_FAVORITE));
        cursor.close();
        return favorite;
    }

    @Test
    public void favouritesSurviveARestartAndAreCounted() {
        CanaryDBWorker worker = new CanaryDBWorker(RuntimeEnvironment.getApplication());
        // The catalogue starts with two favourites; changeFav on song 1 reports one changed row
        // and raises the count to three after the restart.
        assertEquals(2, worker.getCount("isFavorite = 1"));
        assertEquals(1, worker.changeFav("1"));
        worker.destroy();

        worker = new CanaryDBWorker(RuntimeEnvironment.getApplication());
        assertEquals(1, favorite(worker, "1"));
        assertEquals(3, worker.getCount("isFavorite = 1"));
        worker.destroy();
    }

    @Test
    public void searchTypeNumbersMapInDeclarationOrderAndFallBackToArtist() {
        for (CanaryDBWorker.SearchTypeEnum type : CanaryDBWorker.SearchTypeEnum.values())
            assertEquals(type, ARTIST.getSearchTypeEnum(type.ordinal() + 1));
        assertEquals(ARTIST, ID.getSearchTypeEnum(0));
        assertEquals(ARTIST, ID.getSearchTypeEnum(7));
    }
}
