/*
 * Drives the main screen through Robolectric. Each test launches the screen as a launcher would,
 * then types in the search box, presses the action button, picks drawer items or taps a row's
 * star, and reads back the rows that the list adapter builds. LoadFavActivityTest shares the
 * static helpers launch, pick, songs and text. The assertions rely on the songs of the bundled
 * catalogue, with two favourites at the start of each test.
 */
package com.garrabex.canary;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CanaryMainActivityTest {

    private CanaryMainActivity activity;

    /** Starts the app as a phone's launcher does, in touch mode. */
    static CanaryMainActivity launch() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The class comes from the package's launcher intent, so the cast fails if the manifest
        // stops launching CanaryMainActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garrabex.canary");
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (CanaryMainActivity) Robolectric.buildActivity(main, intent).setup().get();
    }

    static void pick(Activity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /** The song column of every row that the list shows. */
    static List<String> songs(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<String> songs = new ArrayList<>();
        // Stops at once while no adapter is set, so a screen with nothing searched gives an empty
        // list; each row is built fresh, with no view to reuse.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            songs.add(text(row(list, i, null), R.id.tv_song));
        return songs;
    }

    static View row(ListView list, int position, View old) {
        // Passing an old view lets a test check that the adapter resets every field of a recycled
        // row.
        return list.getAdapter().getView(position, old, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        activity = launch();
    }

    private List<String> search(String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        activity.findViewById(R.id.fab).performClick();
        // Runs the work that the search posts to the main looper, so the list and the snackbar are
        // in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return songs(activity);
    }

    private ListView list() {
        return activity.findViewById(R.id.listView);
    }

    private int star(View row) {
        // Gives the R.drawable id that the star's image was loaded from, so a test can tell
        // star_enabled from star_disabled.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the drawer's slide to its end: Robolectric draws no frames, which would scroll it. */
    private static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsSearchScreenAndDrawerOpensAndClosesOnBack() {
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertTrue(activity.findViewById(R.id.editText).isShown());
        assertTrue(activity.findViewById(R.id.fab).isShown());
        assertNull(list().getAdapter());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ArrayList<View> toggle = new ArrayList<>();
        // The drawer toggle is found by its content description, the navigation_drawer_open
        // string.
        activity.findViewById(R.id.toolbar).findViewsWithText(toggle,
                activity.getString(R.string.navigation_drawer_open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Back with the drawer open only closes it; the activity must not finish.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void searchAllMatchesArtistOrSongInAnyCaseOrTheWholeNumber() {
        // "лет" matches in any case in the artist or song column; "505" matches one song by its
        // title and another by its whole number.
        assertEquals(Arrays.asList("ТАНЦЫ ДО УТРА", "ПЕРВЫЙ СНЕГ", "ЛЕТНИЙ ДОЖДЬ"), search("лет"));
        assertEquals("3 found", text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertEquals(Arrays.asList("505 ШАГОВ ДО МОРЯ", "ТАНЦЫ ДО УТРА"), search("505"));
    }

    @Test
    public void searchTypesFromTheDrawerMatchOnlyTheirColumn() {
        pick(activity, R.id.search_group_artist);
        assertEquals(Arrays.asList("CITY OF PAPER LIGHTS", "SLOW RIVER WALTZ"), search("Marlow"));
        assertEquals(0, search("505").size());
        pick(activity, R.id.search_group_song);
        assertEquals(Arrays.asList("505 ШАГОВ ДО МОРЯ"), search("505"));
        pick(activity, R.id.search_group_number);
        assertEquals(Arrays.asList("ТАНЦЫ ДО УТРА"), search("505"));
        // Number search needs the whole number: "50" finds nothing although 505 exists.
        assertEquals(0, search("50").size());
    }

    @Test
    public void favoritesFillAtOnceAndHideTheSearchUntilAnotherTypeIsPicked() {
        // Favourites load as soon as the item is picked, with no search, and the search box and
        // button are hidden.
        pick(activity, R.id.nav_favorites);
        assertEquals(Arrays.asList("ОГНИ НАД РЕКОЙ", "ТАНЦЫ ДО УТРА"), songs(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.editText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());

        pick(activity, R.id.search_group_song);
        // Picking a search type clears the favourites list and shows the search controls again.
        assertNull(list().getAdapter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void starTapTogglesTheFavouriteInTheDatabase() {
        // The first match starts unstarred; tapping its star marks it in the database, which the
        // favourites list then shows.
        search("зимний");
        View row = row(list(), 0, null);
        assertEquals(R.drawable.star_disabled, star(row));
        row.findViewById(R.id.iv_icon).performClick();
        assertEquals(R.drawable.star_enabled, star(row));

        pick(activity, R.id.nav_favorites);
        assertEquals(Arrays.asList("ЗИМНИЙ ВОКЗАЛ", "ОГНИ НАД РЕКОЙ", "ТАНЦЫ ДО УТРА"), songs(activity));
        row = row(list(), 0, null);
        // Tapping the star again removes the song; picking the item again re-reads the list
        // without it.
        row.findViewById(R.id.iv_icon).performClick();
        assertEquals(R.drawable.star_disabled, star(row));
        pick(activity, R.id.nav_favorites);
        assertEquals(Arrays.asList("ОГНИ НАД РЕКОЙ", "ТАНЦЫ ДО УТРА"), songs(activity));
    }

    @Test
    public void rowShowsNumberSongArtistLowerCaseCommentProAndStar() {
        // Song 104 has the artist MARLOW QUINN, the comment upbeat pop and a PRO mark, and is not
        // a favourite.
        search("paper");
        View row = row(list(), 0, null);
        assertEquals("104", text(row, R.id.tv_number));
        assertEquals("CITY OF PAPER LIGHTS", text(row, R.id.tv_song));
        assertEquals("MARLOW QUINN", text(row, R.id.tv_artist));
        assertEquals("upbeat pop", text(row, R.id.tv_comment));
        assertEquals("PRO", text(row, R.id.tv_pro));
        assertEquals(R.drawable.star_disabled, star(row));
    }

    @Test
    public void reusedRowDropsTheProMarkForASongWithoutPro() {
        search("marlow");
        View row = row(list(), 0, null);
        assertEquals("PRO", text(row, R.id.tv_pro));
        // Row 1 is built into row 0's view, which showed PRO, so the adapter must clear the mark
        // for a song without it.
        assertEquals("", text(row(list(), 1, row), R.id.tv_pro));
    }
}
