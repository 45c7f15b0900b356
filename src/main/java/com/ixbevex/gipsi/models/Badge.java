/*
 * Holds one badge's id, name, description, icon, point text and an optional PopUp.HomeScreen.
 * Equality and hashing use the id alone, so sets and maps treat two badges with the same id as one
 * even when their other fields differ.
 */
package com.ixbevex.gipsi.models;

import com.ixbevex.gipsi.utils.PopUp;

/**
 * A badge, won or still to be won. Two badges are equal when their ids are equal.
 */
public class Badge {
    private int id;
    private String name;
    private String description;
    private String icon;
    /**
     * point is public with a getter but no setter, so callers assign it directly; popUp has no
     * accessors at all.
     */
    public String point;
    public PopUp.HomeScreen popUp;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPoint() {
        return point;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Badge)) return false;
        // Only id is compared; for example two badges with id 7 are equal whatever their names.
        return id == ((Badge) o).id;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids always give equal hash codes.
        return id;
    }

    @Override
    public String toString() {
        return "Badge{id=" + id + ", name='" + name + "', point='" + point + "'}";
    }
}
