/*
 * Robolectric tests for the category and subcategory pages. Each test either picks a menu row or
 * places a category fragment directly into the main container with string arguments, then waits
 * until its list shows the server's answer. It then checks the tiles, the coloured title strip and
 * which article a click opens. open and show turn key/value pairs into the fragment's arguments,
 * and rowTitle is also used by HoroscopeTest. A test that swaps in a fixed-answer server stops it
 * and restarts the default server in a finally block, so later tests get the usual answers again.
 */
package com.obrelia.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrelia.droid.article.FragmentArticlePage;
import com.obrelia.droid.category.FragmentCategoryPage;
import com.obrelia.droid.category.FragmentSubCategoryPage;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Callable;

import org.junit.Test;

public class CategoryPageTest extends AppTestCase {

    /**
     * Launches a fresh main activity and passes it to show, for tests that need no setup before
     * the fragment is placed.
     */
    static MainActivity open(Fragment fragment, String... arguments) throws Exception {
        return show(launch(), fragment, arguments);
    }

    static MainActivity show(MainActivity activity, Fragment fragment, String... arguments) {
        Bundle bundle = new Bundle();
        // Arguments are read as alternating key and value. For example ("alias", "mala",
        // "category", "Мала") puts alias=mala and category=Мала. An odd count makes arguments[i +
        // 1] run past the end of the array and throw.
        for (int i = 0; i < arguments.length; i += 2) {
            bundle.putString(arguments[i], arguments[i + 1]);
        }
        // "pos" is always set to 1 after the pairs, so it overrides any "pos" pair the caller
        // passes.
        bundle.putInt("pos", 1);
        fragment.setArguments(bundle);
        // replace swaps out whatever page is showing, and addToBackStack keeps that page reachable
        // with back. This is why later back-stack counts include the page added here.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContainer, fragment).addToBackStack(null).commit();
        page(activity);
        return activity;
    }

