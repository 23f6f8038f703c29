/*
 * Loads the app menu in the background and then starts loading the home page. doInBackground
 * empties the shared static catList and sends an HTTP POST. It parses the JSON array reply into
 * categories, each holding a list of subcategories. onPostExecute starts GetHomePageTask if that
 * worked, or shows a long toast if it failed. Other code reads the list through getCatList, which
 * holds a usable menu only after a successful run.
 */
package com.obrelia.droid.menu;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obrelia.droid.homepage.GetHomePageTask;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMenuTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	/**
	 * Static, so it is shared by every instance and outlives each run. Each run clears it first,
	 * so a second run (the app opened again in the same process) does not add the menu twice.
	 */
	private static ArrayList<ItemMenuCategory> catList = new ArrayList<ItemMenuCategory>(); 
	/**
	 * These three are per-item scratch fields that are overwritten on each loop pass and only
	 * matter during doInBackground.
	 */
	private ItemMenuCategory catItem;
	private ItemMenuSubCategory subCatItem;
	private ArrayList<ItemMenuSubCategory> subCatList;
	
	public GetMenuTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		catList.clear();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://services.example/web_services/index.php/index/menu");
			HttpResponse response = client.execute(post);
			// For any status other than 200, the body is never read and catList stays empty.
			if(response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				String data = EntityUtils.toString(entity);
				// The body must be a JSON array of objects that each have "title" and "alias". A
				// missing key throws, the failure is caught below, and the result is false while
				// the categories parsed so far stay in catList.
				JSONArray jArray = new JSONArray(data);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);

					catItem = new ItemMenuCategory();
					catItem.setTitle(jObject.get("title").toString());
					catItem.setAlias(jObject.get("alias").toString());

					subCatList = new ArrayList<ItemMenuSubCategory>();
					// A missing or non-array "subcategory" gives an empty list, so the category is
					// still added. Each subcategory object needs "title", "alias" and "id".
					JSONArray jArraySub = getArray(jObject, "subcategory");
					for (int j = 0; j < jArraySub.length(); j++) {
						subCatItem = new ItemMenuSubCategory();
						JSONObject jObjectSub = jArraySub.getJSONObject(j);
						
						subCatItem.setTitle(jObjectSub.get("title").toString());
						subCatItem.setAlias(jObjectSub.get("alias").toString());
						subCatItem.setId(jObjectSub.get("id").toString());
						
						subCatList.add(subCatItem);
						
					}
					
					catItem.setSubCategory(subCatList);
					
					catList.add(catItem);
				}	
				return true;
			}else{
				return false;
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
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// doInBackground only ever returns true or false, so unboxing here cannot meet a null.
		if(!result){
			Toast.makeText(context, "Не може да се добие врска со серверот. Ве молиме обидете се повторно!", Toast.LENGTH_LONG).show();
		}else{
			// Chaining the tasks here means the home page request starts only after the menu has
			// loaded.
			new GetHomePageTask(context).execute();
		}
	}
	
	// Returns the array stored under the key, or an empty array if it is missing or not an array.
	private JSONArray getArray(JSONObject jObject, String key){
		JSONArray jArraySub;
		try {
			jArraySub = (JSONArray) jObject.get(key);
		} catch (JSONException e) {
			jArraySub = new JSONArray();
		} catch (ClassCastException e) {
			jArraySub = new JSONArray();
		}
		return jArraySub;
	}

	/**
	 * Returns the shared live list itself, so its contents change whenever another run clears and
	 * refills it.
	 */
	public static ArrayList<ItemMenuCategory> getCatList() {
		return catList;
	}

}
