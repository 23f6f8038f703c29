/*
 * Covers MainActivity's Back handling and ads against the replacement service. Back first closes
 * an open drawer, asks before leaving from the home page, and pops to the previous page elsewhere;
 * three such pops log one interstitial request. Further tests check the banner chosen by the
 * advert status, the screen views sent to the tracker, and that recreating the activity keeps one
 * page while requesting a new banner.
 */
package com.obrelia.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.obrelia.droid.category.FragmentCategoryPage;
import com.obrelia.droid.homepage.FragmentHomePage;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

public class BackAndAdsTest extends AppTestCase {

    /**
     * Back on the home page opens the exit dialog; checking its message makes sure the latest
     * dialog is that one.
     */
    static AlertDialog backOnHome(MainActivity activity) {
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Дали сакате да излезете од апликацијата?",
                shadowOf(exit).getMessage().toString());
        return exit;
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeLeavingHome() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        View menu = activity.findViewById(R.id.elvMenu);
        activity.findViewById(R.id.ivMenu).performClick();
        // The drawer animates, so the test waits for each state change before pressing Back again.
        MenuTest.idleUntilDrawer(drawer, menu, true);
        activity.onBackPressed();
        MenuTest.idleUntilDrawer(drawer, menu, false);

        // The negative button keeps the app open; each backOnHome call opens a fresh dialog, so
        // the second Back gets its own.
        backOnHome(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the button's click handling run before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        backOnHome(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPopsEachPageAndEveryThirdBackRequestsTheInterstitial() throws Exception {
        MainActivity activity = launch();
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvMenu);
        // Each pass opens the menu group at position back (1, 2, then 3) and returns home; no
        // interstitial may be logged before the third Back.
        for (int back = 1; back <= 3; back++) {
            assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
            // Clicks the group row at position back; the view argument is null and the id is 0.
            menu.performItemClick(null, back, 0);
            assertTrue(page(activity) instanceof FragmentCategoryPage);
            activity.onBackPressed();
            assertTrue(page(activity) instanceof FragmentHomePage);
        }
        // Exactly one request after three Backs.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void advertStatusTwoShowsTheFacebookBannerWhichTheHoroscopeGridHides()
            throws Exception {
        // The class server runs with advert status 1; restarting it with 2 switches the app to the
        // Facebook banner for this test only.
        stopServer();
        startServer("2");
        try {
            final MainActivity activity = launch();
            final LinearLayout container = (LinearLayout) activity.findViewById(R.id.fadView);
            idleUntil("the Facebook banner", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The banner is added to fadView asynchronously after the advert answer, so
                    // one child means it has arrived.
                    return container.getChildCount() == 1;
                }
            });
            View banner = container.getChildAt(0);
            assertEquals(com.facebook.ads.AdView.class, banner.getClass());
            // With status 2 the other ad view stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

            activity.findViewById(R.id.ivHoroscope).performClick();
            page(activity);
            // Opening the horoscope grid hides the banner, and Back to home shows it again.
            assertEquals(View.GONE, banner.getVisibility());
            activity.onBackPressed();
            page(activity);
            assertEquals(View.VISIBLE, banner.getVisibility());
        } finally {
            // Restores the default server for the rest of the class even when an assertion fails.
            stopServer();
            startServer();
        }
    }

    @Test
    public void eachPageSendsItsScreenViewToTheAppTracker() throws Exception {
        MainActivity activity = launch();
        ((ExpandableListView) activity.findViewById(R.id.elvMenu)).performItemClick(null, 1, 0);
        page(activity);
        // Each tracker log message holds the tracking id, the hit type and the screen name; the
        // home page's view is logged first and the category's second.
        assertEquals("YOUR_TRACKING_ID screenview: Home Page Main Activity",
                ShadowLog.getLogsForTag("Tracker").get(0).msg);
        assertEquals("YOUR_TRACKING_ID screenview: Category: Македонија",
                ShadowLog.getLogsForTag("Tracker").get(1).msg);
    }

    /**
     * Holds only when exactly count banner requests have been logged, so a count that goes past it
     * keeps the wait running until the timeout.
     */
    static Callable<Boolean> bannerRequests(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("AdView").size() == count;
            }
        };
    }

    @Test
    public void aRotatedScreenKeepsOnePageAndRequestsItsOwnBanner() throws Exception {
        // Built directly rather than through launch, so the controller can recreate the activity.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                splash(new Intent())).setup();
        idleUntil("the banner", bannerRequests(1));
        // recreate destroys and rebuilds the activity, as a rotation does; the new instance must
        // make its own banner request, which brings the count to 2.
        screen.recreate();
        idleUntil("the rotated screen's banner", bannerRequests(2));
        page(screen.get());
        // A single child means the new activity did not add a second copy of the restored page.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.mainContainer))
                .getChildCount());
    }
}
