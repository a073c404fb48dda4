/*
 * Talks HTTP to the URLs in Constants.Urls through one private request helper. That helper sends a
 * GET or posts a form, requires status 200 and returns the body as UTF-8 text. fetchPromos parses
 * a JSON array into AppPromo objects, fetchSettings parses a JSON object into a StringMap, and
 * sendResetRequest posts the email and key and returns the trimmed reply.
 */
package com.symerel.explorez.v1.util.remote;

import android.util.Log;

import com.symerel.explorez.v1.Constants;
import com.symerel.explorez.v1.model.ResetRequest;
import com.symerel.explorez.v1.model.pojo.AppPromo;
import com.symerel.explorez.v1.model.pojo.StringMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

/**
 * Calls to the vendor's web server: app promotions, remote settings and the PIN reset request.
 */
public class RemoteApi {

    private static final String TAG = "RemoteApi";

    /**
     * Reads the promotions (a JSON array of objects with the AppPromo field names) into promos.
     * Returns false when the fetch or the parse fails.
     */
    public static boolean fetchPromos(List<AppPromo> promos) {
        try {
            JSONArray array = new JSONArray(request(Constants.Urls.appPromosUrl, null));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                promos.add(new AppPromo(item.getString("name"), item.getString("description"),
                        item.getString("packageId"), item.getString("icon"), item.getDouble("rating")));
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Unable to load app promos", e);
            return false;
        }
    }

    /**
     * Reads the remote settings, a JSON object of preference keys and their string values.
     */
    public static StringMap fetchSettings() throws IOException, JSONException {
        // Unlike fetchPromos, this method throws network and parse errors to its caller.
        JSONObject object = new JSONObject(request(Constants.Urls.remoteSettingsUrl, null));
        StringMap settings = new StringMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            settings.put(key, object.getString(key));
        }
        return settings;
    }

    /**
     * Posts the reset request (email and key) and returns the server's status text, e.g.
     * Constants.Status.statusSent.
     */
    public static String sendResetRequest(ResetRequest request) throws IOException {
        String form = "email=" + URLEncoder.encode(String.valueOf(request.getEmail()), "UTF-8")
                + "&key=" + URLEncoder.encode(String.valueOf(request.getKey()), "UTF-8");
        // trim drops whitespace such as a trailing newline, so the reply can be compared with the
        // status constants.
        return request(Constants.Urls.pinResetUrl, form).trim();
    }

    /**
     * GETs the url, or POSTs the form when it is not null, and returns the answer's text.
     */
    private static String request(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 15 s to connect and 15 s for each read; a timeout throws
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (form != null) {
                // Setting doOutput makes HttpURLConnection send a POST instead of a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, even another 2xx, is thrown as an IOException that
            // carries the code and the url.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including when an exception is thrown above.
            connection.disconnect();
        }
    }
}
