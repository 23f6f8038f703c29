package com.obrelia.droid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.obrelia.droid.menu.GetMenuTask;
import com.facebook.Settings;

/**
 * Launch screen that reads an inbound app link into preferences before loading the menu.
 */
public class SplashScreen extends Activity {
    private final String CRASH_REPORT_ID = "YOUR_CRASH_REPORT_ID";
    private final int ID_ARTICLE_LENGTH = 5;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // This file holds the "id" or "znak" picked from an inbound link.
        sharedPreferences = getSharedPreferences("myPreferences", MODE_PRIVATE);
        SharedPreferences sharePreferences = getSharedPreferences("sharePreferences",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.putString("share_title", getString(R.string.share_title));
        editor.commit();
        // The Facebook SDK is initialised before the inbound intent is read for app links.
        Settings.sdkInitialize(this);

        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            // Article links carry a numeric id right before a hyphen;
            // horoscope links end with the sign name after the first hyphen.
            String link = targetUrl.toString();
            String regex = "[0-9]+";
            // Takes the five characters just before a hyphen, e.g. "...x12345-naslov" gives
            // "12345". No hyphen, or fewer than five characters before it, gives no id.
            int first = link.indexOf("-");
            String id = first < ID_ARTICLE_LENGTH ? "" : link.substring(first - ID_ARTICLE_LENGTH)
                    .substring(0, ID_ARTICLE_LENGTH);
            // matches() tests the whole string, so only exactly five digits count as an article
            // id.
            if (id.matches(regex)) {
                editor = sharedPreferences.edit();
                editor.putString("id", id);
                editor.commit();
            } else {
                // The sign is everything after the first hyphen and must equal one of the twelve
                // names exactly.
                String znak = link.substring(first + 1);
                if (znak.equals("oven") || znak.equals("bik") || znak.equals("bliznaci") ||
                        znak.equals("rak") || znak.equals("lav") || znak.equals("devica") ||
                        znak.equals("vaga") || znak.equals("skorpija") || znak.equals("strelec") ||
                        znak.equals("jarec") || znak.equals("vodolija") || znak.equals("ribi")) {
                    System.out.println("HOROSCOPE");
                    editor = sharedPreferences.edit();
                    editor.putString("znak", znak);
                    editor.commit();
                } else {
                    // If the earlier checks fail, each later hyphen is tried in turn, up to the
                    // fourth. If none has five digits before it, or there is none, nothing is
                    // stored.
                    int second = link.indexOf("-", first + 1);
                    id = second < ID_ARTICLE_LENGTH ? "" : link.substring(second - ID_ARTICLE_LENGTH)
                            .substring(0, ID_ARTICLE_LENGTH);
                    if (id.matches(regex)) {
                        editor = sharedPreferences.edit();
                        editor.putString("id", id);
                        editor.commit();
                    } else {
                        int third = link.indexOf("-", second + 1);
                        id = third < ID_ARTICLE_LENGTH ? "" : link.substring(third - ID_ARTICLE_LENGTH)
                                .substring(0, ID_ARTICLE_LENGTH);
                        if (id.matches(regex)) {
                            editor = sharedPreferences.edit();
                            editor.putString("id", id);
                            editor.commit();
                        } else {
                            int fourth = link.indexOf("-", third + 1);
                            id = fourth < ID_ARTICLE_LENGTH ? "" : link.substring(fourth - ID_ARTICLE_LENGTH)
                                    .substring(0, ID_ARTICLE_LENGTH);
                            if (id.matches(regex)) {
                                editor = sharedPreferences.edit();
                                editor.putString("id", id);
                                editor.commit();
                            }
                        }
                    }
                }
            }
        } else {
            // With no link, any id or znak left from an earlier launch is cleared.
            sharedPreferences.edit().clear().commit();
        }
        // commit() writes synchronously, so the stored values are in place before the menu task
        // starts.
        GetMenuTask task = new GetMenuTask(this);
        task.execute(new String[0]);
    }
}
