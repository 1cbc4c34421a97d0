package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import app.ralnodor.forwhatsapp.sticker.king.model.PreferenceStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads each URL given to execute() into the app's private files directory, one folder per
 * pack, and drives the shared progress dialog of StickerPackDetailsActivity.
 */
public class StickerPackDownloadTask extends AsyncTask<String, String, String> {

    Context context;
    int packId;

    PreferenceStore preferences;

    public StickerPackDownloadTask(Context context, int packId) {
        this.context = context;
        this.packId = packId;
        preferences = new PreferenceStore(context);
    }

    /**
     * Each URL is tried on its own. A failure logs, dismisses the dialog and posts a toast, then
     * the loop moves on to the next URL. Returns null when every URL was saved, else the last URL
     * that failed.
     */
    protected String downloadFiles(String... urls) {
        String failedUrl = null;
        int count = urls.length;
        for (int i = 0; i < count; i++) {
            try {
                // For ".../cats/image1.webp" the folder is "cats" and the file is "image1.webp",
                // so every URL needs at least two path segments.
                String[] downloadPath = urls[i].split("/");
                // Create a new folder with the pack name
                File folder = new File(context.getFilesDir().getAbsolutePath() + "/stickerpacks/" + downloadPath[downloadPath.length - 2]);

                // mkdirs also creates the "stickerpacks" parent on first use.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                System.out.println("Downloading");
                URL url = new URL(urls[i]);

                URLConnection connection = url.openConnection();

                connection.connect();
                connection.getContentLength();
                // download the file; both streams are closed on every path
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     // Output stream
                     OutputStream output = new FileOutputStream((folder) + "/" + downloadPath[downloadPath.length - 1])) {
                    byte data[] = new byte[1024];

                    int read;
                    // Only the first `read` bytes are written, since the last chunk is usually
                    // shorter than the buffer.
                    while ((read = input.read(data)) != -1) {
                        // writing data to file
                        output.write(data, 0, read);
                    }
                    // flushing output
                    output.flush();
                }

            } catch (Exception e) {
                failedUrl = urls[i];
                Log.e("Error: ", e.getMessage());
                StickerPackDetailsActivity.progressDialog.dismiss();
                // Toasts need a looper thread, so show it on the main thread
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, "Something went's wrong please try again", Toast.LENGTH_SHORT).show());
            }
        }
        return failedUrl;
    }

    /**
     * Runs after every URL has been tried, failed ones included. DOWNLOAD is stored as true only
     * when none failed.
     */
    protected void onDownloadComplete(String result) {
        System.out.println("Downloaded");
        if (result == null) {
            preferences.putBoolean("DOWNLOAD", true);
        }
        StickerPackDetailsActivity.progressDialog.hide();
    }

    protected void onDownloadProgress(String... progress) {
        StickerPackDetailsActivity.progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFiles(params);
    }

    @Override
    protected void onPostExecute(String result) {

        onDownloadComplete(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("Starting download");
        StickerPackDetailsActivity.progressDialog.show();

    }

    @Override
    protected void onProgressUpdate(String... text) {
        onDownloadProgress(text);

    }


}
