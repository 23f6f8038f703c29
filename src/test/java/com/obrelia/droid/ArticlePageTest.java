/*
 * Checks the article page against the replacement service. A home tile opens the article with its
 * title, text and gallery, and an unknown id ends in the no-connection toast. The gallery hides
 * the action bar, locks the drawer and hides the banner, and closing it brings all three back. The
 * expected strings and the four-image gallery are what the service returns for article 10046.
 */
package com.obrelia.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obrelia.droid.article.DFragment;
import com.obrelia.droid.article.FragmentArticlePage;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ArticlePageTest extends AppTestCase {

    /**
     * Clicks the left tile of the first slide row, then waits until the article title is
     * non-empty, which happens only after GetArticleTask has succeeded.
     */
    static MainActivity openFirstTile() throws Exception {
        final MainActivity activity = launch();
        activity.findViewById(R.id.rlSlidesLeftArticle).performClick();
        // Runs the pending replace so the article fragment exists before polling starts.
        page(activity);
        idleUntil("the article", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomePageTest.text(activity, R.id.tvArticleTitle).length() > 0;
            }
        });
        return activity;
    }

    @Test
    public void tileOpensTheArticleWithTitleTextAndGallery() throws Exception {
        MainActivity activity = openFirstTile();
        FragmentArticlePage article = (FragmentArticlePage) page(activity);
        assertEquals("10046", article.getArguments().getString("id"));
        assertEquals("Отворен музеј на античкиот град",
                HomePageTest.text(activity, R.id.tvArticleTitle));
        assertEquals("Изложени се илјада предмети.",
                HomePageTest.text(activity, R.id.tvArticleText).trim());
        // getGallery is static and resetStatics does not touch it, so this count relies on the
        // successful load having replaced the list.
        assertEquals(4, FragmentArticlePage.getGallery().size());
    }

    @Test
    public void unknownArticleShowsTheToast() throws Exception {
        MainActivity activity = launch();
        Bundle bundle = new Bundle();
        bundle.putString("id", "99999");
        // Added directly instead of through a tile, so no image_url argument is passed.
        FragmentArticlePage article = new FragmentArticlePage();
        article.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContainer, article).commit();
        page(activity);
        // The toast appears only when GetArticleTask returns false, so the service's answer for id
        // 99999 must count as a failure.
        assertTheNoConnectionToast();
    }

    @Test
    public void galleryPagesTheImagesAndCloseBringsBarDrawerAndAdsBack() throws Exception {
        final MainActivity activity = openFirstTile();
        // Waits until the banner has been requested, so that adView being GONE afterwards comes
        // from opening the gallery.
        idleUntil("the banner request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("AdView").isEmpty();
            }
        });
        activity.findViewById(R.id.ivArticleImage).performClick();
        assertTrue(page(activity) instanceof DFragment);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        View adView = activity.findViewById(R.id.adView);
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals(View.GONE, adView.getVisibility());
        // The indicator counts from 1, so page index 0 reads as image 1 of 4.
        assertEquals("Слика 1 од 4", HomePageTest.text(activity, R.id.tvIndicatorSecond));

        ((ViewPager) activity.findViewById(R.id.pagerSecond)).setCurrentItem(2);
        // Page index 2 reads as image 3 of 4.
        assertEquals("Слика 3 од 4", HomePageTest.text(activity, R.id.tvIndicatorSecond));

        // Closing returns to the article page beneath it on the back stack.
        activity.findViewById(R.id.imgClose).performClick();
        assertTrue(page(activity) instanceof FragmentArticlePage);
        // The action bar comes back asynchronously, so the test waits for it before checking the
        // drawer and the banner.
        idleUntil("the action bar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getActionBar().isShowing();
            }
        });
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals(View.VISIBLE, adView.getVisibility());
    }
}
