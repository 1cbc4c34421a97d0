/*
 * Gson maps each entry of the app list onto these four strings. The description comes from the
 * capitalised key "Description", and icon is a file name that AppListAdapter appends to its icon
 * base URL.
 */
package app.ralnodor.forwhatsapp.sticker.king.thankyou;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("app_name")
    @Expose
    private String appName;
    @SerializedName("app_id")
    @Expose
    private String appId;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("icon")
    @Expose
    private String icon;

    public String getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getDescription() {
        return description;
    }
}
