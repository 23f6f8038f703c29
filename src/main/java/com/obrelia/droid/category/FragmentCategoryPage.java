/*
 * Shows one news category as a header of four featured tiles above a list whose rows pair two
 * articles side by side; tapping a tile or a half-row opens the article page. onCreateView reads
 * the alias, category name and color index from the arguments, clears the lists and builds the
 * POST parameters. It then starts GetCategoryTask before the header and adapter are wired up. The
 * task fills the slide list and the left and right column lists in the background, then
 * onPostExecute fills the header tiles and refreshes the adapter. Every tap path writes id and
 * image_url into one shared bundle and swaps the single article fragment into the main container
 * on the back stack.
 */
package com.obrelia.droid.category;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.droid.MainActivity;
import com.obrelia.droid.R;
import com.obrelia.droid.article.FragmentArticlePage;
import com.obrelia.droid.helpers.Variables;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four header tiles; list rows get separate listeners in
 * MyAdapter.
 */
public class FragmentCategoryPage extends Fragment implements View.OnClickListener {
	
	private TextView tvSlidesLeftTitle, tvSlidesTopTitle, tvSlidesBottomTitle, tvDole, tvCategory;
	private ImageView ivSlidesLeftImage, ivSlidesTopImage, ivSlidesBottomImage, ivDole;
	private ListView lvCategory;
	private RelativeLayout rlSlidesLeftArticle, rlSlidesRightTopArticle, rlSlidesRightBottomArticle, rlDole;
	private Context context;
	private ItemCategory itemCat;
	/**
	 * Header tiles in fetch order: index 0 goes to the left tile, 1 and 2 to the right top and
	 * bottom tiles, and 3 to the rlDole tile, as bound in onPostExecute.
	 */
	private ArrayList<ItemCategory> itemCatListSlides = new ArrayList<ItemCategory>(3);
	/**
	 * Every fetched item, header items included; after trimming, the items from index 4 on are
	 * dealt into left and right.
	 */
	private ArrayList<ItemCategory> itemCatList = new ArrayList<ItemCategory>();
	/**
	 * POST form parameters, built in onCreateView before the task starts, because doInBackground
	 * reads them.
	 */
	private List<NameValuePair> pair;
	/**
	 * Column lists for the adapter rows: row n shows left[n] and right[n], so the two must stay
	 * the same length.
	 */
	private ArrayList<ItemCategory> left, right;
	private MyAdapter myAdapter;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	/**
	 * A single article fragment reused for every tap; each tap overwrites its arguments with the
	 * shared bundle.
	 */
	private FragmentArticlePage articlePage;
	private Bundle bundle;
	private String alias;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		MainActivity.refreshAds();
		context = getActivity();
		// Writes the share title into preferences on every view creation, replacing any earlier
		// value.
		SharedPreferences sharePreferences = context.getSharedPreferences("sharePreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePreferences.edit();
		editor.putString("share_title", getString(R.string.share_title));
		editor.commit();
		bundle = new Bundle();
		articlePage = new FragmentArticlePage();
		manager = getFragmentManager();
		// The arguments must carry alias, category and pos; pos indexes Variables.catColors, so it
		// must lie within that array.
		alias = getArguments().getString("alias");
		String category = getArguments().getString("category");
		int pos = getArguments().getInt("pos");
		// the view is recreated when coming back from an article, so start from empty lists
		itemCatListSlides.clear();
		itemCatList.clear();
		pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("category", alias));
		// The form body sends the category alias and a packet_size of 100.
		pair.add(new BasicNameValuePair("packet_size", "100"));
		left = new ArrayList<ItemCategory>();
		right = new ArrayList<ItemCategory>();
		// The task starts before the list and header views exist. This works because onPostExecute
		// is posted to the main thread and so runs only after onCreateView has returned.
		new GetCategoryTask().execute();
		lvCategory = (ListView)view.findViewById(R.id.lvCategory);
		// Kept invisible until the task succeeds, so a half-filled list never shows behind the
		// progress dialog.
		lvCategory.setVisibility(View.INVISIBLE);
		View header = View.inflate(getActivity(), R.layout.header_layout_home_page, null);
		rlSlidesLeftArticle = (RelativeLayout)header.findViewById(R.id.rlSlidesLeftArticle);
		ivSlidesLeftImage = (ImageView)header.findViewById(R.id.ivSlidesLeftImage);
		tvSlidesLeftTitle = (TextView)header.findViewById(R.id.tvSlidesLeftTitle);
		rlSlidesRightTopArticle = (RelativeLayout)header.findViewById(R.id.rlSlidesRightTopArticle);
		ivSlidesTopImage = (ImageView)header.findViewById(R.id.ivSlidesTopImage);
		tvSlidesTopTitle = (TextView)header.findViewById(R.id.tvSlidesTopTitle);
		rlSlidesRightBottomArticle = (RelativeLayout)header.findViewById(R.id.rlSlidesRightBottomArticle);
		ivSlidesBottomImage = (ImageView)header.findViewById(R.id.ivSlidesBottomImage);
		tvSlidesBottomTitle = (TextView)header.findViewById(R.id.tvSlidesBottomTitle);
		rlDole = (RelativeLayout)header.findViewById(R.id.rlDole);
		ivDole = (ImageView)header.findViewById(R.id.ivDole);
		tvDole = (TextView)header.findViewById(R.id.tvDole);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		lvCategory.addHeaderView(header);
		myAdapter = new MyAdapter();
		lvCategory.setAdapter(myAdapter);
		rlSlidesLeftArticle.setOnClickListener(this);
		rlSlidesRightTopArticle.setOnClickListener(this);
		rlSlidesRightBottomArticle.setOnClickListener(this);
		rlDole.setOnClickListener(this);
		tvCategory = (TextView)view.findViewById(R.id.tvCategory);
		tvCategory.setText(category);
		tvCategory.setBackgroundResource(Variables.catColors[pos]);
		tvCategory.setPadding(15, 15, 15, 15);
		MainActivity.sendScreenViewAnalytics("Category: "+category);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Picks the slide for the tapped tile; each case's index matches the tile that
		// onPostExecute filled from that same slide. Only the four tile ids are registered with
		// this listener.
		switch (v.getId()) {
		case R.id.rlSlidesLeftArticle:
			bundle.putString("id", itemCatListSlides.get(0).getId());
			bundle.putString("image_url", itemCatListSlides.get(0).getImageName());
			break;
		case R.id.rlSlidesRightTopArticle:
			bundle.putString("id", itemCatListSlides.get(1).getId());
			bundle.putString("image_url", itemCatListSlides.get(1).getImageName());
			break;
		case R.id.rlSlidesRightBottomArticle:
			bundle.putString("id", itemCatListSlides.get(2).getId());
			bundle.putString("image_url", itemCatListSlides.get(2).getImageName());
			break;
		case R.id.rlDole:
			bundle.putString("id", itemCatListSlides.get(3).getId());
			bundle.putString("image_url", itemCatListSlides.get(3).getImageName());
			break;
		}
		// Replacing the container with the reused articlePage shows the chosen article, and
		// addToBackStack lets Back return to this category page, which then rebuilds its view.
		articlePage.setArguments(bundle);
		transaction = manager.beginTransaction();
		transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
		transaction.addToBackStack("ArticlePage");
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.commit();
	}
	
	/**
	 * Fetches the category off the main thread and fills the slide, full and column lists, which
	 * the header and adapter read once onPostExecute runs.
	 */
	public class GetCategoryTask extends AsyncTask<String, Void, Boolean> {
		
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			dialog = new ProgressDialog(context);
			dialog.setMessage(getResources().getString(R.string.vcituvam));
			// The dialog cannot be cancelled. onPostExecute dismisses it, and on failure the host
			// activity is finished as well.
			dialog.setCancelable(false);
			dialog.show();		
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://news-service.example/web_services/index.php/index/category");
				httpPost.setEntity(new UrlEncodedFormEntity(pair));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				// The body is read before the status check, so it is consumed even when the status
				// is not 200.
				String data = EntityUtils.toString(httpEntity);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					JSONArray jArray = new JSONArray(data);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jRealObject = jArray.getJSONObject(i);
						itemCat = new ItemCategory();
						itemCat.setId(jRealObject.get("id").toString());
						itemCat.setTitle(jRealObject.get("title").toString());
						itemCat.setImageName(jRealObject.get("image_name").toString());
						// The first four items also become header tiles. onClick and onPostExecute
						// read them as slide indices 0 to 3.
						if (i == 0 || i == 1 || i == 2 || i == 3){
							itemCatListSlides.add(itemCat);
						}
						itemCatList.add(itemCat);
					}
					// The pairable part (from index 4 on) is trimmed to an even length so that
					// left and right end up the same size. For example, 21 items leave 17
					// pairable, so the last is dropped and 16 split 8/8. With fewer than four, the
					// negative remainder may also remove one item, and the loop below adds
					// nothing.
					if ((itemCatList.size()-4)%2 != 0) {
						itemCatList.remove(itemCatList.size()-1);
					}
					// Deals the pairable items alternately: with 16 pairable, i=0 sends item 4
					// left and i=1 sends item 5 right, and so on, giving 8 left, 8 right and 8
					// rows.
					for (int i = 0; i < itemCatList.size()-4; i++) {
						if (i%2 == 0) {
							left.add(itemCatList.get(i+4));
						} else {
							right.add(itemCatList.get(i+4));
						}
					}
					return true;					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The failure path closes the dialog, shows a toast and closes the whole activity, not
			// just this fragment.
			if (result == false) {
				dialog.dismiss();
				Toast.makeText(context, "\u041d\u0435 \u043c\u043e\u0436\u0435 \u0434\u0430 \u0441\u0435 \u0434\u043e\u0431\u0438\u0435 \u0432\u0440\u0441\u043a\u0430 \u0441\u043e \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u0442. \u0412\u0435 \u043c\u043e\u043b\u0438\u043c\u0435 \u043e\u0431\u0438\u0434\u0435\u0442\u0435 \u0441\u0435 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e!", Toast.LENGTH_LONG).show();
				((Activity) context).finish();
			} else {
				// Tells the list that the columns now hold rows; getCount reads left.size().
				myAdapter.notifyDataSetChanged();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A category of fewer than four articles leaves the tiles it has no article for
				// hidden.
				if (itemCatListSlides.size() > 0) {
					tvSlidesLeftTitle.setText(itemCatListSlides.get(0).getTitle());
					// Picasso shows the placeholder while loading and calls onSuccess only when
					// the image loads. The empty callback does nothing on error, so after a failed
					// load the title keeps the visibility the layout gives it.
					Picasso.with(context)
					.load(itemCatListSlides.get(0).getImageName())
					.placeholder(R.drawable.placeholder)
					.into(ivSlidesLeftImage, new Callback.EmptyCallback() {

						@Override
						public void onSuccess() {
							tvSlidesLeftTitle.setVisibility(View.VISIBLE);						
						}
					
					});				
				} else {
					rlSlidesLeftArticle.setVisibility(View.INVISIBLE);
				}
				if (itemCatListSlides.size() > 1) {
					tvSlidesTopTitle.setText(itemCatListSlides.get(1).getTitle());
					Picasso.with(context)
					.load(itemCatListSlides.get(1).getImageName())
					.placeholder(R.drawable.placeholder)
					.into(ivSlidesTopImage, new Callback.EmptyCallback() {

						@Override
						public void onSuccess() {
							tvSlidesTopTitle.setVisibility(View.VISIBLE);						
						}
					
					});				
				} else {
					rlSlidesRightTopArticle.setVisibility(View.INVISIBLE);
				}
				if (itemCatListSlides.size() > 2) {
					tvSlidesBottomTitle.setText(itemCatListSlides.get(2).getTitle());
					Picasso.with(context)
					.load(itemCatListSlides.get(2).getImageName())
					.placeholder(R.drawable.placeholder)
					.into(ivSlidesBottomImage, new Callback.EmptyCallback() {

						@Override
						public void onSuccess() {
							tvSlidesBottomTitle.setVisibility(View.VISIBLE);						
						}
					
					});
				} else {
					rlSlidesRightBottomArticle.setVisibility(View.INVISIBLE);
				}
				if (itemCatListSlides.size() > 3) {
					tvDole.setText(itemCatListSlides.get(3).getTitle());
					Picasso.with(context)
					.load(itemCatListSlides.get(3).getImageName())
					.placeholder(R.drawable.placeholder)
					.into(ivDole, new Callback.EmptyCallback() {

						@Override
						public void onSuccess() {
							tvDole.setVisibility(View.VISIBLE);						
						}
					
					});
				} else {
					rlDole.setVisibility(View.INVISIBLE);
				}
				// Shown only on the success path; on failure the activity is finished instead.
				lvCategory.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// Adapter showing one left and one right article per row
	class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return left.size();
		}

		@Override
		public Object getItem(int pos) {
			// Rows are not looked up through getItem or getItemId; getView reads left and right
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one. The child views are looked up again
			// on each call, since no holder is stored on the row.
			View row = convertView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        row = inflater.inflate(R.layout.item_layout_home_page, parent, false);
			} 
			RelativeLayout rlFrontPageLeftArticle = (RelativeLayout)row.findViewById(R.id.rlFrontPageLeftArticle);
			final ImageView ivFrontPageLeftImage = (ImageView)row.findViewById(R.id.ivFrontPageLeftImage);
			final TextView tvFrontPageLeftTitle = (TextView)row.findViewById(R.id.tvFrontPageLeftTitle);
			RelativeLayout rlFrontPageRightArticle = (RelativeLayout)row.findViewById(R.id.rlFrontPageRightArticle);
			final ImageView ivFrontPageRightImage = (ImageView)row.findViewById(R.id.ivFrontPageRightImage);
			final TextView tvFrontPageRightTitle = (TextView)row.findViewById(R.id.tvFrontPageRightTitle);
			// Titles are only ever switched to visible, never hidden again, so a recycled row
			// keeps the title visibility from its earlier use until its new image loads.
			tvFrontPageLeftTitle.setText(left.get(pos).getTitle());
			Picasso.with(context)
			.load(left.get(pos).getImageName())
			.placeholder(R.drawable.placeholder)
			.into(ivFrontPageLeftImage, new Callback.EmptyCallback() {
				
				@Override
				public void onSuccess() {
					tvFrontPageLeftTitle.setVisibility(View.VISIBLE);					
				}					
			});
			tvFrontPageRightTitle.setText(right.get(pos).getTitle());
			Picasso.with(context)
			.load(right.get(pos).getImageName())
			.placeholder(R.drawable.placeholder)
			.into(ivFrontPageRightImage, new Callback.EmptyCallback() {
				
				@Override
				public void onSuccess() {
					tvFrontPageRightTitle.setVisibility(View.VISIBLE);					
				}					
			});
			// New listeners are attached on every bind, so a recycled row opens the article for
			// its current pos; pos is final so the listener can capture it.
			rlFrontPageLeftArticle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same navigation as the header onClick, but reading the left column at this
					// row's position.
					bundle.putString("id", left.get(pos).getId());
					bundle.putString("image_url", left.get(pos).getImageName());
					articlePage.setArguments(bundle);
					transaction = manager.beginTransaction();
					transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
					transaction.addToBackStack("ArticlePage");
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
				}
			});
			rlFrontPageRightArticle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mirrors the left-half listener for the right column at the same position.
					bundle.putString("id", right.get(pos).getId());
					bundle.putString("image_url", right.get(pos).getImageName());
					articlePage.setArguments(bundle);
					transaction = manager.beginTransaction();
					transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
					transaction.addToBackStack("ArticlePage");
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
				}
			});
			return row;
		}
	}

}
