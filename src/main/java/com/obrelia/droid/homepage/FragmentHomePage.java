/*
 * Shows the front page as a ListView whose header holds four tiles and whose rows each pair two
 * more items, all taken from the list GetHomePageTask filled before this fragment starts. Tapping
 * a tile replaces mainContainer with an article page, or with a horoscope page when the item id is
 * "horoskop", and puts that change on the back stack. EndlessScrollListener watches the scroll
 * position and, near the end, has MyAdapter start a GetItemsTask for the next page. That task then
 * calls MyAdapter.updateItems, which appends the new items and redraws. List indices 0 to 3 belong
 * to the header and every later index to a row, two per row.
 */
package com.obrelia.droid.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrelia.droid.MainActivity;
import com.obrelia.droid.R;
import com.obrelia.droid.SplashScreen;
import com.obrelia.droid.article.FragmentArticlePage;
import com.obrelia.droid.horoscope.FragmentHoroscopePage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentHomePage extends Fragment implements View.OnClickListener {
    /**
     * Private preferences file named "sharePreferences". onCreate writes share_title into it and
     * horoscope clicks write horoscope_type into it, both through editor.
     */
    SharedPreferences sharePreferences;
    SharedPreferences.Editor editor;
    
    /**
     * manager comes from getFragmentManager in onCreate. transaction is reassigned on every click,
     * and each one is begun, filled and committed in the same handler.
     */
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * One FragmentArticlePage made in onCreate is reused for every article click, while
     * horoscopePage is made anew on each horoscope click.
     */
    private FragmentArticlePage articlePage;
    private FragmentHoroscopePage horoscopePage;

    private Context context;
    /**
     * Shared by all article clicks. Each click overwrites the id and image_url keys before the
     * bundle is set as articlePage's arguments.
     */
    private Bundle bundle;

    /**
     * The same object GetHomePageTask.getHomePageList returns, so items appended by updateItems
     * also sit in that task's static list.
     */
    private ArrayList<ItemHomePage> homePageList;
    private MyAdapter adapter;
    /**
     * Number of pages loaded after the first batch. EndlessScrollListener raises it once the list
     * grows, and the next request asks for currentPage + 1.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity is kept as context and is later cast to Activity so it can be
        // finished.
        this.context = getActivity();
        sharePreferences = context.getSharedPreferences("sharePreferences", Context.MODE_PRIVATE);
        editor = sharePreferences.edit();
        // share_title is rewritten from the string resource every time the fragment is created.
        // commit writes it synchronously before the method goes on.
        editor.putString("share_title", getString(R.string.share_title));
        editor.commit();
        
        MainActivity.sendScreenViewAnalytics("Home Page Main Activity");
        
        // Reads the list the splash step filled. If it is empty, the user is sent back to
        // SplashScreen and this activity finishes.
        this.homePageList = GetHomePageTask.getHomePageList();
        if (homePageList.size() <= 0) {
            Intent intent = new Intent(context, SplashScreen.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
        
        // Set up once per fragment. The click handlers below reuse bundle, articlePage and
        // manager.
        this.bundle = new Bundle();
        this.articlePage = new FragmentArticlePage();
        this.manager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated even for an empty list, so the fragment still returns a view
        // while the activity is finishing.
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        // With an empty list onCreate has already sent the user back to SplashScreen.
        if (homePageList.size() <= 0) {
            return view;
        }
        ListView lvHomePage = (ListView) view.findViewById(R.id.lvHomePage);

        //HEADER
        View header = View.inflate(getActivity(), R.layout.header_layout_home_page,
                null);
        // These are final so the anonymous Picasso callbacks and click wiring below can reach
        // them.
        final RelativeLayout rlSlidesLeftArticle = (RelativeLayout) header.findViewById(R.id.rlSlidesLeftArticle),
                rlSlidesRightTopArticle = (RelativeLayout) header.findViewById(R.id.rlSlidesRightTopArticle),
                rlSlidesRightBottomArticle = (RelativeLayout) header.findViewById(R.id.rlSlidesRightBottomArticle),
                rlDole = (RelativeLayout) header.findViewById(R.id.rlDole);

        final ImageView ivSlidesLeftImage = (ImageView) header.findViewById(R.id.ivSlidesLeftImage),
                ivSlidesTopImage = (ImageView) header.findViewById(R.id.ivSlidesTopImage),
                ivSlidesBottomImage = (ImageView) header.findViewById(R.id.ivSlidesBottomImage),
                ivDole = (ImageView) header.findViewById(R.id.ivDole);

        final TextView tvSlidesLeftTitle = (TextView) header.findViewById(R.id.tvSlidesLeftTitle),
                tvSlidesTopTitle = (TextView) header.findViewById(R.id.tvSlidesTopTitle),
                tvSlidesBottomTitle = (TextView) header.findViewById(R.id.tvSlidesBottomTitle),
                tvDole = (TextView) header.findViewById(R.id.tvDole);

        // The header reads indices 0 to 3, so the list must hold at least four entries here. Each
        // title becomes visible only in onSuccess, so a failed image load leaves the placeholder
        // showing without its title.
        tvSlidesLeftTitle.setText(homePageList.get(0).getTitle());
        Picasso.with(context)
                .load(homePageList.get(0).getImageName())
                .placeholder(R.drawable.placeholder)
                .into(ivSlidesLeftImage, new Callback.EmptyCallback() {

                    @Override
                    public void onSuccess() {
                        tvSlidesLeftTitle.setVisibility(View.VISIBLE);
                    }
                });

        tvSlidesTopTitle.setText(homePageList.get(1).getTitle());
        Picasso.with(context)
                .load(homePageList.get(1).getImageName())
                .placeholder(R.drawable.placeholder)
                .into(ivSlidesTopImage, new Callback.EmptyCallback() {

                    @Override
                    public void onSuccess() {
                        tvSlidesTopTitle.setVisibility(View.VISIBLE);
                    }
                });
        tvSlidesBottomTitle.setText(homePageList.get(2).getTitle());
        Picasso.with(context)
                .load(homePageList.get(2).getImageName())
                .placeholder(R.drawable.placeholder)
                .into(ivSlidesBottomImage, new Callback.EmptyCallback() {

                    @Override
                    public void onSuccess() {
                        tvSlidesBottomTitle.setVisibility(View.VISIBLE);
                    }
                });
        tvDole.setText(homePageList.get(3).getTitle());
        Picasso.with(context)
                .load(homePageList.get(3).getImageName())
                .placeholder(R.drawable.placeholder)
                .into(ivDole, new Callback.EmptyCallback() {

                    @Override
                    public void onSuccess() {
                        tvDole.setVisibility(View.VISIBLE);
                    }
                });

        // The header counts as one ListView item, so totalItemCount in the scroll callback is the
        // row count plus one.
        lvHomePage.addHeaderView(header);
        // The adapter reads homePageList directly instead of keeping its own list, so appending to
        // that list and calling notifyDataSetChanged is enough to add rows.
        this.adapter = new MyAdapter();
        lvHomePage.setAdapter(adapter);
        
        // totalItemCount growing after an append is the signal this listener uses to finish a
        // pending load.
        lvHomePage.setOnScrollListener(new EndlessScrollListener());            // Infinite scroll listener
        
        //HEADER
        rlSlidesLeftArticle.setOnClickListener(this);
        rlSlidesRightTopArticle.setOnClickListener(this);
        rlSlidesRightBottomArticle.setOnClickListener(this);
        rlDole.setOnClickListener(this);

        return view;
    }

    /**
     * Main onClick listener
     */
    @Override
    public void onClick(View v) {
        String id, imageURL;
        // Each case maps a header tile to its list index: left 0, top right 1, bottom right 2,
        // rlDole 3. If the id is "horoskop", the item's article type is stored under
        // horoscope_type and a new FragmentHoroscopePage opens. Any other id passes the id and
        // image URL to the shared articlePage.
        switch(v.getId()) {
            case R.id.rlSlidesLeftArticle:
                id = homePageList.get(0).getId();
                imageURL = homePageList.get(0).getImageName();
                //checking for article type: article or horoscope
                if (id.equals("horoskop")) {
                    // horoscope_type is committed synchronously, while the transaction commit
                    // below only schedules the change, so the value is already in preferences when
                    // the horoscope page is created.
                    editor = sharePreferences.edit();
                    editor.putString("horoscope_type", homePageList.get(0).getArticleType());
                    editor.commit();
                    horoscopePage = new FragmentHoroscopePage();

                    // replace swaps whatever is in mainContainer. addToBackStack lets Back return
                    // to the home page, and commit queues the change to run later on the main
                    // thread.
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, horoscopePage, "HoroscopePage");
                    transaction.addToBackStack("HoroscopePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                else {
                    // Overwrites the keys left by an earlier click before the arguments are handed
                    // to articlePage.
                    bundle.putString("id", id);
                    bundle.putString("image_url", imageURL);
                    articlePage.setArguments(bundle);

                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
                    transaction.addToBackStack("ArticlePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;
            case R.id.rlSlidesRightTopArticle:
                // The top right tile reads index 1, and the steps below match those of the left
                // tile.
                id = homePageList.get(1).getId();
                imageURL = homePageList.get(1).getImageName();
                //checking for article type: article or horoscope
                if (id.equals("horoskop")) {
                    editor = sharePreferences.edit();
                    editor.putString("horoscope_type", homePageList.get(1).getArticleType());
                    editor.commit();
                    horoscopePage = new FragmentHoroscopePage();

                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, horoscopePage, "HoroscopePage");
                    transaction.addToBackStack("HoroscopePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                else {
                    bundle.putString("id", id);
                    bundle.putString("image_url", imageURL);
                    articlePage.setArguments(bundle);

                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
                    transaction.addToBackStack("ArticlePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;
            case R.id.rlSlidesRightBottomArticle:
                // The bottom right tile reads index 2 and follows the same two paths.
                id = homePageList.get(2).getId();
                imageURL = homePageList.get(2).getImageName();
                //checking for article type: article or horoscope
                if (id.equals("horoskop")) {
                    editor = sharePreferences.edit();
                    editor.putString("horoscope_type", homePageList.get(2).getArticleType());
                    editor.commit();
                    horoscopePage = new FragmentHoroscopePage();

                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, horoscopePage, "HoroscopePage");
                    transaction.addToBackStack("HoroscopePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                else {
                    bundle.putString("id", id);
                    bundle.putString("image_url", imageURL);
                    articlePage.setArguments(bundle);

                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
                    transaction.addToBackStack("ArticlePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;
            case R.id.rlDole:
                // rlDole reads index 3, the last header entry. Row items start right after it.
                id = homePageList.get(3).getId();
                imageURL = homePageList.get(3).getImageName();
                //checking for article type: article or horoscope
                if (id.equals("horoskop")) {
                    editor = sharePreferences.edit();
                    editor.putString("horoscope_type", homePageList.get(3).getArticleType());
                    editor.commit();
                    horoscopePage = new FragmentHoroscopePage();

                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, horoscopePage, "HoroscopePage");
                    transaction.addToBackStack("HoroscopePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                else {
                    bundle.putString("id", id);
                    bundle.putString("image_url", imageURL);
                    articlePage.setArguments(bundle);

                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
                    transaction.addToBackStack("ArticlePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
                break;
            // Any other view id is ignored.
            default:
                break;
        }
    }

    /**
     * Endless scroll listener which uses an AsyncTask in order 
     * to query the server for more articles
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        // The minimum number of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 4;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = false;

        public EndlessScrollListener() {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // We don't need this!
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // While a load is pending, an item count higher than the one recorded at request time
            // means updateItems has added rows. So the page counter moves on and a new request
            // becomes possible. loading is cleared only when the count grows past previousTotal.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // Fires when the last visible item is within visibleThreshold of the end. Example:
            // totalItemCount 8 (the header plus 7 rows) with 5 visible from first 0 gives 8 - 5 =
            // 3 <= 0 + 4. So page currentPage + 1 is requested and previousTotal records 8.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                adapter.getNewItems(currentPage + 1);
                previousTotal = totalItemCount;
                loading = true;
            }
        }
    }

    /**
     * Lays out the flat list as rows of two items after the four header entries. Every read goes
     * to the fragment's homePageList.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Integer division drops a trailing odd item. With 19 items, (19 - 4) / 2 = 7 rows
            // cover indices 4 to 17, and index 18 shows only once the next page is appended.
            return (homePageList.size() - 4) / 2;                 //Subtracting 4 for the info received in the header
        }

        @Override
        public Object getItem(int position) {
            return homePageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Method that starts the AsyncTask
         * @param nextPage (int) - The next batch of articles that we need
         */
        private void getNewItems(int nextPage) {
            // GetItemsTask turns nextPage into a start offset of nextPage * 15 and returns its
            // result through updateItems.
            if (nextPage > currentPage) {
                new GetItemsTask(this, nextPage).execute();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row;

            // A recycled row from the ListView is reused when offered, and all of its fields are
            // set again below for the new position.
            if (convertView == null)
                row = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_layout_home_page, parent, false);
            else
                row = convertView;

            // Row p shows indices 2p + 4 and 2p + 5, so row 0 shows 4 and 5 and row 3 shows 10 and
            // 11.
            final int leftPosition = position * 2 + 4;
            RelativeLayout rlFrontPageLeftArticle = (RelativeLayout) row.findViewById(R.id.rlFrontPageLeftArticle);

            //LEFT ITEM
            final ImageView ivFrontPageLeftImage = (ImageView) row.findViewById(R.id.ivFrontPageLeftImage);
            final TextView tvFrontPageLeftTitle = (TextView) row.findViewById(R.id.tvFrontPageLeftTitle);

            tvFrontPageLeftTitle.setText(homePageList.get(leftPosition).getTitle());

            // As in the header, the title appears only after Picasso reports that the image has
            // loaded.
            Picasso.with(context)
                    .load(homePageList.get(leftPosition).getImageName())
                    .placeholder(R.drawable.placeholder)
                    .into(ivFrontPageLeftImage, new Callback.EmptyCallback() {

                        @Override
                        public void onSuccess() {
                            tvFrontPageLeftTitle.setVisibility(View.VISIBLE);
                        }
                    });

            // A row tap always opens articlePage, because rows have no "horoskop" check. The
            // listener captures leftPosition, so every bind of a recycled row installs a fresh
            // listener for its new index.
            rlFrontPageLeftArticle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    bundle.putString("id", homePageList.get(leftPosition).getId());
                    bundle.putString("image_url", homePageList.get(leftPosition).getImageName());
                    articlePage.setArguments(bundle);

                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
                    transaction.addToBackStack("ArticlePage");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
            });

            // Index of the second item in the row. It is only read when that index exists in the
            // list.
            final int rightPosition = position * 2 + 5;

            //Checking if there are more items
            if (rightPosition < homePageList.size()) {
                //RIGHT ITEM
                RelativeLayout rlFrontPageRightArticle = (RelativeLayout) row.findViewById(R.id.rlFrontPageRightArticle);

                final ImageView ivFrontPageRightImage = (ImageView) row.findViewById(R.id.ivFrontPageRightImage);
                final TextView tvFrontPageRightTitle = (TextView) row.findViewById(R.id.tvFrontPageRightTitle);

                tvFrontPageRightTitle.setText(homePageList.get(rightPosition).getTitle());
                Picasso.with(context)
                        .load(homePageList.get(rightPosition).getImageName())
                        .placeholder(R.drawable.placeholder)
                        .into(ivFrontPageRightImage, new Callback.EmptyCallback() {

                            @Override
                            public void onSuccess() {
                                tvFrontPageRightTitle.setVisibility(View.VISIBLE);
                            }
                        });

                // Same article path as the left item, bound to rightPosition.
                rlFrontPageRightArticle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bundle.putString("id", homePageList.get(rightPosition).getId());
                        bundle.putString("image_url", homePageList.get(rightPosition).getImageName());
                        articlePage.setArguments(bundle);

                        transaction = manager.beginTransaction();
                        transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
                        transaction.addToBackStack("ArticlePage");
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commit();
                    }
                });
            }

            return row;
        }

        /**
         * Updates the used adapter with the newly fetched content
         */
        public void updateItems() {
            // Reads the static list of the GetItemsTask that just finished. The call comes from
            // its onPostExecute, on the main thread, after doInBackground has filled the list.
            ArrayList<ItemHomePage> newItems = GetItemsTask.getHomePageList();
            for (ItemHomePage item : newItems) {
                try {
                    // Adds the result of clone() for each new item. If clone throws, the stack
                    // trace is printed and that item is left out.
                    homePageList.add((ItemHomePage) item.clone());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // notifyDataSetChanged makes the ListView ask getCount again. The larger item count
            // then lets EndlessScrollListener clear its loading flag on the next onScroll.
            this.notifyDataSetChanged();
        }
    }
}
