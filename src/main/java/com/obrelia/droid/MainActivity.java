/*
 * Hosts one content container and two side drawers: an expandable category menu and a horoscope
 * list. Taps in the drawers, taps on the action-bar icons and the saved launch preferences each
 * build a fragment, often with a Bundle of arguments, and swap it into mainContainer. Some swaps
 * are pushed on the back stack and some are not, and onBackPressed decides which case applies. At
 * start a background task asks a server which banner network to use and then shows the Google or
 * Facebook banner. The banners, tracker and drawer layout sit in static fields, so other classes
 * can reach them through the static methods.
 */
package com.obrelia.droid;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrelia.droid.article.FragmentArticlePage;
import com.obrelia.droid.category.FragmentCategoryPage;
import com.obrelia.droid.category.FragmentSubCategoryPage;
import com.obrelia.droid.forum.FragmentForumPage;
import com.obrelia.droid.helpers.SplashAd;
import com.obrelia.droid.helpers.Variables;
import com.obrelia.droid.homepage.FragmentHomePage;
import com.obrelia.droid.horoscope.FragmentHoroscopePage;
import com.obrelia.droid.horoscope.FragmentItemHoroscopePage;
import com.obrelia.droid.horoscope.TestFragment;
import com.obrelia.droid.menu.GetMenuTask;
import com.obrelia.droid.menu.ItemMenuCategory;
import com.obrelia.droid.menu.ItemMenuSubCategory;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for the action-bar icons, the horoscope list items and the menu's group and child rows,
 * so each callback below tells its source apart by view id or position.
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener {

	/**
	 * Registered as a test device on the first Google banner request in showGoogleAds, along with
	 * the emulator.
	 */
	private final String MY_TEST_DEVICE = "A5916E09CD0ADC42F42BCFE1D192FC69";
	/**
	 * Static so sendScreenViewAnalytics needs no activity reference; it is assigned in onCreate,
	 * which must run before that method is used.
	 */
	private static Tracker tracker;
	/**
	 * Set in onCreate when the launch preferences hold an article id alone or a sign alone; once
	 * set, back from any page other than home clears those preferences and finishes instead of
	 * navigating.
	 */
	private boolean fromFacebook = false;

	/**
	 * Counts back-stack pops made in onBackPressed; showSplashAd shows an ad when it reaches three
	 * and resets it to zero.
	 */
	private int adCounter;

	/**
	 * Static so the static removeAds, showAds and refreshAds helpers can reach the banners;
	 * onDestroy sets both to null.
	 */
	private static AdView adView;
	private static com.facebook.ads.AdView fadView;
	/**
	 * Holds fragment arguments; onCreate, onChildClick and the category branch of onGroupClick
	 * each assign a fresh instance before filling it.
	 */
	private Bundle bundle;
	private FragmentHomePage homePage;
	private FragmentForumPage forumPage;
	private FragmentCategoryPage categoryPage;
	private FragmentSubCategoryPage subCategoryPage;
	private FragmentHoroscopePage horoscopePage;
	private TestFragment testFragment;

	private FragmentManager manager;
	/**
	 * Holds only the most recently begun transaction; each navigation step begins, configures and
	 * commits it in one go.
	 */
	private FragmentTransaction transaction;
	private ExpandableListView elvMenu;

	/**
	 * Filled from GetMenuTask by MyMenuAdapter's constructor; group positions index it directly,
	 * with 0 and 7 handled as home and forum instead of categories.
	 */
	private ArrayList<ItemMenuCategory> catList;

	private ListView lvHoroscope;

	/**
	 * Static so other screens can reach it through getDrawerLayout; each onCreate assigns it
	 * again.
	 */
	private static DrawerLayout drawerLayout;

	/**
	 * Starts with an empty list so the field is non-null until the menu adapter replaces it in
	 * onCreate.
	 */
	public MainActivity() {

		catList = new ArrayList<ItemMenuCategory>();
		adCounter = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		bundle = new Bundle();
		manager = getSupportFragmentManager();

		// get the shared tracker instance
		tracker = ((ObreLiaApp) getApplication())
				.getTracker(ObreLiaApp.TrackerName.APP_TRACKER);

		// Check for advertisement type
		GetAdType getAds = new GetAdType();
		// The lookup runs off the main thread, and its onPostExecute then picks the banner, so the
		// ad views it looks up must already be in the layout set above.
		getAds.execute();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		// Each drawer edge gets its own shadow drawable.
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_start,
				Gravity.START);
		drawerLayout
				.setDrawerShadow(R.drawable.drawer_shadow_end, Gravity.END);

		elvMenu = (ExpandableListView) findViewById(R.id.elvMenu);
		// Building the adapter also loads catList, so group and child clicks can index it from
		// here on.
		elvMenu.setAdapter(new MyMenuAdapter());
		elvMenu.setOnGroupClickListener(this);
		elvMenu.setOnChildClickListener(this);

		lvHoroscope = (ListView) findViewById(R.id.lvHoroscope);
		lvHoroscope.setAdapter(new MyHoroscopeAdapter());
		lvHoroscope.setOnItemClickListener(this);

		final ActionBar actionBar = getActionBar();
		LayoutInflater li = LayoutInflater.from(this);
		// The custom action-bar view supplies the menu and horoscope icons, whose clicks go to
		// onClick.
		View v = li.inflate(R.layout.action_bar, null);

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);

		ImageView ivMenu = (ImageView) v.findViewById(R.id.ivMenu);
		ImageView ivHoroscope = (ImageView) v.findViewById(R.id.ivHoroscope);

		ivMenu.setOnClickListener(this);
		ivHoroscope.setOnClickListener(this);

		// Only the custom view is shown; the default home icon and title are hidden.
		actionBar.setCustomView(v, params);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		// Launch preferences: an id alone opens that article, a sign alone under znak opens the
		// horoscope page, and both or neither leave the home page in place.
		SharedPreferences prefs = getSharedPreferences("myPreferences",
				Activity.MODE_PRIVATE);
		String id = prefs.getString("id", "");
		String znak = prefs.getString("znak", "");

		// The home page is added first as the base. The launch branches below replace it without a
		// back stack entry, so back from those pages is handled by onBackPressed and not popped to
		// home. A recreated activity (e.g. after a rotation) gets its pages back from
		// savedInstanceState, so it keeps its own home page, if it has one, and adds none.
		homePage = (FragmentHomePage) manager.findFragmentByTag("HomePage");
		if (homePage == null) {
			homePage = new FragmentHomePage();
		}
		if (savedInstanceState == null) {
			transaction = manager.beginTransaction();
			transaction.add(R.id.mainContainer, homePage, "HomePage");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}

		// Example: id non-empty and znak empty runs this branch; with both non-empty neither
		// branch runs and the home page stays.
		if (!id.equals("") && znak.equals("")) {
			fromFacebook = true;
			bundle.putString("id", id);

			FragmentArticlePage articlePage = new FragmentArticlePage();
			articlePage.setArguments(bundle);

			transaction = manager.beginTransaction();
			transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		} else if (!znak.equals("") && id.equals("")) {
			fromFacebook = true;
			testFragment = new TestFragment();

			bundle.putString("horoscope_sign", znak);
			testFragment.setArguments(bundle);

			transaction = manager.beginTransaction();
			transaction.replace(R.id.mainContainer, testFragment, "TestFragment");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}
    }

    /**
     * Opens the tapped subcategory, passing its id, its title and the group position as pos. The
     * page is pushed on the back stack so back returns to the page before it, and returning true
     * marks the click as handled.
     */
    @Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		bundle = new Bundle();
		subCategoryPage = new FragmentSubCategoryPage();

		bundle.putString("id", catList.get(groupPosition).getSubCategory()
				.get(childPosition).getId());
		bundle.putString("sub_category", catList.get(groupPosition)
				.getSubCategory().get(childPosition).getTitle());
		bundle.putInt("pos", groupPosition);

		subCategoryPage.setArguments(bundle);

		transaction = manager.beginTransaction();
		transaction.replace(R.id.mainContainer, subCategoryPage,
				"SubCategoryPage");
		transaction.addToBackStack("SubCategoryPage");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();

		// The drawer closes after the commit is queued, so the new page shows once it slides away.
		drawerLayout.closeDrawer(elvMenu);
		return true;
	}

	/**
	 * The menu icon first closes the horoscope drawer so that only one drawer is open at a time,
	 * then toggles the menu drawer.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:
			if (drawerLayout.isDrawerOpen(lvHoroscope)) {
				drawerLayout.closeDrawer(lvHoroscope);
			}

			if (!drawerLayout.isDrawerOpen(elvMenu)) {
				drawerLayout.openDrawer(elvMenu);
			} else {
				drawerLayout.closeDrawer(elvMenu);
			}

			break;
		case R.id.ivHoroscope:
			// A new horoscope page is built on every tap and pushed on the back stack.
			horoscopePage = new FragmentHoroscopePage();

			transaction = manager.beginTransaction();
			transaction.replace(R.id.mainContainer, horoscopePage,
					"HoroscopePage");
			transaction.addToBackStack("HoroscopePage");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: an open drawer is closed first, a visible home page asks before exiting, a
	 * visible item horoscope page returns to home without popping, and anything else pops the back
	 * stack. For pages opened from the launch preferences, the last two cases clear the
	 * preferences and finish instead.
	 */
	@Override
	public void onBackPressed() {
		// Looked up by tag before the checks, so it is null when no fragment with that tag is
		// attached.
		Fragment fragment = manager.findFragmentByTag("ItemHoroscope");

		if (drawerLayout.isDrawerOpen(elvMenu)
				|| drawerLayout.isDrawerOpen(lvHoroscope)) {
			drawerLayout.closeDrawers();
		} else if (homePage.isVisible()) {
			exiting();
		} else if (fragment != null && fragment.isVisible()) {
			if (fromFacebook) {
				SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
				// With id and znak cleared, the next launch matches neither branch in onCreate and
				// starts on the home page.
				settings.edit().clear().commit();
				finish();
			} else {
				transaction = manager.beginTransaction();
				// Put back without addToBackStack, so home returns to the container while the back
				// stack keeps its entries.
				transaction.replace(R.id.mainContainer, homePage, "HomePage");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
			}
		} else {
			if (fromFacebook) {
				SharedPreferences settings = getSharedPreferences("myPreferences", Activity.MODE_PRIVATE);
				settings.edit().clear().commit();
				finish();
			} else {
				// The adapter is reached statically and is checked for null before its data is
				// refreshed.
				if (FragmentItemHoroscopePage.getAdapter() != null) {
					FragmentItemHoroscopePage.getAdapter().notifyDataSetChanged();
				}

				// Counted once per pop, so every third pop shows a splash ad.
				showSplashAd();
				manager.popBackStack();
			}
		}
	}

	/**
	 * Example: the counter goes 0, 1, 2, then 3 on the third call, which shows the ad and resets
	 * it to 0.
	 */
	private void showSplashAd() {
		adCounter++;

		if (adCounter == 3) {
			new SplashAd(this);
			adCounter = 0;
		}
	}

	/**
	 * Only the positive button finishes the activity; the negative button has no listener, so it
	 * just dismisses the dialog.
	 */
	private void exiting() {
		AlertDialog.Builder exit = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.exit_title))
				.setMessage(getResources().getString(R.string.exit_message))
				.setPositiveButton(getResources().getString(R.string.exit_da),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

							}
						})
				.setNegativeButton(getResources().getString(R.string.exit_ne),
						null);

		exit.show();
	}

	/**
	 * Group 0 swaps in a fresh home page with no back stack entry, group 7 pushes the forum page,
	 * and any other group pushes a category page built from catList with its alias, title and pos.
	 * Returning true consumes the click, so the list does not expand the group by itself;
	 * expanding is left to the arrow in getGroupView.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		if (groupPosition == 0) {
			// The field now points to this new instance, so onBackPressed tests the visibility of
			// this home page.
			homePage = new FragmentHomePage();

			transaction = manager.beginTransaction();
			transaction.replace(R.id.mainContainer, homePage, "HomePage");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		} else if (groupPosition == 7) {
			forumPage = new FragmentForumPage();

			transaction = manager.beginTransaction();
			transaction.replace(R.id.mainContainer, forumPage, "ForumPage");
			transaction.addToBackStack("ForumPage");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		} else {
			bundle = new Bundle();
			categoryPage = new FragmentCategoryPage();

			bundle.putString("alias", catList.get(groupPosition).getAlias());
			bundle.putString("category", catList.get(groupPosition).getTitle());
			bundle.putInt("pos", groupPosition);

			categoryPage.setArguments(bundle);

			transaction = manager.beginTransaction();
			transaction.replace(R.id.mainContainer, categoryPage,
					"CategoryPage");
			transaction.addToBackStack("CategoryPage");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}

		drawerLayout.closeDrawer(elvMenu);
		return true;
	}

	/**
	 * Maps the list position to a sign key in the same order as the adapter's drawables, then
	 * replaces the content without a back stack entry. A position outside the twelve cases leaves
	 * the key empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		testFragment = new TestFragment();
		String sign = "";

		switch (position) {
		case 0:
			sign = "oven";
			break;
		case 1:
			sign = "bik";
			break;
		case 2:
			sign = "bliznaci";
			break;
		case 3:
			sign = "rak";
			break;
		case 4:
			sign = "lav";
			break;
		case 5:
			sign = "devica";
			break;
		case 6:
			sign = "vaga";
			break;
		case 7:
			sign = "skorpija";
			break;
		case 8:
			sign = "strelec";
			break;
		case 9:
			sign = "jarec";
			break;
		case 10:
			sign = "vodolija";
			break;
		case 11:
			sign = "ribi";
			break;
		default:
			break;
		}

		bundle.putString("horoscope_sign", sign);
		testFragment.setArguments(bundle);

		transaction = manager.beginTransaction();
		transaction.replace(R.id.mainContainer, testFragment, "TestFragment");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();

		// Only the horoscope drawer is closed here, since this list lives in it.
		drawerLayout.closeDrawer(lvHoroscope);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The Google banner is resumed before super.onResume; nothing happens until showGoogleAds has
	 * set it up.
	 */
	@Override
	public void onResume() {
		// Resume the AdView.
		if (adView != null) {
			adView.resume();
		}

		super.onResume();
	}

	/**
	 * Paused before super.onPause, with the same null check as in onResume.
	 */
	@Override
	public void onPause() {
		// Pause the AdView.
		if (adView != null) {
			adView.pause();
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		// The banners belong to this activity's layout: the next activity looks up its own.
		adView = null;
		fadView = null;

		super.onDestroy();
	}

	/**
	 * Returns the drawer from the latest onCreate; it is null before any MainActivity has been
	 * created.
	 */
	public static DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	/**
	 * Hides both banners; either one may be null, depending on which network onPostExecute chose,
	 * so each is checked.
	 */
	public static void removeAds() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}

		if (fadView != null) {
			fadView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads a new ad into the Google banner only; unlike the first request in showGoogleAds, this
	 * one registers no test devices.
	 */
	public static void refreshAds() {
		if (adView != null) {
			AdRequest adRequestBanner = new AdRequest.Builder().build();
			adView.loadAd(adRequestBanner);
		}
	}

	/**
	 * Unhides whichever banners exist; it does not create or load one that was never set up.
	 */
	public static void showAds() {
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
		}

		if (fadView != null) {
			fadView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The screen name is set on the shared tracker before the hit is built and sent, so the hit is
	 * reported under that name.
	 */
	public static void sendScreenViewAnalytics(String screenName) {
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

    // AsyncTask to check if we should display Facebook or Google Banner
    public class GetAdType extends AsyncTask<String, Void, Boolean> {

        /**
         * Any value other than "2", including this default when the request fails, leads to the
         * Google banner.
         */
        private String ads = "1";

        @Override
        protected Boolean doInBackground(String... params) {

            // Posts with no body; only a 200 reply is parsed, and its status field overwrites ads.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(
                    "http://ads.example/quiz/advert");

            try {
                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity res = response.getEntity();
                    String responseString = EntityUtils.toString(res);
                    JSONObject obj = new JSONObject(responseString);
                    // getString throws JSONException if status is missing; it is caught below, and
                    // ads keeps its previous value.
                    ads = obj.getString("status");

                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean s) {

            // Runs on the main thread after doInBackground, so it may touch views; the choice
            // depends only on the ads field.
            if (ads.equals("2")) {
                showFacebookAds();
            } else {
                showGoogleAds();
            }
        }
    }

    /**
     * The Facebook banner is hidden first, so only one network shows at a time.
     */
    public void showGoogleAds() {
        if (fadView != null) {
            fadView.setVisibility(View.GONE);
        }

        // The view is looked up and loaded only on the first call in this activity. Later calls
        // just make it visible again.
        if (adView == null) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequestBanner = new AdRequest.Builder()
                    .addTestDevice(MY_TEST_DEVICE)
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequestBanner);

            // The banner becomes visible only when an ad has actually loaded.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like showGoogleAds, but hides the Google banner first.
     */
    public void showFacebookAds() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }

        // The Facebook view is created and added to its container only once per activity. Later
        // calls only unhide it, so it is never added twice.
        if (fadView == null) {
            fadView = new com.facebook.ads.AdView(this,
                    "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

            // Find the Ad Container
            LinearLayout fadLayout = (LinearLayout) findViewById(R.id.fadView);

            // Add the ad view to your activity layout
            fadLayout.addView(fadView);

            // Add some test devices
            AdSettings.addTestDevice("35d0d8771ed85b0f22e1e18eb7a0666c");
            AdSettings.addTestDevice("dfb2e82ceb2dacbe33b3d16e90ec2d63");

            // Initiate a request to load an ad
            fadView.loadAd();
        } else {
            fadView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Groups are catList entries and children are their subcategories. Both kinds of row use the
	 * same layout, and the left color strip is picked by group position from Variables.catColors,
	 * so that array needs an entry for every group.
	 */
	private class MyMenuAdapter extends BaseExpandableListAdapter {

		public MyMenuAdapter() {
			// Assigns the activity's own catList field, so the click handlers and this adapter
			// read the same list.
			catList = GetMenuTask.getCatList();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			// A recycled row may come from another group, so its color and title are set below
			// every time.
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) MainActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.item_layout_menu, parent, false);
			}

			LinearLayout leftColor = (LinearLayout) row
					.findViewById(R.id.llLeftColor);
			TextView tvCatTitle = (TextView) row
					.findViewById(R.id.tvCategoryTitle);
			leftColor.setBackgroundResource(Variables.catColors[groupPosition]);

			tvCatTitle.setText(catList.get(groupPosition).getSubCategory()
					.get(childPosition).getTitle());

			return row;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if catList has fewer groups than requested, so the group count below must
			// come from the same list.
			return catList.get(groupPosition).getSubCategory().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return catList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) MainActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.item_layout_menu, parent,
						false);
			}

			LinearLayout leftColor = (LinearLayout) row
					.findViewById(R.id.llLeftColor);
			TextView tvCatTitle = (TextView) row
					.findViewById(R.id.tvCategoryTitle);
			final ImageView rightImage = (ImageView) row
					.findViewById(R.id.ivRightArrow);

			tvCatTitle.setText(catList.get(groupPosition).getTitle());
			tvCatTitle.setTypeface(null, Typeface.BOLD);

			// Tapping the title navigates like onGroupClick, with the same 0, 7 and category
			// branches; a change to one branch must be made in both places to keep the title and
			// the row in step.
			tvCatTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (groupPosition == 0) {
						homePage = new FragmentHomePage();

						transaction = manager.beginTransaction();
						transaction.replace(R.id.mainContainer, homePage,
								"HomePage");
						transaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.commit();
					} else if (groupPosition == 7) {
						forumPage = new FragmentForumPage();

						transaction = manager.beginTransaction();
						transaction.replace(R.id.mainContainer, forumPage,
								"ForumPage");
						transaction.addToBackStack("ForumPage");
						transaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.commit();
					} else {
						bundle = new Bundle();
						categoryPage = new FragmentCategoryPage();

						bundle.putString("alias", catList.get(groupPosition)
								.getAlias());
						bundle.putString("category", catList.get(groupPosition)
								.getTitle());
						bundle.putInt("pos", groupPosition);

						categoryPage.setArguments(bundle);

						transaction = manager.beginTransaction();
						transaction.replace(R.id.mainContainer, categoryPage,
								"CategoryPage");
						transaction.addToBackStack("CategoryPage");
						transaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						transaction.commit();
					}

					drawerLayout.closeDrawer(elvMenu);
				}
			});

			// Expanding and collapsing go through the arrow, since group clicks are consumed; a
			// rotation of 180 marks an expanded group.
			rightImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!elvMenu.isGroupExpanded(groupPosition)) {
						rightImage.setRotation(180);
						elvMenu.expandGroup(groupPosition);
					} else {
						rightImage.setRotation(0);
						elvMenu.collapseGroup(groupPosition);
					}

				}
			});

			// Rows are recycled, so the arrow's rotation comes from this group's state, and
			// visibility is reset before the arrow is hidden for a group with no children.
			rightImage.setRotation(isExpanded ? 180 : 0);
			rightImage.setVisibility(View.VISIBLE);

			// Groups without subcategories show no arrow, so they cannot be expanded.
			if (getChildrenCount(groupPosition) == 0) {
				rightImage.setVisibility(View.GONE);
			}

			leftColor.setBackgroundResource(Variables.catColors[groupPosition]);

			return row;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * The item count comes from the horoscope string array, while the images come from the twelve
	 * drawables listed here. The array must therefore hold no more than twelve entries, and its
	 * order must match the sign keys in onItemClick.
	 */
	private class MyHoroscopeAdapter extends BaseAdapter {
		/**
		 * getResources works in this field initializer because the adapter is built inside
		 * onCreate, after the activity is attached.
		 */
		String[] horoscope = getResources()
				.getStringArray(R.array.horoscope);
		int[] horoscopeImg = { R.drawable.oven, R.drawable.bik,
				R.drawable.bliznaci, R.drawable.rak, R.drawable.lav,
				R.drawable.devica, R.drawable.vaga, R.drawable.skorpija,
				R.drawable.strelec, R.drawable.jarec, R.drawable.vodolija,
				R.drawable.ribi };

		@Override
		public int getCount() {
			return horoscope.length;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) MainActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.item_layout_menu_horoscope, parent,
						false);
			}

			ImageView ivMenuHoroscopeImg = (ImageView) row
					.findViewById(R.id.ivMenuHoroscopeImg);
			TextView tvMenuHoroscopeText = (TextView) row
					.findViewById(R.id.tvMenuHoroscopeText);

			// The position indexes both arrays, so position 0 pairs the first string with the
			// first drawable.
			ivMenuHoroscopeImg.setImageResource(horoscopeImg[position]);

			tvMenuHoroscopeText.setText(horoscope[position]);

			return row;
		}
	}
}
