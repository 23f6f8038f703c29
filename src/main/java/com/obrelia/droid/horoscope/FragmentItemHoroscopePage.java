/*
 * Shows one sign's readings in a four-page ViewPager with tabs. The sign comes from the
 * "horoscope_sign" argument, and the starting page comes from the "horoscope_type" shared
 * preference, which is then cleared. Each page is an inner fragment that, on creation, starts an
 * AsyncTask. The task posts the sign to the same web endpoint, reads its own section of the JSON
 * reply (daily, weekly, monthly or yearly) and fills the page's views on the main thread. The
 * inner pages share the outer fragment's manager, context, sign, request pair, bundle and
 * testFragment, so onCreateView here must have run before any page is built. Tapping any of the
 * twelve sign images on a page replaces mainContainer with a TestFragment for that sign.
 */
package com.obrelia.droid.horoscope;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.obrelia.droid.MainActivity;
import com.obrelia.droid.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionBar.TabListener so action-bar tabs can drive the pager. Only onTabSelected does
 * anything; the other two callbacks are empty.
 */
public class FragmentItemHoroscopePage extends Fragment implements ActionBar.TabListener{

	/**
	 * Static, so it is overwritten by every onCreateView of any instance; getAdapter returns the
	 * most recent adapter, or null before the first view is created.
	 */
	private static MyAdapter adapter;

	/**
	 * The outer fragment's manager, used both by the pager adapter and by every page's click
	 * handler when swapping in TestFragment.
	 */
	private FragmentManager manager;
	/**
	 * The pager is read by onTabSelected, so tab callbacks only work after onCreateView has
	 * assigned it.
	 */
	private ViewPager viewPager;
	/**
	 * Read from the arguments in onCreateView and read again by each page's onPostExecute to
	 * choose the sign icon.
	 */
	private String horoscope_sign;
	private PagerSlidingTabStrip tabs;
	/**
	 * A single Bundle that the weekly, monthly and yearly click handlers all reuse; each click
	 * overwrites its "horoscope_sign" key before attaching it to a new TestFragment.
	 */
	private Bundle bundle;
	/**
	 * Holds the last TestFragment built by the weekly, monthly or yearly handler; the daily
	 * handler uses a local instead.
	 */
	private TestFragment testFragment;
	/**
	 * Form body for every page's request; holds one "horoscope_sign" entry and is built before the
	 * adapter so the pages' tasks can read it.
	 */
	private List<NameValuePair> pair;
	/**
	 * The hosting activity, used for the progress dialog, toasts and for finishing the activity
	 * when the server answers with a status other than 200.
	 */
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view=inflater.inflate(R.layout.item_layout_horoscope, container, false);
		// A fresh bundle per view creation, so the sign keys written by earlier clicks do not
		// carry over to a new view.
		this.bundle=new Bundle();
		this.manager=getFragmentManager();
		// Assigned before the pager exists so that the page tasks started during pager setup find
		// it set.
		context=getActivity();
		
		// The fragment must be created with arguments; getArguments returns null when none were
		// set, and this call would then throw a NullPointerException.
		horoscope_sign=getArguments().getString("horoscope_sign");

		//get shared preferences
		SharedPreferences sharePreferences=context.getSharedPreferences("sharePreferences",Context.MODE_PRIVATE);
		// An empty default means no page is preselected and the pager stays on its first page.
		String articleType=sharePreferences.getString("horoscope_type", "");

		//set shared prefernces for share;
		SharedPreferences.Editor editor=sharePreferences.edit();
		// The share title is the R.string.horoscope text plus a string resource looked up by name
		// at runtime; for sign "lav" the name is "url_lav". If no such resource exists,
		// getIdentifier returns 0 and getString throws Resources.NotFoundException.
		editor.putString("share_title", getString(R.string.horoscope)+" "+getString(
				context.getResources().getIdentifier("url_"+horoscope_sign, "string", context.getPackageName())) );
		// Clearing the type after reading it means a later opening starts on the first page unless
		// some caller stores a type again.
		editor.putString("horoscope_type", "");
		// commit writes synchronously, so the share title is stored before this method returns.
		editor.commit();
		
		//analytics
		MainActivity.sendScreenViewAnalytics("Horoscope");
		// Two screen views are sent per opening: one generic and one that includes the sign key.
		MainActivity.sendScreenViewAnalytics("Horoscope: "+horoscope_sign);
		
		this.pair=new ArrayList<NameValuePair>();
		// UrlEncodedFormEntity turns this into a body of the form horoscope_sign=<sign>.
		pair.add(new BasicNameValuePair("horoscope_sign",horoscope_sign));

		viewPager=(ViewPager) view.findViewById(R.id.pager);
		// A new adapter is built on every view creation and also replaces the static field.
		adapter=new MyAdapter(manager);
		viewPager.setAdapter(adapter);
		// With a limit of 4 and only 4 pages, all pages are kept alive, so all four pages and
		// their network tasks are created when the pager is first laid out rather than on swipe.
		viewPager.setOffscreenPageLimit(4);
		// Maps the stored type to a page index (dneven 0, nedelen 1, mesecen 2, godisen 3). Any
		// other non-empty value leaves the pager on page 0. This must run after setAdapter,
		// because the pager has no pages before that.
		if(!articleType.equals("")){
			if(articleType.equals("dneven"))
				viewPager.setCurrentItem(0);
			else if(articleType.equals("nedelen"))
				viewPager.setCurrentItem(1);
			else if(articleType.equals("mesecen"))
				viewPager.setCurrentItem(2);
			else if(articleType.equals("godisen"))
				viewPager.setCurrentItem(3);
		}

