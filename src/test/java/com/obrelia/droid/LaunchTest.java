/*
 * Robolectric tests for starting the app. The splash screen loads the menu and front page and then
 * opens the main activity; a failed load shows a toast and leaves the user on the splash screen. A
 * main activity started on its own sends the user back to the splash screen. Shared links arrive
 * as an "al_applink_data" bundle whose "target_url" the splash screen reads. An article id or
 * horoscope sign taken from that URL is kept in the "myPreferences" SharedPreferences, and the
 * main activity then opens the matching page.
 */
package com.obrelia.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrelia.droid.article.FragmentArticlePage;
import com.obrelia.droid.homepage.FragmentHomePage;
import com.obrelia.droid.homepage.GetHomePageTask;
import com.obrelia.droid.homepage.ItemHomePage;
import com.obrelia.droid.horoscope.FragmentItemHoroscopePage;
import com.obrelia.droid.menu.GetMenuTask;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestCase {
    @Test
    public void launchLoadsMenuAndFrontPageIntoHomePage() throws Exception {
        MainActivity activity = launch();

        assertTrue(page(activity) instanceof FragmentHomePage);
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvMenu);
        // Nine groups in the drawer menu; group 7 is the forum, which MenuTest opens in a WebView.
        assertEquals(9, menu.getExpandableListAdapter().getGroupCount());
        // The forum's "subcategory" is an empty string in the answer: it has no children.
        assertEquals(0, menu.getExpandableListAdapter().getChildrenCount(7));
        TextView firstTile = (TextView) activity.findViewById(R.id.tvSlidesLeftTitle);
        assertEquals("Отворен музеј на античкиот град", firstTile.getText().toString());
    }

    @Test
    public void serverDownShowsToastAndStaysOnSplash() throws Exception {
        // With nothing listening, the splash screen's requests fail; startServer in finally
        // restores the default server even when the check fails.
        stopServer();
        try {
            assertLaunchFails();
        } finally {
            startServer();
        }
    }

    @Test
    public void serverErrorShowsToastAndStaysOnSplash() throws Exception {
        // A 500 status with an empty body must fail the same way as an unreachable server.
        HttpServer failing = serveFixed(500, "");
        try {
            assertLaunchFails();
        } finally {
            failing.stop(0);
            startServer();
        }
    }

    /**
     * Builds the splash screen directly instead of calling launch, so the test can check that no
     * next activity was started.
     */
    private void assertLaunchFails() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTheNoConnectionToast();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainActivityWithoutAFrontPageSendsTheUserBackToTheSplashScreen() {
        // Started directly rather than through launch; the activity is expected to finish and
        // start SplashScreen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(SplashScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTheAppAgainShowsMenuAndFrontPageOnce() throws Exception {
        // The second launch must not add to the static lists: the menu stays at 9 groups and the
        // front page holds exactly one "horoskop" tile.
        launch().finish();
        MainActivity again = launch();

        ExpandableListView menu = (ExpandableListView) again.findViewById(R.id.elvMenu);
        assertEquals(9, menu.getExpandableListAdapter().getGroupCount());
        int horoscopeTiles = 0;
        for (ItemHomePage item : GetHomePageTask.getHomePageList()) {
            if (item.getId().equals("horoskop")) {
                horoscopeTiles++;
            }
        }
        assertEquals(1, horoscopeTiles);
    }

    /**
     * Wraps the URL the way the splash screen reads it: an ACTION_VIEW intent whose
     * "al_applink_data" bundle carries "target_url".
     */
    static Intent linkIntent(String url) {
        Bundle appLinkData = new Bundle();
        appLinkData.putString("target_url", url);
        return new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLinkData);
    }

    @Test
    public void sharedLinkOpensItsArticleOrSign() throws Exception {
        // The last path segment "10046-naslov" yields the id 10046, the digits before its hyphen.
        final MainActivity activity = launch(linkIntent("http://portal.example/vesti/10046-naslov"));
        Fragment page = page(activity);
        assertTrue(page instanceof FragmentArticlePage);
        assertEquals("10046", page.getArguments().getString("id"));
        idleUntil("the article title", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = (TextView) activity.findViewById(R.id.tvArticleTitle);
                return title.getText().toString().equals("Отворен музеј на античкиот град");
            }
        });

        // Back from a page opened by a link clears the stored link and closes the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // "horoskop-oven" names a sign instead of an id, so the sign page opens with "oven".
        MainActivity sign = launch(linkIntent("http://portal.example/horoskop-oven"));
        page = page(sign);
        assertTrue(page instanceof FragmentItemHoroscopePage);
        assertEquals("oven", page.getArguments().getString("horoscope_sign"));
    }

    @Test
    public void linkIdMayStandBeforeALaterHyphenAndNoLinkClearsBoth() throws Exception {
        // The hyphen inside "na-kratko" is not taken for the id; the id still comes from
        // "10045-titula" and is stored under "id".
        splash(linkIntent("http://portal.example/na-kratko/10045-titula"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("myPreferences", 0);
        assertEquals("10045", prefs.getString("id", ""));

        // A start without a link removes every stored value, so an old link cannot reopen a page.
        splash(new Intent());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void aLinkWithNeitherAnIdNorASignStoresNothing() throws Exception {
        // Neither URL yields an id or a sign; "za-nas" has a hyphen but no number before it.
        splash(linkIntent("http://portal.example/kontakt"));
        splash(linkIntent("http://portal.example/za-nas"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("myPreferences", 0)
                .getAll().isEmpty());
    }
}
