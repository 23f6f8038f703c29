/*
 * Builds a new WebView each time onCreateView runs, starts loading the forum address into it,
 * records a Forum screen view and returns the WebView as the whole layout, so nothing is inflated
 * from resources.
 */
package com.obrelia.droid.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obrelia.droid.MainActivity;

/**
 * The portal's forum, shown in a WebView.
 */
public class FragmentForumPage extends Fragment {
	private static final String FORUM_URL = "http://portal.example/forum/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.loadUrl(FORUM_URL);
		MainActivity.sendScreenViewAnalytics("Forum");
		return webView;
	}
}