		// The tab strip is bound after the current item is set, so it starts highlighted on the
		// chosen page; tab labels come from the adapter's getPageTitle.
		tabs=(PagerSlidingTabStrip)view.findViewById(R.id.tabs);
		tabs.setTextColor(Color.WHITE);
		tabs.setIndicatorHeight(5);
		tabs.setFillViewport(true);
		// setViewPager needs the adapter to be already set on the pager.
		tabs.setViewPager(viewPager);
		return view;
	}

	/**
	 * Creates a new page fragment for each of the four positions. It reports every page as changed
	 * and removes destroyed pages from their manager, so pages are never reused.
	 */
	public class MyAdapter extends FragmentPagerAdapter{

		/**
		 * Initialised when the adapter is constructed, through the outer fragment's resources, so
		 * the outer fragment must be attached at that moment. The array must hold at least four
		 * entries, because getPageTitle indexes 0 to 3.
		 */
		String[] TITLES=getResources().getStringArray(R.array.dneven_nedelen_mesecen_godisen);

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Position 0 is daily, 1 weekly, 2 monthly and 3 yearly. Any other position would leave
		 * fragment null, and setArguments would throw, but getCount limits the pager to 0 to 3.
		 */
		@Override
		public Fragment getItem(int i) {
			Fragment fragment=null;
			switch (i) {
			case 0:
				fragment=new FragmentDaily();
				break;
			case 1:
				fragment=new FragmentWeekly();
				break;
			case 2:
				fragment=new FragmentMonthly();
				break;
			case 3:
				fragment=new FragmentYearly();
				break;
			default:
				break;
			}
			Bundle args=new Bundle();
			// Every page gets the same argument bundle, with key someInt set to 10.
			args.putInt("someInt",10);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Indexes TITLES directly, so a position past the array length throws
			// ArrayIndexOutOfBoundsException.
			return TITLES[position];
		}

		@Override
		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager treat every existing page as gone on
			// notifyDataSetChanged, so all pages are rebuilt and their requests run again.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// super only detaches the page. Removing it as well stops FragmentPagerAdapter from
			// finding and reattaching the old instance, so the next getItem builds a fresh one.
			super.destroyItem(container, position, object);
			// Uses the page's own manager rather than the one the adapter was built with.
			FragmentManager manager= ((Fragment) object).getFragmentManager();
			android.support.v4.app.FragmentTransaction trans= manager.beginTransaction();
			trans.remove((Fragment) object);
			// commitAllowingStateLoss lets the removal go through even if the activity state has
			// already been saved, where a plain commit would throw IllegalStateException.
			trans.commitAllowingStateLoss();
		}
		@Override
		public int getCount() {
			// Fixed at four pages, matching the four cases in getItem.
			return 4;
		}
	}

	/**
	 * The annotation silences lint's ValidFragment check, which asks for public static fragment
	 * classes with a no-argument constructor. This page is an inner class and reads the outer
	 * fragment's fields directly.
	 */
	@SuppressLint("ValidFragment")
	public class FragmentDaily extends Fragment implements View.OnClickListener{
		private ImageView ivZnak;
		private TextView tvDay,tvText;
		/**
		 * Written on the background thread in doInBackground and read on the main thread in
		 * onPostExecute.
		 */
		private ItemDaily itemDaily;
		/**
		 * Wraps the daily content; it is hidden until a successful response has been applied.
		 */
		private ScrollView scrollView;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.fragment_dneven, container, false);

			// Starting the task before the views are found still works: onPreExecute runs right
			// away on this thread, but onPostExecute is posted to the main thread, which is busy
			// in this method until the fields are assigned.
			new GetHoroscopeDailyTask().execute();
			scrollView=(ScrollView)view.findViewById(R.id.scrollView);
			//set invisible
			scrollView.setVisibility(View.INVISIBLE);
			ivZnak=(ImageView) view.findViewById(R.id.ivDailyZnak);
			tvDay=(TextView) view.findViewById(R.id.tvDailyDay);
			tvText=(TextView) view.findViewById(R.id.tvDailyText);
			//get relation buttons
			ImageView imgOven=(ImageView) view.findViewById(R.id.imgOven);
			ImageView imgBik=(ImageView) view.findViewById(R.id.imgBik);
			ImageView imgBliznaci=(ImageView) view.findViewById(R.id.imgBliznaci);
			ImageView imgRak=(ImageView) view.findViewById(R.id.imgRak);
			ImageView imgLav=(ImageView) view.findViewById(R.id.imgLav);
			ImageView imgDevica=(ImageView) view.findViewById(R.id.imgDevica);
			ImageView imgVaga=(ImageView) view.findViewById(R.id.imgVaga);
			ImageView imgSkorpija=(ImageView) view.findViewById(R.id.imgSkorpija);
			ImageView imgStrelec=(ImageView) view.findViewById(R.id.imgStrelec);
			ImageView imgJarec=(ImageView) view.findViewById(R.id.imgJarec);
			ImageView imgVodolija=(ImageView) view.findViewById(R.id.imgVodolija);
			ImageView imgRibi=(ImageView) view.findViewById(R.id.imgRibi);

			// All twelve images share this fragment as their listener, and onClick tells them
			// apart by view id.
			imgOven.setOnClickListener(this);
			imgBik.setOnClickListener(this);
			imgBliznaci.setOnClickListener(this);
			imgRak.setOnClickListener(this);
			imgLav.setOnClickListener(this);
			imgDevica.setOnClickListener(this);
			imgVaga.setOnClickListener(this);
			imgSkorpija.setOnClickListener(this);
			imgStrelec.setOnClickListener(this);
			imgJarec.setOnClickListener(this);
			imgVodolija.setOnClickListener(this);
			imgRibi.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View v) {
			// Stays empty if the clicked id matches no image, and TestFragment then receives an
			// empty sign.
			String sign="";
			switch (v.getId()) {
			case R.id.imgOven:
				sign="oven";
				System.out.println("OVEN");
				break;
			case R.id.imgBik:
				sign="bik";
				break;
			case R.id.imgBliznaci:
				sign="bliznaci";
				break;
			case R.id.imgRak:
				sign="rak";
				break;
			case R.id.imgLav:
				sign="lav";
				break;
			case R.id.imgDevica:
				sign="devica";
				break;
			case R.id.imgVaga:
				sign="vaga";
				break;
			case R.id.imgSkorpija:
				sign="skorpija";
				break;
			case R.id.imgStrelec:
				sign="strelec";
				break;
			case R.id.imgJarec:
				sign="jarec";
				break;
			case R.id.imgVodolija:
				sign="vodolija";
				break;
			case R.id.imgRibi:
				sign="ribi";
				break;
			default:
				break;
			}
			// The daily page builds a new bundle per click, while the other three pages reuse the
			// outer bundle and testFragment fields.
			TestFragment testFragment=new TestFragment();
			Bundle theBundle=new Bundle();
			theBundle.putString("horoscope_sign", sign);
			testFragment.setArguments(theBundle);
			// The replacement goes through the outer fragment's manager, so R.id.mainContainer
			// must be a container in the hierarchy that manager controls. No back-stack entry is
			// added.
			android.support.v4.app.FragmentTransaction transaction=manager.beginTransaction();
			transaction.replace(R.id.mainContainer, testFragment, "TestFragment");
			// The transition constant comes from android.app.FragmentTransaction and is passed as
			// a plain int to the support transaction.
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}

		/**
		 * Async task class to get json by making HTTP call
		 * */
		class GetHoroscopeDailyTask extends AsyncTask<String, Void, Boolean> {

			/**
			 * Runs on the calling thread when execute is called, so the dialog appears while the
			 * view is still being built.
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Not cancelable, so the dialog blocks input until onPostExecute dismisses it,
				// whatever the result.
				dialog=new ProgressDialog(context);
				dialog.setMessage(getResources().getString(R.string.vcituvam));
				dialog.setCancelable(false);
				dialog.show();
			}

			/**
			 * The dialog is stored as a field so that onPostExecute can dismiss the same instance
			 * it showed.
			 */
			private ProgressDialog dialog;

			@Override
			protected Boolean doInBackground(String... arg0) {

				try {
					// Each task makes its own client and request; all four pages post the same
					// form body to the same URL and differ only in which JSON section they read.
					DefaultHttpClient httpClient=new DefaultHttpClient();
					HttpPost httpPost=new HttpPost("http://services.example/web_services/index.php/index/horoscope");
					httpPost.setEntity(new UrlEncodedFormEntity(pair));
					HttpResponse httpResponse=httpClient.execute(httpPost);
					HttpEntity httpEntity=httpResponse.getEntity();
					// The body is read before the status is checked, so a non-200 body is read too
					// and then discarded.
					String data=EntityUtils.toString(httpEntity);
					int status=httpResponse.getStatusLine().getStatusCode();
					// For any status other than 200, the hosting activity is finished and the
					// method falls through to return false.
					if(status==200){
						itemDaily=new ItemDaily();
						// getJSONObject and getString throw JSONException when the "daily" object
						// or its "text" or "day" keys are missing; that is caught below and yields
						// false.
						JSONObject jRealObject=new JSONObject(data).getJSONObject("daily");
						itemDaily.setText(jRealObject.getString("text"));
						itemDaily.setDay(jRealObject.getString("day"));
						return true;
					}else{
						//the error toast is shown in onPostExecute
						((Activity)context).finish();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached both for a non-200 status and for any caught network or JSON exception.
				return false;
			}

			/**
			 * Runs on the main thread; the dialog is closed first so it never stays up after a
			 * failure.
			 */
			protected void onPostExecute(Boolean result) {
				//close dialog
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				if(!result){
					// The fixed error message is shown for every failure, with no distinction
					// between network, status and JSON errors.
					Toast.makeText(context, "Не може да се добие врска со серверот. Ве молиме обидете се повторно!", Toast.LENGTH_LONG).show();
				}else{
					// The page may have been detached or removed while the request ran; in that
					// case none of its views are touched.
					if(FragmentDaily.this.isAdded()){
						//set znak slika
						switch (horoscope_sign) {
						// Maps the outer sign key to its drawable; a key not listed here leaves
						// the icon unchanged.
						case "oven": ivZnak.setImageResource(R.drawable.oven); break;
						case "bik": ivZnak.setImageResource(R.drawable.bik); break;
						case "bliznaci": ivZnak.setImageResource(R.drawable.bliznaci); break;
						case "rak": ivZnak.setImageResource(R.drawable.rak); break;
						case "lav": ivZnak.setImageResource(R.drawable.lav); break;
						case "devica": ivZnak.setImageResource(R.drawable.devica); break;
						case "vaga": ivZnak.setImageResource(R.drawable.vaga); break;
						case "skorpija": ivZnak.setImageResource(R.drawable.skorpija); break;
						case "strelec": ivZnak.setImageResource(R.drawable.strelec); break;
						case "jarec": ivZnak.setImageResource(R.drawable.jarec); break;
						case "vodolija": ivZnak.setImageResource(R.drawable.vodolija); break;
						case "ribi": ivZnak.setImageResource(R.drawable.ribi); break;

						default:
							break;
						}
						try{
							//set den danes
							String dateInString=itemDaily.getDay();
							// Expects the day as yyyy-MM-dd; for a value whose month part is 03,
							// Calendar.MONTH gives 2, which maps to R.string.mart below.
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
							Date date=sdf.parse(dateInString);
							GregorianCalendar gc=new GregorianCalendar();
							gc.setTime(date);
							// The date is read through a calendar in the device's default time
							// zone, the same zone the parser used, so the calendar fields match
							// the parsed text.
							int day=gc.get(Calendar.DAY_OF_MONTH);
							int day_week=gc.get(Calendar.DAY_OF_WEEK);
							int mesec=gc.get(Calendar.MONTH);
							int year=gc.get(Calendar.YEAR);
							String weekday="",mesecString="";
							// Calendar numbers weekdays from 1 for SUNDAY to 7 for SATURDAY; a
							// value outside 1 to 7 would leave weekday empty.
							switch (day_week) {
							case 1: weekday=getResources().getString(R.string.nedela); break;
							case 2: weekday=getResources().getString(R.string.ponedelnik); break;
							case 3: weekday=getResources().getString(R.string.vtornik); break;
							case 4: weekday=getResources().getString(R.string.sreda); break;
							case 5: weekday=getResources().getString(R.string.cetvrtok); break;
							case 6: weekday=getResources().getString(R.string.petok); break;
							case 7: weekday=getResources().getString(R.string.sabota); break;

							default:
								break;
							}
							// Calendar.MONTH is zero-based, so 0 through 11 map to the twelve
							// month strings.
							switch (mesec) {
							case 0: mesecString=getResources().getString(R.string.jan); break;
							case 1:	mesecString=getResources().getString(R.string.feb); break;
							case 2: mesecString=getResources().getString(R.string.mart); break;
							case 3: mesecString=getResources().getString(R.string.april); break;
							case 4: mesecString=getResources().getString(R.string.maj); break;
							case 5: mesecString=getResources().getString(R.string.juni); break;
							case 6: mesecString=getResources().getString(R.string.juli); break;
							case 7:	mesecString=getResources().getString(R.string.avg); break;
							case 8:	mesecString=getResources().getString(R.string.sept); break;
							case 9: mesecString=getResources().getString(R.string.okt); break;
							case 10: mesecString=getResources().getString(R.string.noe); break;
							case 11: mesecString=getResources().getString(R.string.dek); break;
							default:
								break;
							}
							// Produces a heading line followed by "weekday, day month year"; for
							// example, day 5 with month index 2 gives a second line of "<weekday>,
							// 5 <mart text> <year>".
							tvDay.setText(getResources().getString(R.string.dneven_horoskop)+"\n"
									+ weekday+", "
									+day+" "
									+mesecString+" "+year);
							//set text
							tvText.setText(Html.fromHtml(itemDaily.getText()));

						}catch (ParseException e) {
							// If the date does not parse, both the date heading and the body text
							// stay unset, but the scroll view below is still made visible.
							e.printStackTrace();
						}
						//set visible
						scrollView.setVisibility(View.VISIBLE);
					}
				}
			}
		}//end async task
	}

	@SuppressLint("ValidFragment")
	private class FragmentWeekly extends Fragment implements View.OnClickListener{

		private ImageView ivZnak;
		private TextView tvDate,tvText;
		private ItemWeekly itemWeekly;
		/**
		 * Filled from the weekly section's integer "love", "work" and "health" values.
		 */
		private RatingBar rbLove,rbWork,rbHealth;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.fragment_nedelen, container, false);
			Log.d("HOROSCOPE FRAGMENT", "FragmentWeekly");

			// The task starts before the views are looked up, for the same main-thread ordering
			// reason as on the daily page.
			new GetHoroscopeWeeklyTask().execute();
			ivZnak=(ImageView) view.findViewById(R.id.ivWeeklyZnak);
			tvText=(TextView) view.findViewById(R.id.tvWeeklyText);
			rbLove=(RatingBar) view.findViewById(R.id.rbLjubov);
			rbWork=(RatingBar) view.findViewById(R.id.rbRabota);
			rbHealth=(RatingBar) view.findViewById(R.id.rbZdravje);
			// The cast and indices expect the rating bar's progress drawable to be a LayerDrawable
			// with at least three layers; layers 1 and 2 are tinted with star_color through
			// SRC_ATOP, and layer 0 keeps its own color.
			LayerDrawable loveStars = (LayerDrawable) rbLove.getProgressDrawable();
			loveStars.getDrawable(1).setColorFilter(getResources().getColor(R.color.star_color), PorterDuff.Mode.SRC_ATOP);
			loveStars.getDrawable(2).setColorFilter(getResources().getColor(R.color.star_color), PorterDuff.Mode.SRC_ATOP);
			LayerDrawable workStars = (LayerDrawable) rbWork.getProgressDrawable();
			workStars.getDrawable(1).setColorFilter(getResources().getColor(R.color.star_color), PorterDuff.Mode.SRC_ATOP);
			workStars.getDrawable(2).setColorFilter(getResources().getColor(R.color.star_color), PorterDuff.Mode.SRC_ATOP);
			LayerDrawable healthStars = (LayerDrawable) rbHealth.getProgressDrawable();
			healthStars.getDrawable(1).setColorFilter(getResources().getColor(R.color.star_color), PorterDuff.Mode.SRC_ATOP);
			healthStars.getDrawable(2).setColorFilter(getResources().getColor(R.color.star_color), PorterDuff.Mode.SRC_ATOP);
			//disable
			rbLove.setEnabled(false);
			rbWork.setEnabled(false);
			rbHealth.setEnabled(false);
			tvDate=(TextView) view.findViewById(R.id.tvWeeklyDate);
			//get relation buttons
			ImageView imgOven=(ImageView) view.findViewById(R.id.imgOven);
			ImageView imgBik=(ImageView) view.findViewById(R.id.imgBik);
			ImageView imgBliznaci=(ImageView) view.findViewById(R.id.imgBliznaci);
			ImageView imgRak=(ImageView) view.findViewById(R.id.imgRak);
			ImageView imgLav=(ImageView) view.findViewById(R.id.imgLav);
			ImageView imgDevica=(ImageView) view.findViewById(R.id.imgDevica);
			ImageView imgVaga=(ImageView) view.findViewById(R.id.imgVaga);
			ImageView imgSkorpija=(ImageView) view.findViewById(R.id.imgSkorpija);
			ImageView imgStrelec=(ImageView) view.findViewById(R.id.imgStrelec);
			ImageView imgJarec=(ImageView) view.findViewById(R.id.imgJarec);
			ImageView imgVodolija=(ImageView) view.findViewById(R.id.imgVodolija);
			ImageView imgRibi=(ImageView) view.findViewById(R.id.imgRibi);

			imgOven.setOnClickListener(this);
			imgBik.setOnClickListener(this);
			imgBliznaci.setOnClickListener(this);
			imgRak.setOnClickListener(this);
			imgLav.setOnClickListener(this);
			imgDevica.setOnClickListener(this);
			imgVaga.setOnClickListener(this);
			imgSkorpija.setOnClickListener(this);
			imgStrelec.setOnClickListener(this);
			imgJarec.setOnClickListener(this);
			imgVodolija.setOnClickListener(this);
			imgRibi.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			String sign="";
			switch (v.getId()) {
			case R.id.imgOven:
				sign="oven";
				System.out.println("OVEN");
				break;
			case R.id.imgBik:
				sign="bik";
				break;
			case R.id.imgBliznaci:
				sign="bliznaci";
				break;
			case R.id.imgRak:
				sign="rak";
				break;
			case R.id.imgLav:
				sign="lav";
				break;
			case R.id.imgDevica:
				sign="devica";
				break;
			case R.id.imgVaga:
				sign="vaga";
				break;
			case R.id.imgSkorpija:
				sign="skorpija";
				break;
			case R.id.imgStrelec:
				sign="strelec";
				break;
			case R.id.imgJarec:
				sign="jarec";
				break;
			case R.id.imgVodolija:
				sign="vodolija";
				break;
			case R.id.imgRibi:
				sign="ribi";
				break;
			default:
				break;
			}
			// Reuses the outer bundle and field, so every TestFragment built from this page or the
			// monthly and yearly pages is handed the same Bundle object with its sign key
			// overwritten.
			testFragment=new TestFragment();
			bundle.putString("horoscope_sign", sign);
			testFragment.setArguments(bundle);
			android.support.v4.app.FragmentTransaction transaction=manager.beginTransaction();
			transaction.replace(R.id.mainContainer, testFragment, "TestFragment");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}

		/**
		 * Async task class to get json by making HTTP call
		 * */
		class GetHoroscopeWeeklyTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... arg0) {

				try {
					DefaultHttpClient httpClient=new DefaultHttpClient();
					HttpPost httpPost=new HttpPost("http://services.example/web_services/index.php/index/horoscope");
					httpPost.setEntity(new UrlEncodedFormEntity(pair));
					HttpResponse httpResponse=httpClient.execute(httpPost);
					HttpEntity httpEntity=httpResponse.getEntity();
					String data=EntityUtils.toString(httpEntity);
					int status=httpResponse.getStatusLine().getStatusCode();
					if(status==200){
						itemWeekly=new ItemWeekly();
						// Reads the "weekly" section; getInt throws JSONException when a rating is
						// missing or not numeric, and the task then returns false.
						JSONObject jRealObject=new JSONObject(data).getJSONObject("weekly");
						itemWeekly.setText(jRealObject.getString("text"));
						itemWeekly.setLove(jRealObject.getInt("love"));
						itemWeekly.setWork(jRealObject.getInt("work"));
						itemWeekly.setHealth(jRealObject.getInt("health"));
						itemWeekly.setStartDate(jRealObject.getString("start_date"));
						itemWeekly.setEndDate(jRealObject.getString("end_date"));
						return true;
					}
					else{
						//the error toast is shown in onPostExecute
						((Activity)context).finish();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}

			/**
			 * No dialog to close here; failure only shows the error toast.
			 */
			protected void onPostExecute(Boolean result) {
				if(!result){
					Toast.makeText(context, "Не може да се добие врска со серверот. Ве молиме обидете се повторно!", Toast.LENGTH_LONG).show();
				}else{
					if(FragmentWeekly.this.isAdded()){
						//set znak slika
						switch (horoscope_sign) {
						case "oven": ivZnak.setImageResource(R.drawable.oven); break;
						case "bik": ivZnak.setImageResource(R.drawable.bik); break;
						case "bliznaci": ivZnak.setImageResource(R.drawable.bliznaci); break;
						case "rak": ivZnak.setImageResource(R.drawable.rak); break;
						case "lav": ivZnak.setImageResource(R.drawable.lav); break;
						case "devica": ivZnak.setImageResource(R.drawable.devica); break;
						case "vaga": ivZnak.setImageResource(R.drawable.vaga); break;
						case "skorpija": ivZnak.setImageResource(R.drawable.skorpija); break;
						case "strelec": ivZnak.setImageResource(R.drawable.strelec); break;
						case "jarec": ivZnak.setImageResource(R.drawable.jarec); break;
						case "vodolija": ivZnak.setImageResource(R.drawable.vodolija); break;
						case "ribi": ivZnak.setImageResource(R.drawable.ribi); break;

						default:
							break;
						}

						// The integer ratings are passed straight to setRating, so the number of
						// stars shown equals the server value up to the bar's star count.
						rbLove.setRating(itemWeekly.getLove());
						rbWork.setRating(itemWeekly.getWork());
						rbHealth.setRating(itemWeekly.getHealth());
						try {
							//set nedela
							String dateStartInString=itemWeekly.getStartDate();
							String dateEndInString=itemWeekly.getEndDate();
							// Only the start day of month, the end day of month and the end month
							// are shown; for example, start day 28 and end day 3 with end month
							// index 1 give "28 <nedelen_do> 3 <feb text>".
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
							Date dateStart=sdf.parse(dateStartInString);
							Date dateEnd=sdf.parse(dateEndInString);
							GregorianCalendar gcStart=new GregorianCalendar();
							gcStart.setTime(dateStart);
							GregorianCalendar gcEnd=new GregorianCalendar();
							gcEnd.setTime(dateEnd);
							int dayStart=gcStart.get(Calendar.DAY_OF_MONTH);
							int day_end=gcEnd.get(Calendar.DAY_OF_MONTH);
							int mesec_end=gcEnd.get(Calendar.MONTH);
							String mesecString="";
							switch (mesec_end) {
							case 0: mesecString=getResources().getString(R.string.jan); break;
							case 1:	mesecString=getResources().getString(R.string.feb); break;
							case 2: mesecString=getResources().getString(R.string.mart); break;
							case 3: mesecString=getResources().getString(R.string.april); break;
							case 4: mesecString=getResources().getString(R.string.maj); break;
							case 5: mesecString=getResources().getString(R.string.juni); break;
							case 6: mesecString=getResources().getString(R.string.juli); break;
							case 7:	mesecString=getResources().getString(R.string.avg); break;
							case 8:	mesecString=getResources().getString(R.string.sept); break;
							case 9: mesecString=getResources().getString(R.string.okt); break;
							case 10: mesecString=getResources().getString(R.string.noe); break;
							case 11: mesecString=getResources().getString(R.string.dek); break;
							default:
								break;
							}
							// The start month is never shown, so a week that crosses a month
							// boundary is labelled with the end month only.
							tvDate.setText(getResources().getString(R.string.nedelen_horoskop)+"\n"
									+dayStart+" "+getResources().getString(R.string.nedelen_do)
									+" "+day_end+" "+mesecString);
							//set text
							tvText.setText(Html.fromHtml(itemWeekly.getText()));
						}catch (Resources.NotFoundException e) {

							// Catching Resources.NotFoundException here keeps a missing string
							// resource from stopping the task's callback; the date and text then
							// stay unset.
							e.printStackTrace();
						}catch (ParseException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}//end aync task

	}


	@SuppressLint("ValidFragment")
	public class FragmentMonthly extends Fragment implements View.OnClickListener{
		private ImageView ivZnak;
		private TextView tvDate,tvText;
		private ItemMonthly itemMonthly;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.fragment_mesecen, container, false);
			Log.d("HOROSCOPE FRAGMENT", "FragmentMonthly");

			// The task starts before the views are assigned, which works because onPostExecute
			// runs on the main thread after this method returns.
			new GetHoroscopeMonthlyTask().execute();
			ivZnak=(ImageView) view.findViewById(R.id.ivMonthlyZnak);
			tvText=(TextView) view.findViewById(R.id.tvMonthlyText);
			tvDate=(TextView) view.findViewById(R.id.tvMonthlyDate);
			//get relation buttons
			ImageView imgOven=(ImageView) view.findViewById(R.id.imgOven);
			ImageView imgBik=(ImageView) view.findViewById(R.id.imgBik);
			ImageView imgBliznaci=(ImageView) view.findViewById(R.id.imgBliznaci);
			ImageView imgRak=(ImageView) view.findViewById(R.id.imgRak);
			ImageView imgLav=(ImageView) view.findViewById(R.id.imgLav);
			ImageView imgDevica=(ImageView) view.findViewById(R.id.imgDevica);
			ImageView imgVaga=(ImageView) view.findViewById(R.id.imgVaga);
			ImageView imgSkorpija=(ImageView) view.findViewById(R.id.imgSkorpija);
			ImageView imgStrelec=(ImageView) view.findViewById(R.id.imgStrelec);
			ImageView imgJarec=(ImageView) view.findViewById(R.id.imgJarec);
			ImageView imgVodolija=(ImageView) view.findViewById(R.id.imgVodolija);
			ImageView imgRibi=(ImageView) view.findViewById(R.id.imgRibi);

			imgOven.setOnClickListener(this);
			imgBik.setOnClickListener(this);
			imgBliznaci.setOnClickListener(this);
			imgRak.setOnClickListener(this);
			imgLav.setOnClickListener(this);
			imgDevica.setOnClickListener(this);
			imgVaga.setOnClickListener(this);
			imgSkorpija.setOnClickListener(this);
			imgStrelec.setOnClickListener(this);
			imgJarec.setOnClickListener(this);
			imgVodolija.setOnClickListener(this);
			imgRibi.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			String sign="";
			switch (v.getId()) {
			case R.id.imgOven:
				sign="oven";
				System.out.println("OVEN");
				break;
			case R.id.imgBik:
				sign="bik";
				break;
			case R.id.imgBliznaci:
				sign="bliznaci";
				break;
			case R.id.imgRak:
				sign="rak";
				break;
			case R.id.imgLav:
				sign="lav";
				break;
			case R.id.imgDevica:
				sign="devica";
				break;
			case R.id.imgVaga:
				sign="vaga";
				break;
			case R.id.imgSkorpija:
				sign="skorpija";
				break;
			case R.id.imgStrelec:
				sign="strelec";
				break;
			case R.id.imgJarec:
				sign="jarec";
				break;
			case R.id.imgVodolija:
				sign="vodolija";
				break;
			case R.id.imgRibi:
				sign="ribi";
				break;
			default:
				break;
			}
			testFragment=new TestFragment();
			bundle.putString("horoscope_sign", sign);
			testFragment.setArguments(bundle);
			android.support.v4.app.FragmentTransaction transaction=manager.beginTransaction();
			transaction.replace(R.id.mainContainer, testFragment, "TestFragment");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}

		/**
		 * Async task class to get json by making HTTP call
		 * */
		class GetHoroscopeMonthlyTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... arg0) {

				try {
					DefaultHttpClient httpClient=new DefaultHttpClient();
					HttpPost httpPost=new HttpPost("http://services.example/web_services/index.php/index/horoscope");
					httpPost.setEntity(new UrlEncodedFormEntity(pair));
					HttpResponse httpResponse=httpClient.execute(httpPost);
					HttpEntity httpEntity=httpResponse.getEntity();
					String data=EntityUtils.toString(httpEntity);
					int status=httpResponse.getStatusLine().getStatusCode();
					if(status==200){
						itemMonthly=new ItemMonthly();
						// Reads "text" plus integer "month" and "year" from the "monthly" section;
						// a missing key fails the whole task.
						JSONObject jRealObject=new JSONObject(data).getJSONObject("monthly");
						itemMonthly.setText(jRealObject.getString("text"));
						itemMonthly.setMonth(jRealObject.getInt("month"));
						itemMonthly.setYear(jRealObject.getInt("year"));
						return true;
					}
					else{
						//the error toast is shown in onPostExecute
						((Activity)context).finish();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}

			protected void onPostExecute(Boolean result) {
				if(!result){
					Toast.makeText(context, "Не може да се добие врска со серверот. Ве молиме обидете се повторно!", Toast.LENGTH_LONG).show();
				}else{
					if(FragmentMonthly.this.isAdded()){
						//set znak slika
						switch (horoscope_sign) {
						case "oven": ivZnak.setImageResource(R.drawable.oven); break;
						case "bik": ivZnak.setImageResource(R.drawable.bik); break;
						case "bliznaci": ivZnak.setImageResource(R.drawable.bliznaci); break;
						case "rak": ivZnak.setImageResource(R.drawable.rak); break;
						case "lav": ivZnak.setImageResource(R.drawable.lav); break;
						case "devica": ivZnak.setImageResource(R.drawable.devica); break;
						case "vaga": ivZnak.setImageResource(R.drawable.vaga); break;
						case "skorpija": ivZnak.setImageResource(R.drawable.skorpija); break;
						case "strelec": ivZnak.setImageResource(R.drawable.strelec); break;
						case "jarec": ivZnak.setImageResource(R.drawable.jarec); break;
						case "vodolija": ivZnak.setImageResource(R.drawable.vodolija); break;
						case "ribi": ivZnak.setImageResource(R.drawable.ribi); break;

						default:
							break;
						}

						//set mesec
						//month -1 because the server month starts at 1
						int month=itemMonthly.getMonth()-1;
						// The year is shown exactly as the server sent it.
						int year=itemMonthly.getYear();
						String mesecString="";
						// A server month outside 1 to 12 gives an index outside 0 to 11 and leaves
						// the month text empty; for example, server month 12 becomes index 11,
						// which maps to R.string.dek.
						switch (month) {
						case 0: mesecString=getResources().getString(R.string.jan); break;
						case 1:	mesecString=getResources().getString(R.string.feb); break;
						case 2: mesecString=getResources().getString(R.string.mart); break;
						case 3: mesecString=getResources().getString(R.string.april); break;
						case 4: mesecString=getResources().getString(R.string.maj); break;
						case 5: mesecString=getResources().getString(R.string.juni); break;
						case 6: mesecString=getResources().getString(R.string.juli); break;
						case 7:	mesecString=getResources().getString(R.string.avg); break;
						case 8:	mesecString=getResources().getString(R.string.sept); break;
						case 9: mesecString=getResources().getString(R.string.okt); break;
						case 10: mesecString=getResources().getString(R.string.noe); break;
						case 11: mesecString=getResources().getString(R.string.dek); break;
						default:
							break;
						}
						// The heading is followed by a second line of "<month text> <year>".
						tvDate.setText(getResources().getString(R.string.mesecen_horoskop)+"\n"+mesecString+" "+year);
						//set text
						tvText.setText(Html.fromHtml(itemMonthly.getText()));
					}
				}
			}
		}//end async task
	}

	@SuppressLint("ValidFragment")
	public class FragmentYearly extends Fragment implements View.OnClickListener{
		private ImageView ivZnak;
		private TextView tvDate,tvText;
		private ItemYearly itemYearly;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.fragment_godisen, container, false);
			Log.d("HOROSCOPE FRAGMENT", "FragmentYearly");

			// The task starts before the views are assigned, relying on the same main-thread
			// ordering as the other pages.
			new GetHoroscopeYearlyTask().execute();
			ivZnak=(ImageView) view.findViewById(R.id.ivYearlyZnak);
			tvDate=(TextView) view.findViewById(R.id.tvYearlyDate);
			tvText=(TextView) view.findViewById(R.id.tvYearlyText);
			//get relation buttons
			ImageView imgOven=(ImageView) view.findViewById(R.id.imgOven);
			ImageView imgBik=(ImageView) view.findViewById(R.id.imgBik);
			ImageView imgBliznaci=(ImageView) view.findViewById(R.id.imgBliznaci);
			ImageView imgRak=(ImageView) view.findViewById(R.id.imgRak);
			ImageView imgLav=(ImageView) view.findViewById(R.id.imgLav);
			ImageView imgDevica=(ImageView) view.findViewById(R.id.imgDevica);
			ImageView imgVaga=(ImageView) view.findViewById(R.id.imgVaga);
			ImageView imgSkorpija=(ImageView) view.findViewById(R.id.imgSkorpija);
			ImageView imgStrelec=(ImageView) view.findViewById(R.id.imgStrelec);
			ImageView imgJarec=(ImageView) view.findViewById(R.id.imgJarec);
			ImageView imgVodolija=(ImageView) view.findViewById(R.id.imgVodolija);
			ImageView imgRibi=(ImageView) view.findViewById(R.id.imgRibi);

			imgOven.setOnClickListener(this);
			imgBik.setOnClickListener(this);
			imgBliznaci.setOnClickListener(this);
			imgRak.setOnClickListener(this);
			imgLav.setOnClickListener(this);
			imgDevica.setOnClickListener(this);
			imgVaga.setOnClickListener(this);
			imgSkorpija.setOnClickListener(this);
			imgStrelec.setOnClickListener(this);
			imgJarec.setOnClickListener(this);
			imgVodolija.setOnClickListener(this);
			imgRibi.setOnClickListener(this);

			return view;
		}

		@Override
		public void onClick(View v) {
			String sign="";
			switch (v.getId()) {
			case R.id.imgOven:
				sign="oven";
				System.out.println("OVEN");
				break;
			case R.id.imgBik:
				sign="bik";
				break;
			case R.id.imgBliznaci:
				sign="bliznaci";
				break;
			case R.id.imgRak:
				sign="rak";
				break;
			case R.id.imgLav:
				sign="lav";
				break;
			case R.id.imgDevica:
				sign="devica";
				break;
			case R.id.imgVaga:
				sign="vaga";
				break;
			case R.id.imgSkorpija:
				sign="skorpija";
				break;
			case R.id.imgStrelec:
				sign="strelec";
				break;
			case R.id.imgJarec:
				sign="jarec";
				break;
			case R.id.imgVodolija:
				sign="vodolija";
				break;
			case R.id.imgRibi:
				sign="ribi";
				break;
			default:
				break;
			}
			testFragment=new TestFragment();
			bundle.putString("horoscope_sign", sign);
			testFragment.setArguments(bundle);
			android.support.v4.app.FragmentTransaction transaction=manager.beginTransaction();
			transaction.replace(R.id.mainContainer, testFragment, "TestFragment");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit();
		}

		/**
		 * Async task class to get json by making HTTP call
		 * */
		class GetHoroscopeYearlyTask extends AsyncTask<String, Void, Boolean> {

			@Override
			protected Boolean doInBackground(String... arg0) {

				try {
					DefaultHttpClient httpClient=new DefaultHttpClient();
					HttpPost httpPost=new HttpPost("http://services.example/web_services/index.php/index/horoscope");
					httpPost.setEntity(new UrlEncodedFormEntity(pair));
					HttpResponse httpResponse=httpClient.execute(httpPost);
					HttpEntity httpEntity=httpResponse.getEntity();
					String data=EntityUtils.toString(httpEntity);
					int status=httpResponse.getStatusLine().getStatusCode();
					if(status==200){
						itemYearly=new ItemYearly();
						JSONObject jRealObject=new JSONObject(data).getJSONObject("yearly");
						itemYearly.setText(jRealObject.getString("text"));
						// Unlike the monthly page, the year is read and stored as a string and
						// shown without any parsing.
						itemYearly.setYear(jRealObject.getString("year"));
						return true;
					}else{
						//the error toast is shown in onPostExecute
						((Activity)context).finish();
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return false;
			}

			protected void onPostExecute(Boolean result) {
				if(!result){
					Toast.makeText(context, "Не може да се добие врска со серверот. Ве молиме обидете се повторно!", Toast.LENGTH_LONG).show();
				}else{
					if(FragmentYearly.this.isAdded()){
						//set znak slika
						switch (horoscope_sign) {
						case "oven": ivZnak.setImageResource(R.drawable.oven); break;
						case "bik": ivZnak.setImageResource(R.drawable.bik); break;
						case "bliznaci": ivZnak.setImageResource(R.drawable.bliznaci); break;
						case "rak": ivZnak.setImageResource(R.drawable.rak); break;
						case "lav": ivZnak.setImageResource(R.drawable.lav); break;
						case "devica": ivZnak.setImageResource(R.drawable.devica); break;
						case "vaga": ivZnak.setImageResource(R.drawable.vaga); break;
						case "skorpija": ivZnak.setImageResource(R.drawable.skorpija); break;
						case "strelec": ivZnak.setImageResource(R.drawable.strelec); break;
						case "jarec": ivZnak.setImageResource(R.drawable.jarec); break;
						case "vodolija": ivZnak.setImageResource(R.drawable.vodolija); break;
						case "ribi": ivZnak.setImageResource(R.drawable.ribi); break;

						default:
							break;
						}
						// The yearly heading is followed by the server's year string on a second
						// line.
						tvDate.setText(getResources().getString(R.string.godisen_horoskop)+"\n"+itemYearly.getYear());
						//set text
						tvText.setText(Html.fromHtml(itemYearly.getText()));
					}
				}
			}
		}//end async task
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// Assumes the action bar tab positions match the pager's page indices 0 to 3.
		viewPager.setCurrentItem(tab.getPosition());
	}
	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		//not used
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		//not used		
	}

	/**
	 * Static access to the adapter built by the latest onCreateView; returns null if no view has
	 * been created yet.
	 */
	public static MyAdapter getAdapter() {
		return adapter;
	}
}
