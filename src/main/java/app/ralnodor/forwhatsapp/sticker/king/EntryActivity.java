/*
 * An entry screen with two paths: the online button opens StickerCategoryActivity, and the gallery
 * button starts FetchPacksTask. That task loads sticker packs off the main thread and installs
 * each one. It returns a pair whose first item carries an error message and whose second carries
 * the pack list, and onPostExecute sends it to showError or showPacks. The task holds the activity
 * only weakly, so a closed screen is not kept alive, and onDestroy cancels the last task that was
 * started.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

public class EntryActivity extends BaseActivity {

    /**
     * Replaced on every gallery tap, so onDestroy can cancel only the most recent task.
     */
    private FetchPacksTask fetchTask;
    Button onlineButton, galleryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        setContentView(R.layout.activity_entry);

        overridePendingTransition(0, 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupButtons();
    }

    /**
     * fetches the sticker pack content in the background thread
     */
    static class FetchPacksTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {

        /**
         * A weak reference lets the activity be collected while the background work is still
         * running.
         */
        private WeakReference<EntryActivity> activityRef;

        FetchPacksTask(EntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                // If the activity has already been collected, nothing is loaded and the case is
                // reported as an error.
                Context context = activityRef.get();
                if (context != null) {
                    ArrayList<StickerPack> stickerPackList = StickerPackLoader.loadStickerPacks(context);
                    // An empty result is turned into an error, so showPacks only ever gets a list
                    // with at least one pack from this path.
                    if (stickerPackList.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    // Packs are installed one after another on the background thread; any
                    // exception stops the loop and its message becomes the error.
                    for (StickerPack stickerPack : stickerPackList) {
                        StickerPackInstaller.installStickerPack(context, stickerPack);
                    }
                    return new Pair<>(null, stickerPackList);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }
            } catch (Exception e) {
                Log.e("EntryActivity", "error fetching sticker packs", e);
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {
            // Runs on the main thread; all UI work is skipped when the activity is gone.
            EntryActivity entryActivity = activityRef.get();
            if (entryActivity != null) {
                if (stringListPair.first != null) {
                    entryActivity.showError(stringListPair.first);
                } else {
                    entryActivity.showPacks(stringListPair.second);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt doInBackground; once a task is cancelled, AsyncTask calls
        // onCancelled instead of onPostExecute.
        if (fetchTask != null && !fetchTask.isCancelled()) {
            fetchTask.cancel(true);
        }
    }

    private void showError(String error) {
        Log.e("EntryActivity", "error fetching sticker packs, " + error);
        TextView errorMessageTV = findViewById(R.id.error_message);
        errorMessageTV.setText(getString(R.string.error_message, error));
    }

    private void showPacks(ArrayList<StickerPack> stickerPackList) {
        Intent intent;
        // With two or more packs, the list screen receives all of them; with exactly one, its
        // details screen opens directly without an up button. For example, 3 packs open the list,
        // and 1 pack opens the details of pack 0.
        if (stickerPackList.size() > 1) {
            intent = new Intent(this, StickerPackListActivity.class);
            intent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList);
        } else {
            intent = new Intent(this, StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", false);
            intent.putExtra("sticker_pack", stickerPackList.get(0));
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void setupButtons() {
        onlineButton = findViewById(R.id.btnonlinesticker);
        galleryButton = findViewById(R.id.btngallerysticker);

        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntryActivity.this, StickerCategoryActivity.class);
                startActivity(intent);
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on each tap because an AsyncTask instance can be executed
                // only once.
                fetchTask = new FetchPacksTask(EntryActivity.this);
                fetchTask.execute();
            }
        });
    }

}
