// Stand-in for Play services' Places AutocompleteFilter: restricts predictions by place type.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    public static final int TYPE_FILTER_NONE = 0;
    public static final int TYPE_FILTER_CITIES = 5;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    /** The city list holds only localities, so no other type filter matches any of its entries. */
    boolean accepts(Place place) {
        return typeFilter == TYPE_FILTER_NONE
                || (typeFilter == TYPE_FILTER_CITIES && place.getPlaceTypes().contains(Place.TYPE_LOCALITY));
    }

    public static final class Builder {
        private int typeFilter = TYPE_FILTER_NONE;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
