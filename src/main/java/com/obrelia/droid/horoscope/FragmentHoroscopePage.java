/*
 * Shows a grid of image views and opens a horoscope page for whichever one is tapped. onCreateView
 * inflates the layout, keeps the fragment manager and registers this fragment as the click
 * listener for all twelve views. onClick maps the tapped view id to a sign string and passes it as
 * the "horoscope_sign" argument to a new FragmentItemHoroscopePage. That page replaces the content
 * of mainContainer and is pushed on the back stack. MainActivity.removeAds runs on creation and on
 * each tap, and MainActivity.showAds runs when this view is destroyed.
 */
package com.obrelia.droid.horoscope;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrelia.droid.MainActivity;
import com.obrelia.droid.R;

public class FragmentHoroscopePage extends Fragment implements View.OnClickListener {

	/**
	 * Both this field and itemHoroscope are replaced on every tap, so they only ever hold the
	 * latest transaction and page.
	 */
	private FragmentTransaction transaction;
	private FragmentManager manager;
	private FragmentItemHoroscopePage itemHoroscope;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_horoscope, container, false);
		// onClick depends on this field, which is safe because the click listeners are only
		// attached later in this same method.
		manager = getFragmentManager();
		ImageView ivOven, ivBik, ivBliznaci, ivRak, ivLav, ivDevica, ivVaga, ivSkorpija, ivStrelec, ivJarec, ivVodolija, ivRibi;
		ivOven = (ImageView) view.findViewById(R.id.ivOven);
		ivBik = (ImageView) view.findViewById(R.id.ivBik);
		ivBliznaci = (ImageView) view.findViewById(R.id.ivBliznaci);
		ivRak = (ImageView) view.findViewById(R.id.ivRak);
		ivLav = (ImageView) view.findViewById(R.id.ivLav);
		ivDevica = (ImageView) view.findViewById(R.id.ivDevica);
		ivVaga = (ImageView) view.findViewById(R.id.ivVaga);
		ivSkorpija = (ImageView) view.findViewById(R.id.ivSkorpija);
		ivStrelec = (ImageView) view.findViewById(R.id.ivStrelec);
		ivJarec = (ImageView) view.findViewById(R.id.ivJarec);
		ivVodolija = (ImageView) view.findViewById(R.id.ivVodolija);
		ivRibi = (ImageView) view.findViewById(R.id.ivRibi);
		
		// Every view shares this one listener, and onClick tells them apart by view id.
		ivOven.setOnClickListener(this);
		ivBik.setOnClickListener(this);
		ivBliznaci.setOnClickListener(this);
		ivRak.setOnClickListener(this);
		ivLav.setOnClickListener(this);
		ivDevica.setOnClickListener(this);
		ivVaga.setOnClickListener(this);
		ivSkorpija.setOnClickListener(this);
		ivStrelec.setOnClickListener(this);
		ivJarec.setOnClickListener(this);
		ivVodolija.setOnClickListener(this);
		ivRibi.setOnClickListener(this);
		
		// Paired with MainActivity.showAds in onDestroyView, which runs when this page's view goes
		// away.
		MainActivity.removeAds();
		
		return view;
	}

	
	@Override
	public void onClick(View v) {
		itemHoroscope = new FragmentItemHoroscopePage();
		transaction = manager.beginTransaction();
		Bundle bundle = new Bundle();
		// An id that matches no case leaves sign as initialised, and it is still passed on.
		String sign = "";
		switch(v.getId()){
			case R.id.ivOven:
				sign = "oven";
				break;
			case R.id.ivBik:
				sign = "bik";
				break;
			case R.id.ivBliznaci:
				sign = "bliznaci";
				break;
			case R.id.ivRak:
				sign = "rak";
				break;
			case R.id.ivLav:
				sign = "lav";
				break;
			case R.id.ivDevica:
				sign = "devica";
				break;
			case R.id.ivVaga:
				sign = "vaga";
				break;
			case R.id.ivSkorpija:
				sign = "skorpija";
				break;
			case R.id.ivStrelec:
				sign = "strelec";
				break;
			case R.id.ivJarec:
				sign = "jarec";
				break;
			case R.id.ivVodolija:
				sign = "vodolija";
				break;
			case R.id.ivRibi:
				sign = "ribi";
				break;
		}
		
		// Refreshes the static adapter of an earlier item page, if one exists, before the new page
		// is shown.
		if(FragmentItemHoroscopePage.getAdapter() != null) FragmentItemHoroscopePage.getAdapter().notifyDataSetChanged();
		
		// TestFragment reads the same key, so both must change together.
		bundle.putString("horoscope_sign", sign);
		itemHoroscope.setArguments(bundle);
		transaction.replace(R.id.mainContainer,itemHoroscope, "ItemHoroscopePage");
		// Because of the back-stack entry, Back returns to this grid, which recreates its view and
		// hides the ads again.
		transaction.addToBackStack("ItemHoroscopePage");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
		
		MainActivity.removeAds();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MainActivity.showAds();
	}
	
}
