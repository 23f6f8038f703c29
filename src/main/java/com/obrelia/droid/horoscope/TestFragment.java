/*
 * Forwards a sign to the item page without showing any UI of its own. It reads "horoscope_sign"
 * from its own arguments and at once replaces mainContainer with a new FragmentItemHoroscopePage
 * carrying that same value. The swap is pushed on the back stack under the tag "ItemHoroscope".
 */
package com.obrelia.droid.horoscope;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrelia.droid.R;

public class TestFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Precondition: the arguments bundle must be set before the view is created, or this call
		// fails.
		String horoscope_sign = this.getArguments().getString("horoscope_sign");
		
		Bundle bundle = new Bundle();
		FragmentItemHoroscopePage itemHoroscope = new FragmentItemHoroscopePage();
		FragmentManager manager = getFragmentManager();
		
		// Any exception from refreshing the adapter is printed and ignored, so the transaction
		// below still runs.
		try{
			if(FragmentItemHoroscopePage.getAdapter() != null) FragmentItemHoroscopePage.getAdapter().notifyDataSetChanged();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		FragmentTransaction transaction = manager.beginTransaction();
		
		bundle.putString("horoscope_sign", horoscope_sign);
		itemHoroscope.setArguments(bundle);
		
		transaction.replace(R.id.mainContainer, itemHoroscope, "ItemHoroscope");
		transaction.addToBackStack("ItemHoroscope");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
		
		// Fragment's default implementation returns null, so this fragment never contributes a
		// view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

}
