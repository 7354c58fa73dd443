/*
 * Checks the whole favourites import. The main menu item starts LoadFavActivity, a file of numbers
 * marks the matching songs, and the main screen's favourites list then shows them, while an
 * unreadable path only reports the failure.
 */
package com.garrabex.canary;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import static com.garrabex.canary.CanaryMainActivityTest.launch;
import static com.garrabex.canary.CanaryMainActivityTest.pick;
import static com.garrabex.canary.CanaryMainActivityTest.songs;
import static com.garrabex.canary.CanaryMainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadFavActivityTest {

    /**
     * Builds and drives the activity through its whole life, so onDestroy runs and releases its
     * worker before the result text is returned.
     */
    private static String load(ActivityController<LoadFavActivity> controller, String path) {
        LoadFavActivity activity = controller.setup().get();
        ((EditText) activity.findViewById(R.id.et_path)).setText(path);
        activity.findViewById(R.id.bt_load).performClick();
        String result = text(activity.getWindow().getDecorView(), R.id.tv_result);
        controller.pause().stop().destroy();
        return result;
    }

    @Test
    public void menuItemLoadsFavouritesFromAFileOfNumbers() throws Exception {
        CanaryMainActivity main = launch();
        // Robolectric only records the start; the recorded intent is reused to build the activity
        // under test.
        shadowOf(main).clickMenuItem(R.id.action_load_from_file);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadFavActivity.class.getName(), next.getComponent().getClassName());

        File file = File.createTempFile("favourites", ".txt");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            // The blank line is skipped and 999 matches no song, so only 101 and 109 count, giving
            // 2.
            writer.write("101\n\n109\n999\n");
        }
        assertEquals("2 songs marked as favourites",
                load(Robolectric.buildActivity(LoadFavActivity.class, next), file.getPath()));

        // Picking favourites on the main activity, launched before the load, now lists the two new
        // songs along with the two bundled ones.
        pick(main, R.id.nav_favorites);
        assertEquals(Arrays.asList("ЗИМНИЙ ВОКЗАЛ", "ОГНИ НАД РЕКОЙ", "ТАНЦЫ ДО УТРА", "ДОРОГА ДОМОЙ"), songs(main));
    }

    @Test
    public void unreadablePathIsReportedAndMarksNothing() throws Exception {
        CanaryMainActivity main = launch();
        assertEquals("Cannot read /no/such/file", load(Robolectric.buildActivity(LoadFavActivity.class), "/no/such/file"));
        pick(main, R.id.nav_favorites);
        assertEquals(2, songs(main).size());
    }
}
