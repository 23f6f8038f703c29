/*
 * Shows one article. onCreateView reads the id and optional image_url arguments, binds the views
 * and starts GetArticleTask, which posts the id to the article service off the main thread. On
 * success onPostExecute publishes the article's gallery into the static list, fills the title and
 * HTML text, and loads the image with Picasso; on any failure it shows the no-connection toast
 * instead. The static list starts empty and is only replaced by a successful load, so a tap on the
 * image before the task finishes opens the gallery with whatever list is there at that moment.
 */
package com.obrelia.droid.article;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelia.droid.MainActivity;
import com.obrelia.droid.R;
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
 * One article, loaded by the "id" argument: title, image and HTML text. Tapping the image opens
 * the article's gallery in DFragment, which reads it through getGallery().
 */
public class FragmentArticlePage extends Fragment implements View.OnClickListener {
    /**
     * Static, so it outlives this fragment and is shared by every article page; it is swapped for
     * a new list, never appended to, and only when an article loads successfully.
     */
    private static ArrayList<String> gallery = new ArrayList<String>();
    private Context context;
    /**
     * imageUrl starts from the arguments and may be filled by the background task from the
     * article's image_name when the argument is absent.
     */
    private String id, imageUrl;
    private TextView tvArticleTitle, tvArticleText;
    private ImageView ivArticleImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        context = getActivity();
        id = getArguments().getString("id");
        // A page opened from a shared link has no image_url; the article's own image is used then.
        imageUrl = getArguments().getString("image_url");
        tvArticleTitle = (TextView) view.findViewById(R.id.tvArticleTitle);
        tvArticleText = (TextView) view.findViewById(R.id.tvArticleText);
        ivArticleImage = (ImageView) view.findViewById(R.id.ivArticleImage);
        ivArticleImage.setOnClickListener(this);
        // The screen name carries the article id, e.g. "Article: 10046".
        MainActivity.sendScreenViewAnalytics("Article: " + id);
        // The task is an inner class, so it reads id and imageUrl and writes into this instance's
        // views.
        new GetArticleTask().execute();
        return view;
    }

    @Override
    public void onClick(View v) {
        // replace plus addToBackStack means Back pops the gallery and restores this article page.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.mainContainer, new DFragment(), "Gallery");
        transaction.addToBackStack("Gallery");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    public static ArrayList<String> getGallery() {
        return gallery;
    }

    /**
     * Parameters given to execute are ignored; the request uses the enclosing fragment's id.
     */
    public class GetArticleTask extends AsyncTask<String, Void, Boolean> {
        private String title, text;
        private ArrayList<String> images = new ArrayList<String>();

        @Override
        protected Boolean doInBackground(String... params) {
            // The id is sent as a form-encoded POST body, e.g. id=10046.
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("id", id));
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://services.example/web_services/index.php/index/article");
                httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                String data = EntityUtils.toString(httpResponse.getEntity());
                // Any status other than 200 falls through to return false, the same as an I/O or
                // JSON error.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    JSONObject jObject = new JSONObject(data);
                    // getString throws JSONException when a key is missing, so an article without
                    // title, text, gallery, or image_name when it is needed, counts as a failure.
                    title = jObject.getString("title");
                    text = jObject.getString("text");
                    // Only when the caller gave no image_url does the article's image_name take
                    // its place; a URL passed in by a tile wins.
                    if (imageUrl == null) {
                        imageUrl = jObject.getString("image_name");
                    }
                    // Gallery entries keep the server's order; an empty array gives an empty
                    // gallery and still succeeds.
                    JSONArray jArray = jObject.getJSONArray("gallery");
                    for (int i = 0; i < jArray.length(); i++) {
                        images.add(jArray.getString(i));
                    }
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
            // Runs on the main thread, so the views and the static gallery are only touched from
            // here.
            if (!result) {
                Toast.makeText(context, "Не може да се добие врска со серверот. Ве молиме обидете се повторно!", Toast.LENGTH_LONG).show();
            } else {
                // The list is swapped in only on success, so a failed load leaves the previous
                // article's gallery in place.
                gallery = images;
                tvArticleTitle.setText(title);
                // The text is HTML from the server; Html.fromHtml turns its tags into styled text,
                // so markup is not shown raw.
                tvArticleText.setText(Html.fromHtml(text));
                // Picasso shows the placeholder until imageUrl has loaded.
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.placeholder)
                        .into(ivArticleImage);
            }
        }
    }
}
