/*
 * Fetches a URL off the UI thread and reads each line of the body as an integer. The result is
 * handed back on the UI thread through onResponseReceived, which subclasses implement.
 */
package com.obbevel.blocks.master;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public abstract class CallServiceTask extends AsyncTask<String, Void, Long> implements ResponceIF {

    Activity activity;

    protected CallServiceTask(Activity activity) {
        super();
        this.activity = activity;
    }


    @Override
    protected Long doInBackground(String... params) {
        //params - [url]
        String url = params[0];
        // 0 is what comes back when the connection fails or the body is empty.
        long value = 0L;
        try (InputStream input = new URL(url).openStream()) {
            // Read the result from the server; the last number line wins
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A line that is not an integer throws and ends the loop, so value keeps the last
                // line parsed before it.
                value = Integer.parseInt(line);

            }

        } catch (Exception e) {
            //can't do anything
        }
        return value;
    }

    @Override
    protected void onPostExecute(Long result) {
        onResponseReceived(result);
    }

    public abstract void onResponseReceived(Long result);
}
