/*
 * Robolectric tests for the horoscope pages. A sign can be opened from the sign grid, from the
 * drawer's sign list or from a sign button. The sign page is a ViewPager with daily, weekly,
 * monthly and yearly tabs, each filled from the server's answer. The tests wait until all four
 * tabs show text, then check the headings built from the answer's dates and the star ratings.
 * Tests that stop the server or swap in a fixed answer restart the default server in finally.
 */
package com.obrelia.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RatingBar;

import com.astuetz.PagerSlidingTabStrip;
import com.obrelia.droid.horoscope.FragmentHoroscopePage;
import com.obrelia.droid.horoscope.FragmentItemHoroscopePage;
import com.obrelia.droid.horoscope.TestFragment;
import com.sun.net.httpserver.HttpServer;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;

public class HoroscopeTest extends AppTestCase {

    /**
     * The view is checked for null first because a tab's view may not be in the layout yet when
     * polling begins. A view whose text is empty counts as not loaded.
     */
    static void idleUntilText(final MainActivity activity, final int id) throws Exception {
        idleUntil("the horoscope", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id) != null
                        && HomePageTest.text(activity, id).length() > 0;
            }
        });
    }

    /**
     * page is called first, then the wait holds until each of the four period views has text, so
     * reading any tab afterwards sees loaded content.
     */
    static void idleUntilTabs(MainActivity activity) throws Exception {
        page(activity);
        idleUntilText(activity, R.id.tvDailyText);
        idleUntilText(activity, R.id.tvWeeklyDate);
        idleUntilText(activity, R.id.tvMonthlyDate);
        idleUntilText(activity, R.id.tvYearlyDate);
    }

    @Test
    public void iconOpensTheGridAndASignOpensItsFourPeriodTabs() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.ivHoroscope).performClick();
        assertTrue(page(activity) instanceof FragmentHoroscopePage);
        activity.findViewById(R.id.ivLav).performClick();
        FragmentItemHoroscopePage sign = (FragmentItemHoroscopePage) page(activity);
        assertEquals("lav", sign.getArguments().getString("horoscope_sign"));
        // Two entries: the grid page and the sign page, each added by a click.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        idleUntilTabs(activity);

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Неделен", pager.getAdapter().getPageTitle(1));
        // Compares the exact class, so a subclass of PagerSlidingTabStrip would fail this check.
        assertEquals(PagerSlidingTabStrip.class, activity.findViewById(R.id.tabs).getClass());
        // The expected year is read from the device clock when the test runs, and the daily and
        // yearly headings are expected to end with it.
        String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
        assertTrue(HomePageTest.text(activity, R.id.tvDailyDay).startsWith("Дневен хороскоп\n"));
        assertTrue(HomePageTest.text(activity, R.id.tvDailyDay).endsWith(year));
        assertEquals("Ќе бидете во центарот на вниманието.",
                HomePageTest.text(activity, R.id.tvDailyText).trim());
        // The default answer gives the love rating 5 and the health rating 4; a delta of 0 demands
        // an exact match.
        assertEquals(5f, ((RatingBar) activity.findViewById(R.id.rbLjubov)).getRating(), 0);
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.rbZdravje)).getRating(), 0);
        assertTrue(HomePageTest.text(activity, R.id.tvMonthlyDate).endsWith(" " + year));
        assertEquals("Годишен хороскоп\n" + year, HomePageTest.text(activity, R.id.tvYearlyDate));
    }

    @Test
    public void drawerRowsAndSignButtonsOpenASignThroughTestFragment() throws Exception {
        MainActivity activity = launch();
        ListView signs = (ListView) activity.findViewById(R.id.lvHoroscope);
        // The drawer lists all 12 signs. Position 11 is the last one, Риби, and position 4,
        // clicked below, opens "lav".
        assertEquals(12, signs.getAdapter().getCount());
        assertEquals("Риби", CategoryPageTest.rowTitle(signs, 11, R.id.tvMenuHoroscopeText));

        signs.performItemClick(null, 4, 0);
        assertTrue(page(activity) instanceof FragmentItemHoroscopePage);
        assertEquals("lav", page(activity).getArguments().getString("horoscope_sign"));
        idleUntilTabs(activity);

        // The bull button opens its sign through a fragment tagged "TestFragment", whose arguments
        // still carry the sign "bik".
        activity.findViewById(R.id.imgBik).performClick();
        page(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TestFragment")
                instanceof TestFragment);
        assertEquals("bik", page(activity).getArguments().getString("horoscope_sign"));
    }

    /**
     * Returns straight after the drawer click, without calling page or waiting for the tabs.
     * Callers can then stop or replace the server before the first page(activity) call.
     */
    static MainActivity openLavFromTheDrawer() throws Exception {
        MainActivity activity = launch();
        ((ListView) activity.findViewById(R.id.lvHoroscope)).performItemClick(null, 4, 0);
        return activity;
    }

    @Test
    public void signTheServerCannotAnswerShowsTheToast() throws Exception {
        MainActivity activity = openLavFromTheDrawer();
        // With the server stopped after the click, the sign page's request fails and shows the
        // no-connection toast.
        stopServer();
        try {
            page(activity);
            assertTheNoConnectionToast();
        } finally {
            startServer();
        }
    }

    @Test
    public void tabsNameWeekdayAndMonthsFromTheAnswersDates() throws Exception {
        MainActivity activity = openLavFromTheDrawer();
        // A fixed answer with known dates. 2024-03-03 falls on a Sunday, the week runs from
        // 2024-02-26 to 2024-03-03, and month 1 of 2024 is January.
        HttpServer fixed = serveFixed(200, "{\"daily\":{\"text\":\"d\",\"day\":\"2024-03-03\"},"
                + "\"weekly\":{\"text\":\"w\",\"love\":1,\"work\":2,\"health\":3,"
                + "\"start_date\":\"2024-02-26\",\"end_date\":\"2024-03-03\"},"
                + "\"monthly\":{\"text\":\"m\",\"month\":1,\"year\":2024},"
                + "\"yearly\":{\"text\":\"y\",\"year\":\"2024\"}}");
        try {
            idleUntilTabs(activity);
        } finally {
            // The fixed server is stopped before the checks, which only read text the tabs already
            // show.
            fixed.stop(0);
            startServer();
        }
        // Calendar counts Sunday as day 1 and months from 0; the answer's month from 1.
        assertEquals("Дневен хороскоп\nНедела, 3 Март 2024",
                HomePageTest.text(activity, R.id.tvDailyDay));
        // A week across two months names only the end month.
        assertEquals("Неделен хороскоп\n26 до 3 Март", HomePageTest.text(activity, R.id.tvWeeklyDate));
        assertEquals("Месечен хороскоп\nЈануари 2024", HomePageTest.text(activity, R.id.tvMonthlyDate));
    }
}
