/*
 * Carries one named colour and its integer id, and lets Android pass it between components as a
 * Parcelable, with CREATOR rebuilding it through the parcel constructor.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One colour of the edge lighting gradient, stored in the music database (EdgeEntityStore). The
 * id is 0 until the entity is inserted.
 */
public class EdgeEntity implements Parcelable {
    private int id;
    private String name;
    private int color;

    /**
     * Leaves id 0, name null and color 0 until the setters fill them in.
     */
    public EdgeEntity() {
    }

    /**
     * Reads id, name and color in the same order writeToParcel writes them; changing the order on
     * one side alone would shift every later value.
     */
    protected EdgeEntity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        color = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(color);
    }

    public static final Creator<EdgeEntity> CREATOR = new Creator<EdgeEntity>() {
        @Override
        public EdgeEntity createFromParcel(Parcel in) {
            return new EdgeEntity(in);
        }

        @Override
        public EdgeEntity[] newArray(int size) {
            return new EdgeEntity[size];
        }
    };
}
