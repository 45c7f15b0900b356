/*
 * Mutable holder for one nearby place: title, address, place id, coordinates, a checked flag and a
 * colour resource id. Each field is set through its setter and read through its getter, with no
 * checks, so unset strings stay null and unset numbers stay 0.
 */
package com.ixbevex.gipsi.maps;

/**
 * A place near the user, shown in the check-in list. color is a colour resource id.
 */
public class NearByPlaces {
    private String title;
    private String address;
    private String placeId;
    /**
     * Latitude and longitude are plain doubles, so 0 is both a real value and the unset default.
     */
    private double latitude;
    private double longitude;
    /**
     * Selection state of the list row, false until setChecked is called.
     */
    private boolean checked;
    /**
     * Holds a resource id, not a colour value, so it must be resolved before drawing.
     */
    private int color;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
