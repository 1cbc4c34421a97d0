/*
 * Sends a sticker pack to WhatsApp through its enable-sticker-pack intent and reacts to the
 * result. A cancel with data only logs the validation error, a cancel with no data opens a dialog
 * pointing to the WhatsApp store listing, and any other result leads to an interstitial ad or a
 * rate-the-app dialog. A PreferenceStore flag "RATE" decides between those two and is set once the
 * user taps rate. onCreate must run before a result arrives, because it creates the preferences
 * and loads the interstitial that the result handling reads.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.ralnodor.forwhatsapp.sticker.king.model.PreferenceStore;

public abstract class BaseAddStickerPackActivity extends BaseActivity {

     /**
      * Holds the "RATE" flag; it is created in onCreate and created again in addStickerPack.
      */
     PreferenceStore preferences;
     /**
      * Created and loaded in onCreate; it is shown only after isLoaded reports that loading
      * finished.
      */
     InterstitialAd interstitialAd;

    /**
     * Builds and shows the rate dialog; any exception while building it is printed and swallowed,
     * so the user simply sees no dialog.
     */
    private void showRateDialog() {


        try {

            final Dialog dialog = new Dialog(BaseAddStickerPackActivity.this, R.style.ThemeWithCorners);

            dialog.setContentView(R.layout.rateapp_dialog);

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;

            Button btnRateUs = dialog.findViewById(R.id.btnrateus);
            Button btnNoThanks = dialog.findViewById(R.id.btnnothanks);

            btnRateUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is stored before the store is opened, so the dialog is not offered
                    // again even when no store app is found.
                    preferences.putBoolean("RATE",true);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(BaseAddStickerPackActivity.this, R.string.cannot_find_play_store, Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });

            btnNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining to rate shows the interstitial instead, if it has finished
                    // loading.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.Google_INTER));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * This method adds a sticker pack to WhatsApp.
     *
     * @param identifier        The identifier of the sticker pack.
     * @param stickerPackName   The name of the sticker pack.
     */
    protected void addStickerPack(final String identifier, final String stickerPackName) {

        preferences = new PreferenceStore(BaseAddStickerPackActivity.this);
        final Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            // Request code 200 ties this launch to the matching branch in onActivityResult; if no
            // activity handles the action, a toast is shown and no result comes back.
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    final String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        Log.e("AddStickerPackActivity", "Validation failed:" + validationError);
                    }
                } else {
                    new UpdateWhatsAppDialogFragment().show(getSupportFragmentManager(), "sticker_pack_not_added");
                }
            } else {
                // Any result other than RESULT_CANCELED counts as success. Example: on the first
                // success with RATE false the dialog shows; tapping rate stores true, so the next
                // success skips the dialog and goes straight to the ad.
                if (preferences.getBoolean("RATE", false)) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } else {
                    showRateDialog();
                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferenceStore(BaseAddStickerPackActivity.this);
        loadInterstitialAd();
    }

    /**
     * Shown when adding a pack was cancelled without result data; OK dismisses it, and the neutral
     * button opens a store listing for whichever WhatsApp apps are installed.
     */
    public static final class UpdateWhatsAppDialogFragment extends androidx.fragment.app.DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> onPositiveClick(dialog, id))
                    .setNeutralButton(R.string.add_pack_fail_prompt_update_play_link, (dialog, id) -> onNeutralClick(dialog, id))
                    .create();

        }

        private void onPositiveClick(DialogInterface dialog, int id) {
            dismiss();
        }

        private void onNeutralClick(DialogInterface dialog, int id) {
            openWhatsAppListing();
        }

        /**
         * Picks the listing from which packages are installed: both gives the developer page, one
         * gives that app's details page, and neither returns without opening anything. Example:
         * with only the business app installed, the details URL for whatsAppBusinessPackage is
         * opened.
         */
        private void openWhatsAppListing() {
            // getActivity is null once the fragment is detached, so nothing is opened then.
            if (getActivity() != null) {
                final PackageManager packageManager = getActivity().getPackageManager();
                boolean isConsumerWhatsappInstalled = AppUtils.isPackageInstalled(AppUtils.whatsAppPackage, packageManager);
                boolean isSmbWhatsappInstalled = AppUtils.isPackageInstalled(AppUtils.whatsAppBusinessPackage, packageManager);
                String listingUrl;

                if (isConsumerWhatsappInstalled && isSmbWhatsappInstalled) {
                    listingUrl = "https://play.google.com/store/apps/developer?id=WhatsApp+Inc.";
                } else if (isConsumerWhatsappInstalled) {
                    listingUrl = "http://play.google.com/store/apps/details?id=" + AppUtils.whatsAppPackage;
                } else if (isSmbWhatsappInstalled) {
                    listingUrl = "http://play.google.com/store/apps/details?id=" + AppUtils.whatsAppBusinessPackage;
                } else {
                    return;
                }
                openInPlayStore(listingUrl);
            }
        }

        private void openInPlayStore(String url) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Limiting the intent to the store package means a device without it reaches the catch
            // and gets a toast rather than a browser.
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.cannot_find_play_store, Toast.LENGTH_LONG).show();
            }
        }
    }
}
