package com.zalvirix.mydrumpad.pad;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user who uploads or comments on pads. Parcelable, since it travels as an Intent extra.
 */
public class PadUser implements Parcelable {

    private String id;
    private String username;
    private String displayName;
    private String email;
    private String pictureUrl;
    private String thumbnailUrl;

    public PadUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(username);
        out.writeString(displayName);
        out.writeString(email);
        out.writeString(pictureUrl);
        out.writeString(thumbnailUrl);
    }

    public static final Parcelable.Creator<PadUser> CREATOR = new Parcelable.Creator<PadUser>() {
        @Override
        public PadUser createFromParcel(Parcel in) {
            PadUser user = new PadUser(in.readString());
            user.username = in.readString();
            user.displayName = in.readString();
            user.email = in.readString();
            user.pictureUrl = in.readString();
            user.thumbnailUrl = in.readString();
            return user;
        }

        @Override
        public PadUser[] newArray(int size) {
            return new PadUser[size];
        }
    };
}
