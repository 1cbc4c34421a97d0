/*
 * A sticker pack that Gson fills from server JSON (id, name, icon, count) and that also carries
 * the metadata a content provider exposes, plus selection and whitelist flags set through setters.
 * Instances travel between components as Parcelables, but only id, name, icon and count are
 * written to and read from the parcel, so every other field arrives at its default. setStickers
 * keeps count in step with the attached sticker list.
 */
package app.ralnodor.forwhatsapp.sticker.king.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.ralnodor.forwhatsapp.sticker.king.StickerInfo;

public class StickerPack implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("count")
    @Expose
    private Integer count;
    private boolean selected;
    private boolean whitelisted;
    // What the content provider hands to WhatsApp
    public String identifier;
    public String publisher;
    public String trayImageFile;
    public String publisherEmail;
    public String publisherWebsite;
    public String privacyPolicyWebsite;
    public String licenseAgreementWebsite;
    public String androidPlayStoreLink;
    public String iosAppLink;
    private List<StickerInfo> stickers;

    /**
     * A pack read back from the provider; its identifier is the server id as text.
     */
    public StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, int count) {
        this.identifier = identifier;
        // identifier must be decimal text: "42" gives id 42, and non-numeric text makes
        // Integer.valueOf throw NumberFormatException.
        this.id = Integer.valueOf(identifier);
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.count = count;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a leading byte of 0 means the
     * Integer was null, otherwise an int follows.
     */
    protected StickerPack(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        icon = in.readString();
        if (in.readByte() == 0) {
            count = null;
        } else {
            count = in.readInt();
        }
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    public void setAndroidPlayStoreLink(String androidPlayStoreLink) {
        this.androidPlayStoreLink = androidPlayStoreLink;
    }

    public void setIosAppLink(String iosAppLink) {
        this.iosAppLink = iosAppLink;
    }

    public List<StickerInfo> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerInfo> stickers) {
        this.stickers = stickers;
        // count follows the list and overrides whatever the JSON gave; a list of 30 stickers sets
        // count to 30.
        this.count = stickers.size();
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte precedes each nullable Integer so null survives the round trip; any
        // change to this order must be mirrored in the Parcel constructor.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(icon);
        if (count == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(count);
        }
    }
}
