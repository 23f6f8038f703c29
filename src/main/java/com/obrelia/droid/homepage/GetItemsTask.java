/*
 * Fetches one more page of front-page entries for the scrolling list and hands them to
 * FragmentHomePage.MyAdapter. The page number sets the start offset as page * 15. Results are
 * parsed into a static list that is cleared at the start of each run. onPostExecute has
 * MyAdapter.updateItems read that list back. Only the front_page array is read here, while slides
 * come only with the first load.
 */
package com.obrelia.droid.homepage;

import android.os.AsyncTask;
import android.util.Log;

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
 * AsyncTask for getting articles, used for the endless scroll view.
 */
public class GetItemsTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Batch size, sent as packet_size and also used as the step between pages.
     */
    private static int numArticles = 15;
    /**
     * Static, so each new task overwrites it. onPostExecute logs the value the latest task set.
     */
    private static int page = 0;
    /**
     * Cleared at the start of each run and read by updateItems after a successful one.
     */
    private static ArrayList<ItemHomePage> homePageList = new ArrayList<ItemHomePage>();
    private ItemHomePage itemHomePage;

    /**
     * The adapter that receives the fetched items.
     */
    private FragmentHomePage.MyAdapter adapter;
    
    /**
     * AsyncTask constructor
     * @param  adapter (MyAdapter) - The initialized adapter from the endless scroll view
     * @param  page (int) - The number of the page of articles to fetch
     */
    public GetItemsTask(FragmentHomePage.MyAdapter adapter, int page) {
        this.adapter = adapter;
        GetItemsTask.page = page;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        homePageList.clear();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("packet_size", Integer.toString(numArticles)));
        // start = page * numArticles, so page 1 asks for entries from 15 and page 2 from 30. The
        // first load from GetHomePageTask covers 0 to 14.
        pairs.add(new BasicNameValuePair("start", Integer.toString((page*numArticles))));

        try{
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpPost httpPost = new HttpPost("http://api.newsportal.example/web_services/index.php/index/index");

            httpPost.setEntity(new UrlEncodedFormEntity(pairs));
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            final HttpEntity httpEntity = httpResponse.getEntity();

            final String data = EntityUtils.toString(httpEntity);

            final int status = httpResponse.getStatusLine().getStatusCode();

            // A non-200 status returns false. The exceptions caught below are printed and make the
            // method return null.
            if(status == 200){
                //JSON parsing for homepage
                JSONArray jArray = new JSONObject(data).getJSONArray("front_page");

                for(int i = 0; i < jArray.length(); i++){
                    JSONObject jRealObject = jArray.getJSONObject(i);
                    itemHomePage = new ItemHomePage();
                    
                    // A missing key throws JSONException, which ends the run with null and leaves
                    // any partial entries unused.
                    itemHomePage.setTitle(jRealObject.get("title").toString());
                    itemHomePage.setId(jRealObject.get("id").toString());
                    itemHomePage.setImageName(jRealObject.get("image_name").toString());
                    itemHomePage.setArticleType(jRealObject.get("type").toString());
                    
                    homePageList.add(itemHomePage);
                }
                return true;
            } //status
            else{
                return false;
            }

        } catch(UnsupportedEncodingException e){
            e.printStackTrace();

        } catch(ClientProtocolException e){
            e.printStackTrace();

        } catch(IOException e){
            e.printStackTrace();

        } catch(JSONException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result){
        super.onPostExecute(result);
        Log.d("start: ", Integer.toString(page*numArticles));
        // On false, null or an empty page the adapter is not updated, so the row count stays as it
        // was.
        if (result != null && result && homePageList.size() > 0) {
            //Update our home page
            adapter.updateItems();
        }
    }

    public static ArrayList<ItemHomePage> getHomePageList() {
        return homePageList;
    }
}
