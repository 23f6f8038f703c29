/*
 * Lists one subcategory's articles. onCreateView reads the id, sub_category and pos arguments,
 * sets the title strip's text and colour, attaches an adapter over the still-empty itemList and
 * starts GetSubCategoryTask. The task posts the id to the subcategory service and parses the JSON
 * array into ItemCategory objects. On success it swaps them into itemList and notifies the
 * adapter; on failure it shows the no-connection toast. Each tile then opens FragmentArticlePage
 * with the article's id and image URL, on the back stack.
 */
package com.obrelia.droid.category;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subcategory's articles, two to a row under a title strip in the menu group's colour.
 */
public class FragmentSubCategoryPage extends Fragment {

	private Context context;
	private FragmentManager manager;
	private String id;
	/**
	 * Starts empty so the list shows no rows until the task replaces it; it is reassigned only on
	 * the main thread.
	 */
	private ArrayList<ItemCategory> itemList = new ArrayList<ItemCategory>();
	/**
	 * Kept as a field so onPostExecute can tell it the data changed.
	 */
	private MyAdapter myAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		context = getActivity();
		manager = getFragmentManager();
		id = getArguments().getString("id");
		String subCategory = getArguments().getString("sub_category");
		// pos picks the strip colour from Variables.catColors; Bundle.getInt gives 0 when the
		// argument is absent.
		int pos = getArguments().getInt("pos");
		TextView tvCategory = (TextView)view.findViewById(R.id.tvCategory);
		tvCategory.setText(subCategory);
		tvCategory.setBackgroundResource(Variables.catColors[pos]);
		tvCategory.setPadding(15, 15, 15, 15);
		ListView lvCategory = (ListView)view.findViewById(R.id.lvCategory);
		myAdapter = new MyAdapter();
		lvCategory.setAdapter(myAdapter);
		MainActivity.sendScreenViewAnalytics("SubCategory: "+subCategory);
		new GetSubCategoryTask().execute();
		return view;
	}

	public class GetSubCategoryTask extends AsyncTask<String, Void, Boolean> {
		private ArrayList<ItemCategory> items = new ArrayList<ItemCategory>();

		@Override
		protected Boolean doInBackground(String... arg0) {
			// The subcategory id travels as a form-encoded POST body.
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("id", id));
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://news-service.example/web_services/index.php/index/subcategory");
				httpPost.setEntity(new UrlEncodedFormEntity(pair));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				String data = EntityUtils.toString(httpResponse.getEntity());
				// A non-200 status, an I/O error or a JSON error all end in false and the toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// The body must be a JSON array of objects that each have id, title and
					// image_name; one missing key throws, and the whole list is dropped.
					JSONArray jArray = new JSONArray(data);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jRealObject = jArray.getJSONObject(i);
						ItemCategory item = new ItemCategory();
						// get(...).toString() accepts numbers as well as strings, so a numeric id
						// such as 10046 becomes "10046".
						item.setId(jRealObject.get("id").toString());
						item.setTitle(jRealObject.get("title").toString());
						item.setImageName(jRealObject.get("image_name").toString());
						items.add(item);
					}
					// An empty array still counts as success and leaves the list with no rows.
					return true;
				}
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
			if (!result) {
				Toast.makeText(context, "Не може да се добие врска со серверот. Ве молиме обидете се повторно!", Toast.LENGTH_LONG).show();
			} else {
				// The reference is replaced and the adapter notified on the main thread, so the
				// adapter never reads a half-filled list.
				itemList = items;
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	// Adapter showing articles 2 * pos and 2 * pos + 1 in row pos
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rounds up: 5 articles give (5 + 1) / 2 = 3 rows, 4 give 2, and none gives 0.
			return (itemList.size() + 1) / 2;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused as is; bind then sets each tile's visibility, title, image
			// and listener again for the new position.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.item_layout_home_page, parent, false);
			}
			bind((RelativeLayout)row.findViewById(R.id.rlFrontPageLeftArticle),
					(ImageView)row.findViewById(R.id.ivFrontPageLeftImage),
					(TextView)row.findViewById(R.id.tvFrontPageLeftTitle), 2 * pos);
			// With 5 articles, row 2 binds index 4 on the left and index 5 on the right, and bind
			// hides the right tile.
			bind((RelativeLayout)row.findViewById(R.id.rlFrontPageRightArticle),
					(ImageView)row.findViewById(R.id.ivFrontPageRightImage),
					(TextView)row.findViewById(R.id.tvFrontPageRightTitle), 2 * pos + 1);
			return row;
		}

		// An odd last article leaves the right tile of the last row empty.
		private void bind(RelativeLayout tile, ImageView image, final TextView title, int index) {
			if (index >= itemList.size()) {
				// INVISIBLE still takes up its layout space, unlike GONE.
				tile.setVisibility(View.INVISIBLE);
				return;
			}
			// Set back to visible because a recycled row may have hidden this tile for a shorter
			// last row.
			tile.setVisibility(View.VISIBLE);
			// Final, so the click listener opens the article this tile showed when it was bound.
			final ItemCategory item = itemList.get(index);
			title.setText(item.getTitle());
			Picasso.with(context)
			.load(item.getImageName())
			.placeholder(R.drawable.placeholder)
			.into(image, new Callback.EmptyCallback() {

				@Override
				public void onSuccess() {
					// The title is made visible only once the image has loaded; if loading fails,
					// the title keeps whatever visibility it already had.
					title.setVisibility(View.VISIBLE);
				}
			});
			tile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", item.getId());
					// Passing the image URL lets the article page show the tile's image without
					// waiting for image_name from the server.
					bundle.putString("image_url", item.getImageName());
					FragmentArticlePage articlePage = new FragmentArticlePage();
					articlePage.setArguments(bundle);
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.replace(R.id.mainContainer, articlePage, "ArticlePage");
					transaction.addToBackStack("ArticlePage");
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					transaction.commit();
				}
			});
		}
	}
}
