// Stand-in for KosalGeek's PostResponseAsyncTask, written for this project: POSTs the given fields as
// a UTF-8 form to execute()'s url and hands the reply body to processFinish ("" on any failure).
package com.kosalgeek.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {
    private final Context context;
    private final HashMap<String, String> postData;
    private final boolean showLoadingMessage;
    private final AsyncResponse delegate;
    private ProgressDialog progress;

    public PostResponseAsyncTask(Context context, HashMap<String, String> postData,
                                 boolean showLoadingMessage, AsyncResponse delegate) {
        this.context = context;
        this.postData = postData == null ? new HashMap<String, String>() : postData;
        this.showLoadingMessage = showLoadingMessage;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        if (showLoadingMessage) progress = ProgressDialog.show(context, null, "Loading...", true);
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection c = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : postData.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
            c = (HttpURLConnection) new URL(urls[0]).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
            if (c.getResponseCode() / 100 != 2) return "";
            // The lines are joined without line breaks, so a one-line reply comes back without its newline.
            StringBuilder reply = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) reply.append(line);
            }
            return reply.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (c != null) c.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progress != null && progress.isShowing()) progress.dismiss();
        if (delegate != null) delegate.processFinish(result);
    }
}
