/*
 * Fetches the first batch of front-page content with one form POST and parses it into ItemHomePage
 * objects in a static list. On success it starts MainActivity and finishes the calling activity.
 * FragmentHomePage later reads the list through getHomePageList, holds that same object and
 * appends to it. Slide entries are added first and front-page entries after them. The context
 * passed in must be an Activity because onPostExecute casts it.
 */
package com.obrelia.droid.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obrelia.droid.MainActivity;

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

public class GetHomePageTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Static, so an offset given to the second constructor stays in place for every later
     * instance. packet_size is sent as 15.
     */
    private static String numArticles = "15", offset = "0";
    /**
     * Shared by every instance and by FragmentHomePage, which holds this same object.
     */
    private static ArrayList<ItemHomePage> homePageList = new ArrayList<ItemHomePage>();
    private ItemHomePage itemHomePage;

    private Context context;

    public GetHomePageTask(Context context) {
        this.context = context;
    }
    
    public GetHomePageTask(Context context, String offset) {
        this.context = context;
        GetHomePageTask.offset = offset;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Each run starts from an empty list, so opening the app again in the same process does
        // not repeat the front page.
        homePageList.clear();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("packet_size", numArticles));
        pairs.add(new BasicNameValuePair("offset", offset));

        try {
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpPost httpPost = new HttpPost("http://api.newsportal.example/web_services/index.php/index/index");

            // The pairs are sent form-encoded, and the server reads packet_size and offset from
            // them.
            httpPost.setEntity(new UrlEncodedFormEntity(pairs));
            final HttpResponse httpResponse = httpClient.execute(httpPost);
            final HttpEntity httpEntity = httpResponse.getEntity();

            // The body is read fully before the status code is checked.
            final String data = EntityUtils.toString(httpEntity);

            final int status = httpResponse.getStatusLine().getStatusCode();
            // Only status 200 is parsed. Any other status returns false and leaves the list empty
            // after the clear above.
            if (status == 200) {
                //JSON parsing for slides
                JSONArray jArray = new JSONObject(data).getJSONArray("slides");

                // Slides are appended before front_page entries because FragmentHomePage treats
                // indices 0 to 3 as header tiles and the rest as grid rows.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jRealObject = jArray.getJSONObject(i);
                    itemHomePage = new ItemHomePage();

                    // get throws JSONException for a missing key. That ends the whole parse with
                    // null and leaves the items added so far in the list.
                    itemHomePage.setTitle(jRealObject.get("title").toString());
                    itemHomePage.setId(jRealObject.get("id").toString());
                    itemHomePage.setImageName(jRealObject.get("image_name").toString());
                    itemHomePage.setArticleType(jRealObject.get("type").toString());

                    homePageList.add(itemHomePage);
                }

                //JSON parsing for homepage
                jArray = new JSONObject(data).getJSONArray("front_page");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jRealObject = jArray.getJSONObject(i);
                    itemHomePage = new ItemHomePage();

                    itemHomePage.setTitle(jRealObject.get("title").toString());
                    itemHomePage.setId(jRealObject.get("id").toString());
                    itemHomePage.setImageName(jRealObject.get("image_name").toString());
                    itemHomePage.setArticleType(jRealObject.get("type").toString());

                    homePageList.add(itemHomePage);
                }
                return true;
            }
            return false;
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null marks an exception and false a non-200 status, and onPostExecute treats both as
        // failure.
        return null;
    }
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Success needs a true result and at least one item. Otherwise a long toast shows and the
        // current activity stays open.
        if (result != null && result && homePageList.size() > 0) {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
        else {
            Toast.makeText(context, "Не може да се добие врска со серверот. Ве молиме обидете се повторно!", Toast.LENGTH_LONG).show();
        }
    }

    public static ArrayList<ItemHomePage> getHomePageList() {
        return homePageList;
    }
}
