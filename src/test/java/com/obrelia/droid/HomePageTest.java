/*
 * Robolectric tests for the home page. It shows a header of slide tiles above a two-column list,
 * and scrolling near the end of that list asks the server for the next page.
 * GetHomePageTask.getHomePageList() is a static list that each loaded page extends, and the tests
 * read it to see which items arrived and in what order. The EndlessScrollListener is also driven
 * by hand, to count how many page requests a series of scroll positions starts.
 */
package com.obrelia.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.obrelia.droid.homepage.FragmentHomePage;
import com.obrelia.droid.homepage.GetHomePageTask;
import com.obrelia.droid.horoscope.FragmentHoroscopePage;
import com.obrelia.droid.horoscope.FragmentItemHoroscopePage;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class HomePageTest extends AppTestCase {

    /**
     * Reads a TextView's text by id from the activity's current layout. HoroscopeTest also uses
     * this helper.
     */
    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homePageShowsSlidesAndGridAndScrollingLoadsTheNextPage() throws Exception {
        MainActivity activity = launch();
        assertEquals("Отворен музеј на античкиот град", text(activity, R.id.tvSlidesLeftTitle));
        assertEquals("Титула за кошаркарките", text(activity, R.id.tvSlidesTopTitle));
        assertEquals("Платите пораснаа за пет отсто", text(activity, R.id.tvSlidesBottomTitle));
        assertEquals("Неделен хороскоп за сите знаци", text(activity, R.id.tvDole));
        final ListView list = (ListView) activity.findViewById(R.id.lvHomePage);
        // The header, then the 15 front-page articles two to a row.
        assertEquals(1 + 7, list.getCount());

        // Selecting the last row brings the end of the list into view, which makes the list ask
        // for the next page. The wait then holds until the row count grows past the first page's
        // 8.
        list.setSelection(list.getCount() - 1);
        idleUntil("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 8;
            }
        });
        assertEquals(1 + 15, list.getCount());
        // Item 19 is the 16th front-page article: the page asked for starts at 15.
        assertEquals("10031", GetHomePageTask.getHomePageList().get(19).getId());
    }

    @Test
    public void scrollListenerAsksForEachNextPageOnceNearTheEnd() throws Exception {
        MainActivity activity = launch();
        FragmentHomePage home = (FragmentHomePage) page(activity);
        // The inner class is built on the shown fragment so onScroll can be fed chosen numbers:
        // first visible item, visible count and total. Its view argument is null.
        FragmentHomePage.EndlessScrollListener listener = home.new EndlessScrollListener();

        // Of the four calls that follow, exactly two start a request, which the log count checks
        // at the end. The static list grows from 34 to 49 items, so each request adds one page of
        // 15.
        listener.onScroll(null, 0, 2, 8);
        listener.onScroll(null, 4, 2, 8);
        listener.onScroll(null, 5, 2, 8);
        idleUntil("page 1", listSize(34));
        // A total of 16 marks a longer list than the earlier calls' 8, so a position near its end
        // asks for the following page.
        listener.onScroll(null, 12, 2, 16);
        idleUntil("page 2", listSize(49));
        // Index 34 is the first item of the second requested page, right after the 34 items
        // reached by page 1.
        assertEquals("10016", GetHomePageTask.getHomePageList().get(34).getId());
        // ShadowLog keeps every log call made during the test, so this counts the entries logged
        // under the "start: " tag.
        assertEquals(2, ShadowLog.getLogsForTag("start: ").size());
    }

    /**
     * Builds a polling condition on the static list, using >= so the wait also ends if more than
     * one page has arrived.
     */
    static Callable<Boolean> listSize(final int size) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GetHomePageTask.getHomePageList().size() >= size;
            }
        };
    }

    @Test
    public void horoscopeTileOpensTheGridAndTheSignOnTheTilesTab() throws Exception {
        MainActivity activity = launch();
        // rlDole is the header tile whose text is the weekly horoscope title; clicking it opens
        // the sign grid.
        activity.findViewById(R.id.rlDole).performClick();
        assertTrue(page(activity) instanceof FragmentHoroscopePage);

        activity.findViewById(R.id.ivLav).performClick();
        assertTrue(page(activity) instanceof FragmentItemHoroscopePage);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The sign opened from the grid starts on pager index 1, the tab that HoroscopeTest checks
        // is titled "Неделен".
        assertEquals(1, pager.getCurrentItem());
    }
}
