// Stand-in for Play services' Places AutocompletePrediction: a city of the list that matches the typed text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final Place place;
    /** The typed text, trimmed and lower-cased. */
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query;
    }

    public String getPlaceId() {
        return place.getId();
    }

    /** The style, when given, marks the part of the text that matches what was typed. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return mark(place.getAddress(), matchStyle);
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return mark(place.getName(), matchStyle);
    }

    private CharSequence mark(CharSequence text, CharacterStyle matchStyle) {
        if (matchStyle == null) {
            return text.toString();
        }
        SpannableString marked = new SpannableString(text);
        int start = text.toString().toLowerCase(Locale.ROOT).indexOf(query);
        if (start >= 0) {
            marked.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return marked;
    }

    @Override
    public String toString() {
        return "AutocompletePrediction{placeId=" + place.getId() + ", fullText=" + place.getAddress() + "}";
    }
}
