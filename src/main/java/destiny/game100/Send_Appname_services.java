/*
 * Reports the app name in the background, once per execute. The address comes from resources when
 * the task is built.
 */
package destiny.game100;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the app's name to the service whose address is the string appname_service_url, as a
 * form field "name" in an HTTP POST. A failure is dropped: the report is not retried.
 */
public class Send_Appname_services extends AsyncTask<String, Void, Void> {
    private final String url;

    public Send_Appname_services(Context context) {
        url = context.getString(R.string.appname_service_url);
    }

    @Override
    protected Void doInBackground(String... names) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // Example: the name My Game becomes the body name=My+Game, since URLEncoder turns
            // spaces into plus signs.
            out.write(("name=" + URLEncoder.encode(names[0], "UTF-8")).getBytes("UTF-8"));
            out.close();
            // Reading the response code makes the connection send the body and wait for the reply;
            // the code itself is not checked.
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
        }
        return null;
    }
}
