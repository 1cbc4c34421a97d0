package app.ralnodor.forwhatsapp.sticker.king;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerContentProvider extends ContentProvider {

    /**
     * onCreate checks that this authority starts with the app's package name, and every URI
     * pattern in the matcher is registered under it.
     */
    private static final String AUTHORITY = "app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider";

    /**
     * Matches the "metadata" pattern registered in onCreate, so a query on it returns one row per
     * known pack.
     */
    public static Uri metadataUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath("metadata")
            .build();
    /**
     * Column names of the pack cursor, in the order buildPackCursor fills each row.
     */
    private static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    private static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    private static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    private static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    private static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    private static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    private static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    private static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    private static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    private static final String LICENSE_AGREENMENT_WEBSITE = "sticker_pack_license_agreement_website";
    /**
     * Column names of the per-pack sticker cursor built by buildStickerCursor.
     */
    private static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    private static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";
    /**
     * Match codes returned by uriMatcher, which getType and query switch on. They must differ from
     * UriMatcher.NO_MATCH, which is -1.
     */
    private static final int METADATA = 1;
    private static final int METADATA_CODE = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    private static final int THUMBNAIL_IMAGE = 5;
    /**
     * getType returns a directory type for list queries and an item type for a single pack's
     * metadata.
     */
    private static final String METADATA_URI_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider.metadata";
    private static final String METADATA_CODE_URI_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider.metadata";
    private static final String STICKERS_URI_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider.stickers";
    private static final String IMAGE_PNG = "image/png";
    private static final String IMAGE_WEBP = "image/webp";
    /**
     * Reused on every successful load: each success overwrites its three top-level keys before the
     * object is serialized and parsed.
     */
    JSONObject contentJson = new JSONObject();
    /**
     * Static, so all provider instances share it. Patterns are added in onCreate and again after
     * each successful load, so asset patterns build up over the process lifetime.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Stays null until a load parses successfully or getStickerPacks restores the cached list, or
     * an empty one when nothing is cached.
     */
    private List<StickerPack> stickerPacks;

    /**
     * Returns as soon as the request is queued; the pack list and the asset URI patterns change
     * only later, inside onSuccess.
     */
    private void loadStickerPacks() {


        com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
        httpClient.get(ServerUrls.publicUrl + "allstickerpacks?", null, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decodes the body with the platform default charset.
                String json = new String(responseBody);

                com.google.gson.Gson gson = new com.google.gson.Gson();
                // Gson maps a JSON array in the response onto StickerPack objects, whose id, name,
                // icon and count drive everything below.
                StickerPack[] serverPacks = gson.fromJson(json, StickerPack[].class);

                JSONArray packsJsonArray = new JSONArray();

                for (StickerPack serverPack : serverPacks) {

                    JSONArray stickers = new JSONArray();

                    // Sticker file names are numbered from 1 to count; a count of 3 gives
                    // image1.webp, image2.webp and image3.webp, the same names
                    // StickerPackDetailsActivity.startDownload requests from the server.
                    for (int i = 1; i <= serverPack.getCount(); i++) {
                        JSONObject sticker = new JSONObject();
                        try {
                            sticker.put("image_file", "image" + i + ".webp");
                            // Every sticker gets the same emoji twice.
                            JSONArray emojis = new JSONArray();
                            emojis.put("☕");
                            emojis.put("☕");
                            sticker.put("emojis", emojis);
                            stickers.put(sticker);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    JSONObject content = new JSONObject();
                    try {
                        // The tray image file is the last segment of the icon path, so an icon of
                        // "packs/7/tray.png" yields "tray.png".
                        String[] iconPathSegments = serverPack.getIcon().split("/");

                        content.put("identifier", serverPack.getId());
                        content.put("name", serverPack.getName());
                        // The publisher is fixed, and the contact and policy fields are empty
                        // strings.
                        content.put("publisher", "Sticker King");
                        content.put("tray_image_file", iconPathSegments[iconPathSegments.length - 1]);
                        content.put("publisher_email", "");
                        content.put("publisher_website", "");
                        content.put("privacy_policy_website", "");
                        content.put("license_agreement_website", "");
                        content.put("stickers", stickers);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    packsJsonArray.put(content);

                }
                try {
                    contentJson.put("android_play_store_link", "https://play.google.com/store/apps/details?id=" + "app.ralnodor.forwhatsapp.sticker.king");
                    contentJson.put("ios_app_store_link", "");
                    contentJson.put("sticker_packs", packsJsonArray);
                    // The JSON built above goes through the same parser as a contents.json file. A
                    // parse failure becomes a RuntimeException thrown from the response callback,
                    // and the previous list stays in place.
                    try (InputStream contentsInputStream = new ByteArrayInputStream(contentJson.toString().getBytes())) {
                        stickerPacks = ContentFileParser.parseStickerPacks(contentsInputStream);
                    } catch (IOException | IllegalStateException e) {
                        throw new RuntimeException("contents.json file has some issues: " + e.getMessage(), e);
                    }

                    // Caches the parsed list so that getStickerPacks can restore it while the
                    // field is still null.
                    com.orhanobut.hawk.Hawk.put("STICKER_PACK_LIST", stickerPacks);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Registers each pack's exact tray path as THUMBNAIL_IMAGE and each sticker path
                // as STICKERS_ASSET, so getType answers image/png or image/webp for them. Until a
                // load has registered a path, getType throws IllegalArgumentException for it.
                for (StickerPack stickerPack : getStickerPacks()) {
                    uriMatcher.addURI(AUTHORITY, "stickers_asset/" + stickerPack.identifier + "/" + stickerPack.trayImageFile, THUMBNAIL_IMAGE);

                    for (StickerInfo sticker : stickerPack.getStickers()) {
                        uriMatcher.addURI(AUTHORITY, "stickers_asset/" + stickerPack.identifier + "/" + sticker.fileName, STICKERS_ASSET);
                    }
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // Failure only shows a toast, and the list keeps whatever getStickerPacks
                // supplies.
                Toast.makeText(getContext(), "ERROR" + throwable.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });


    }

    public List<StickerPack> getStickerPacks() {
        // falls back to the list cached by the last successful load, or to no packs before any
        if (stickerPacks == null) {
            stickerPacks = com.orhanobut.hawk.Hawk.get("STICKER_PACK_LIST", new ArrayList<StickerPack>());
        }
        return stickerPacks;
    }

    /**
     * The platform creates the provider through this public no-argument constructor.
     */
    public StickerContentProvider() {
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // The provider is read-only: delete, insert and update all throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case METADATA:
                return METADATA_URI_TYPE;
            case METADATA_CODE:
                return METADATA_CODE_URI_TYPE;
            case STICKERS:
                return STICKERS_URI_TYPE;
            case STICKERS_ASSET:
                return IMAGE_WEBP;
            case THUMBNAIL_IMAGE:
                return IMAGE_PNG;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Objects.requireNonNull, used below, is available from API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onCreate() {
        final String authority = AUTHORITY;
        if (!authority.startsWith(Objects.requireNonNull(getContext()).getPackageName())) {
            throw new IllegalStateException("your authority (" + authority + ") for the content provider should start with your package name: " + getContext().getPackageName());
        }

        //the call to get the metadata for the sticker packs.
        uriMatcher.addURI(authority, "metadata", METADATA);

        //the call to get the metadata for single sticker pack. * represent the identifier
        uriMatcher.addURI(authority, "metadata/*", METADATA_CODE);

        //gets the list of stickers for a sticker pack, * respresent the identifier.
        uriMatcher.addURI(authority, "stickers/*", STICKERS);

        // The fetch completes asynchronously, so queries arriving before it finishes are answered
        // from the Hawk cache or an empty list.
        loadStickerPacks();

        com.orhanobut.hawk.Hawk.init(getContext()).build();

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) {

        uriMatcher.match(uri);

        List<String> pathSegments = uri.getPathSegments();
        // The pack identifier is the second-to-last path segment; for stickers_asset/7/image1.webp
        // it is "7". A URI with fewer than two segments throws IndexOutOfBoundsException here.
        String identifier = pathSegments.get(pathSegments.size() - 2);

        // Only names ending in .png or .webp are served; any other URI gets null.
        if (uri.toString().endsWith(".png") || uri.toString().endsWith(".webp"))

        {
            try {
                File file = null;
                String filesDir = getContext().getFilesDir().getAbsolutePath();

                String fileName = pathSegments.get(pathSegments.size() - 1);

                // only plain names may select a file inside the sticker pack folders
                if (identifier.contains("/") || identifier.contains("..") || fileName.contains("/") || fileName.contains("..")) {
                    return null;
                }

                // For identifier "7" and file "image1.webp", this opens
                // <filesDir>/stickerpacks/7/image1.webp.
                file = new File(filesDir + "/stickerpacks/" + identifier + "/" + fileName);
                // The descriptor is read-only; a missing file is caught below and yields null.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        } else

        {
            return null;
        }


    }








    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only metadata and sticker-list URIs can be queried; asset URIs are reached through
        // openFile instead.
        switch (uriMatcher.match(uri)) {
            case METADATA:
                return buildMetadataCursor(uri);
            case METADATA_CODE:
                return buildSinglePackCursor(uri);
            case STICKERS:
                return buildStickerCursor(uri);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor buildMetadataCursor(@NonNull Uri uri) {
        return buildPackCursor(uri, getStickerPacks());
    }

    /**
     * Picks the first pack whose identifier equals the last path segment. If none matches, the
     * cursor has columns but no rows.
     */
    private Cursor buildSinglePackCursor(@NonNull Uri uri) {
        final String identifier = uri.getLastPathSegment();
        List<StickerPack> matchingPacks = new ArrayList<>();
        for (StickerPack stickerPack : getStickerPacks()) {
            if (identifier.equals(stickerPack.identifier)) {
                matchingPacks = Collections.singletonList(stickerPack);
                break;
            }
        }
        return buildPackCursor(uri, matchingPacks);
    }

    /**
     * Adds one row per pack, with values in the same order as the column names. The notification
     * URI lets observers registered on this URI hear about changes.
     */
    private Cursor buildPackCursor(@NonNull Uri uri, List<StickerPack> stickerPackList) {
        final MatrixCursor cursor = new MatrixCursor(new String[]{
                StickerContentProvider.STICKER_PACK_IDENTIFIER_IN_QUERY,
                StickerContentProvider.STICKER_PACK_NAME_IN_QUERY,
                StickerContentProvider.STICKER_PACK_PUBLISHER_IN_QUERY,
                StickerContentProvider.STICKER_PACK_ICON_IN_QUERY,
                StickerContentProvider.ANDROID_APP_DOWNLOAD_LINK_IN_QUERY,
                StickerContentProvider.IOS_APP_DOWNLOAD_LINK_IN_QUERY,
                StickerContentProvider.PUBLISHER_EMAIL,
                StickerContentProvider.PUBLISHER_WEBSITE,
                StickerContentProvider.PRIVACY_POLICY_WEBSITE,
                StickerContentProvider.LICENSE_AGREENMENT_WEBSITE
        });
        for (StickerPack stickerPack : stickerPackList) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(stickerPack.identifier);
            builder.add(stickerPack.name);
            builder.add(stickerPack.publisher);
            builder.add(stickerPack.trayImageFile);
            builder.add(stickerPack.androidPlayStoreLink);
            builder.add(stickerPack.iosAppLink);
            builder.add(stickerPack.publisherEmail);
            builder.add(stickerPack.publisherWebsite);
            builder.add(stickerPack.privacyPolicyWebsite);
            builder.add(stickerPack.licenseAgreementWebsite);

        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    private Cursor buildStickerCursor(@NonNull Uri uri) {
        // Adds rows from every pack whose identifier matches, since the loop does not stop at the
        // first match. Emojis are joined with commas, so two coffee emojis become "☕,☕".
        final String identifier = uri.getLastPathSegment();
        final MatrixCursor cursor = new MatrixCursor(new String[]{StickerContentProvider.STICKER_FILE_NAME_IN_QUERY, StickerContentProvider.STICKER_FILE_EMOJI_IN_QUERY});
        for (StickerPack stickerPack : getStickerPacks()) {
            if (identifier.equals(stickerPack.identifier)) {
                for (StickerInfo sticker : stickerPack.getStickers()) {
                    cursor.addRow(new Object[]{sticker.fileName, TextUtils.join(",", sticker.emojis)});
                }
            }
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
