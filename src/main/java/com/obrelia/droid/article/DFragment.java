/*
 * Shows the current article's gallery as a full-screen, swipeable image pager with an "image N of
 * M" indicator. When the view is created, it reads the image URLs from FragmentArticlePage, hides
 * the action bar, locks the navigation drawer closed and removes ads. onDestroyView restores all
 * three, so these two methods must stay paired. The inner adapter inflates one page per URL and
 * loads it with Picasso. The close button pops the back stack, which tears down the view and
 * triggers that restore.
 */
package com.obrelia.droid.article;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrelia.droid.MainActivity;
import com.obrelia.droid.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DFragment extends Fragment {
    private final int IMAGE_WIDTH = 512;
    private ArrayList<String> gallery;
    private ViewPager viewPager;
    private Context context;
    private PagerAdapter adapter;
    private TextView tvIndicator;
    /**
     * Gallery size is captured once at view creation and used as the indicator's total, while the
     * adapter's getCount reads the list size each time it is asked.
     */
    private int max;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_gallery, container, false);
        getActivity().getActionBar().hide();
        gallery = FragmentArticlePage.getGallery();
        max = gallery.size();
        context = getActivity();
        MainActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MainActivity.removeAds();

        tvIndicator = (TextView) view.findViewById(R.id.tvIndicatorSecond);
        String slika = getResources().getString(R.string.gallery_1);
        String od = getResources().getString(R.string.gallery_2);
        // The indicator starts at 1 because the pager opens on position 0; with three images it
        // reads gallery_1 + " 1 " + gallery_2 + " 3".
        tvIndicator.setText(slika + " " + 1 + " " + od + " " + max);

        ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        adapter = new ViewPagerAdapter();
        viewPager = (ViewPager) view.findViewById(R.id.pagerSecond);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                String slika = getResources().getString(R.string.gallery_1);
                String od = getResources().getString(R.string.gallery_2);
                // Pager positions are zero-based, so selecting position 2 of a five-image gallery
                // shows "3" of "5".
                tvIndicator.setText(slika + " " + (i + 1) + " " + od + " " + max);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getActionBar().show();
        MainActivity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        MainActivity.showAds();
    }

    private class ViewPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;

        @Override
        public int getCount() {
            return gallery.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself as the page key, so an
            // identity comparison is enough to match them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched from the stored context on every call; this is the only
            // place the field is assigned.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.gallery_item_second, container, false);
            ImageView image = (ImageView) itemView.findViewById(R.id.imgOneImage);
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progresBar);
            // Only success is handled, so on a failed load the page's progress bar stays visible.
            Picasso.with(context).load(gallery.get(position)).into(image,
                    new Callback.EmptyCallback() {
                @Override public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }
            });
            ((ViewPager) container).addView(itemView);
            return itemView;
        }

        /**
         * The page key is cast to RelativeLayout, so the root of gallery_item_second must be a
         * RelativeLayout or this cast throws ClassCastException.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }
    }
}