    /**
     * Uses >= so a list that already holds more rows than asked still counts as ready. The wait
     * goes through the adapter's count, not the rows drawn on screen.
     */
    static void idleUntilRows(final ListView list, final int rows) throws Exception {
        idleUntil("the rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() >= rows;
            }
        });
    }

    /**
     * Passing null as the recycled view makes the adapter inflate a new row for that position, so
     * a row scrolled off screen can still be read. id must name a TextView inside that row, or the
     * cast or getText fails.
     */
    static String rowTitle(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Row 1 of the drawer menu is the Македонија group, so clicking it opens that category's page
     * rather than the home page.
     */
    @Test
    public void categoryShowsFourHeaderTilesThenEveryLaterArticleTwoToARow() throws Exception {
        MainActivity activity = launch();
        ((ExpandableListView) activity.findViewById(R.id.elvMenu)).performItemClick(null, 1, 0);
        page(activity);
        // The category list is only read once it is VISIBLE, which is the condition the wait below
        // polls for before the adapter count is checked.
        final ListView list = (ListView) activity.findViewById(R.id.lvCategory);
        idleUntil("the category", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        // The header, then answer items 4 to 9 of the ten in two columns.
        assertEquals(1 + 3, list.getAdapter().getCount());
        // Both the strip's text and its background come from the chosen category; getColor on the
        // resource lets the test compare plain colour ints.
        TextView strip = (TextView) activity.findViewById(R.id.tvCategory);
        assertEquals("Македонија", strip.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.cat_makedonija),
                ((ColorDrawable) strip.getBackground()).getColor());
        // Row 0 is the header, so its title sits in the slide tile. Row 1 is the first two-column
        // row, which holds a left and a right front-page tile.
        assertEquals("Нов автобуски превозник", rowTitle(list, 0, R.id.tvSlidesLeftTitle));
        assertEquals("Волонтери го исчистија кејот", rowTitle(list, 1, R.id.tvFrontPageLeftTitle));
        assertEquals("Локалните избори во октомври", rowTitle(list, 1, R.id.tvFrontPageRightTitle));

        // The click replaces the category with an article page; page returns that new fragment,
        // whose "id" argument names the clicked article.
        activity.findViewById(R.id.rlSlidesLeftArticle).performClick();
        assertEquals("10034", page(activity).getArguments().getString("id"));
    }

    /**
     * An alias the server has no answer for ends in the same toast as a lost connection, and the
     * activity starts finishing.
     */
    @Test
    public void unknownCategoryShowsTheToastAndFinishes() throws Exception {
        MainActivity activity = open(new FragmentCategoryPage(), "alias", "nema",
                "category", "Нема");
        assertTheNoConnectionToast();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCategoryOfTwoArticlesShowsTwoTilesAndHidesTheOthers() throws Exception {
        MainActivity activity = launch();
        // This server answers every request with the same two-article JSON, so the category asked
        // for below gets exactly two articles.
        HttpServer twoArticles = serveFixed(200, "[{\"id\": \"10001\", \"title\": \"Prva\", "
                + "\"image_name\": \"http://x.example/1.png\"}, {\"id\": \"10002\", \"title\": \"Vtora\", "
                + "\"image_name\": \"http://x.example/2.png\"}]");
        try {
            show(activity, new FragmentCategoryPage(), "alias", "mala", "category", "Мала");
            final ListView list = (ListView) activity.findViewById(R.id.lvCategory);
            idleUntil("the category", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getVisibility() == View.VISIBLE;
                }
            });
            // Two articles fill only part of the header, so the adapter has the header row and no
            // two-column rows.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("Vtora", rowTitle(list, 0, R.id.tvSlidesTopTitle));
            View header = list.getAdapter().getView(0, null, list);
            // The second article lands in the right-top tile. The right-bottom and rlDole tiles
            // are INVISIBLE rather than GONE, so they keep their place in the header layout.
            assertEquals(View.VISIBLE, header.findViewById(R.id.rlSlidesRightTopArticle).getVisibility());
            assertEquals(View.INVISIBLE,
                    header.findViewById(R.id.rlSlidesRightBottomArticle).getVisibility());
            assertEquals(View.INVISIBLE, header.findViewById(R.id.rlDole).getVisibility());
        } finally {
            // Stops the fixed server before startServer, so the default server can take over for
            // the next test.
            twoArticles.stop(0);
            startServer();
        }
    }

    /**
     * Subcategory 101 is Политика, the first child of the Македонија group in the drawer.
     */
    @Test
    public void subcategoryListsItsArticlesUnderItsTitleAndOpensOne() throws Exception {
        MainActivity activity = open(new FragmentSubCategoryPage(), "id", "101",
                "sub_category", "Политика");
        ListView list = (ListView) activity.findViewById(R.id.lvCategory);
        idleUntilRows(list, 3);
        // All three rows are two-column rows. The last row's right tile is hidden below, so the
        // answer holds an odd count of articles: five.
        assertEquals(3, list.getAdapter().getCount());
        TextView strip = (TextView) activity.findViewById(R.id.tvCategory);
        assertEquals("Политика", strip.getText().toString());
        // The subcategory's strip takes the colour of its parent Македонија category, not a colour
        // of its own.
        assertEquals(activity.getResources().getColor(R.color.cat_makedonija),
                ((ColorDrawable) strip.getBackground()).getColor());
        View lastRow = list.getAdapter().getView(2, null, list);
        assertEquals(View.INVISIBLE,
                lastRow.findViewById(R.id.rlFrontPageRightArticle).getVisibility());

        View firstRow = list.getAdapter().getView(0, null, list);
        firstRow.findViewById(R.id.rlFrontPageRightArticle).performClick();
        FragmentArticlePage article = (FragmentArticlePage) page(activity);
        assertEquals("10025", article.getArguments().getString("id"));
        // Two entries: the subcategory page added by show, and the article page added when the
        // tile was clicked.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
