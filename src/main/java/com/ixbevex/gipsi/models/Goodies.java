/*
 * Data holder for one goodie with seven string fields, made Parcelable so it can be passed in an
 * Intent or Bundle. writeToParcel writes the fields in a fixed order and the Parcel constructor
 * reads them back in that same order. CREATOR is the entry point Android uses to rebuild an object
 * from a parcel.
 */
package com.ixbevex.gipsi.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A goodie (gift) that can be redeemed for points.
 */
public class Goodies implements Parcelable {
    private String id;
    private String name;
    private String description;
    private String image;
    /**
     * Points and both timestamps are kept as text; nothing here parses them.
     */
    private String points;
    private String createdAt;
    private String updatedAt;

    /**
     * Lets an object be built empty and then filled through the setters.
     */
    public Goodies() {
    }

    /**
     * Reads must follow the order of writeToParcel exactly; a new field has to go in the same
     * position in both, or values land in the wrong fields.
     */
    protected Goodies(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        points = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and
     * final.
     */
    public static final Creator<Goodies> CREATOR = new Creator<Goodies>() {
        @Override
        public Goodies createFromParcel(Parcel in) {
            return new Goodies(in);
        }

        @Override
        public Goodies[] newArray(int size) {
            // Returns an array of the given size filled with nulls.
            return new Goodies[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(points);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
