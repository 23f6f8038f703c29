/*
 * Robolectric tests for the drawer menu, an ExpandableListView of groups. Group 0 opens the home
 * page, the other groups open their category, group 1's children open subcategories, and group 7
 * opens the forum in a WebView. Groups open their page through a row click or a click on the
 * title, and a group expands through its arrow. The drawer slides open and closed over several
 * animation steps, so the tests poll it with idleUntilDrawer.
 */
package com.obrelia.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrelia.droid.category.FragmentCategoryPage;
import com.obrelia.droid.category.FragmentSubCategoryPage;
import com.obrelia.droid.forum.FragmentForumPage;
import com.obrelia.droid.homepage.FragmentHomePage;

import java.util.concurrent.Callable;

import org.junit.Test;

public class MenuTest extends AppTestCase {

    /**
     * computeScroll advances the drawer's slide on each poll, so isDrawerOpen can reach the wanted
     * state while the test waits.
     */
    static void idleUntilDrawer(final DrawerLayout drawer, final View view, final boolean open)
            throws Exception {
        idleUntil("the drawer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                drawer.computeScroll();
                return drawer.isDrawerOpen(view) == open;
            }
        });
    }

    /**
     * Builds a fresh group row from the adapter; clicks on its views reach whatever listeners the
     * adapter attaches to them.
     */
    static View groupRow(MainActivity activity, int group) {
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvMenu);
        return menu.getExpandableListAdapter().getGroupView(group, false, null, menu);
    }

    @Test
    public void menuIconOpensTheDrawerWhereTheArrowExpandsAGroupAndAChildOpensItsPage()
            throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvMenu);
        activity.findViewById(R.id.ivMenu).performClick();
        idleUntilDrawer(drawer, menu, true);

        View row = groupRow(activity, 1);
        assertEquals("Македонија",
                ((TextView) row.findViewById(R.id.tvCategoryTitle)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.cat_makedonija),
                ((ColorDrawable) row.findViewById(R.id.llLeftColor).getBackground()).getColor());
        row.findViewById(R.id.ivRightArrow).performClick();
        assertTrue(menu.isGroupExpanded(1));

        // Only group 1 is expanded, so the rows are group 0 at 0, group 1 at 1 and its first child
        // at 2. That flat position is what performItemClick needs.
        int child = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        menu.performItemClick(null, child, 0);
        FragmentSubCategoryPage page = (FragmentSubCategoryPage) page(activity);
        assertEquals("101", page.getArguments().getString("id"));
        // Choosing a child also closes the drawer, so the wait here expects false.
        idleUntilDrawer(drawer, menu, false);
    }

    @Test
    public void groupZeroOpensHomeAndOtherGroupsTheirCategoryByRowOrTitle() throws Exception {
        MainActivity activity = launch();
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvMenu);
        // Group 0 has no children, so its arrow is GONE and takes no space.
        assertEquals(View.GONE, groupRow(activity, 0).findViewById(R.id.ivRightArrow)
                .getVisibility());

        // No group is expanded, so flat position 3 is group 3, the "ekonomija" category.
        menu.performItemClick(null, 3, 0);
        FragmentCategoryPage category = (FragmentCategoryPage) page(activity);
        assertEquals("ekonomija", category.getArguments().getString("alias"));

        // Clicking the title of group 2 opens its category just as a row click does.
        groupRow(activity, 2).findViewById(R.id.tvCategoryTitle).performClick();
        category = (FragmentCategoryPage) page(activity);
        assertEquals("svet", category.getArguments().getString("alias"));

        menu.performItemClick(null, 0, 0);
        assertTrue(page(activity) instanceof FragmentHomePage);
    }

    @Test
    public void groupSevenOpensTheForumInAWebView() throws Exception {
        MainActivity activity = launch();
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvMenu);
        menu.performItemClick(null, 7, 0);
        FragmentForumPage forum = (FragmentForumPage) page(activity);
        // The forum page's root holds the WebView as its first child; the shadow records the last
        // URL it was asked to load.
        assertEquals("http://portal.example/forum/",
                shadowOf((WebView) ((ViewGroup) forum.getView()).getChildAt(0)).getLastLoadedUrl());
    }
}
