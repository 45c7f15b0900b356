// Stand-in for Play services' DataBuffer: a list of results that is emptied by release().
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DataBuffer<T> implements Iterable<T> {
    private final List<T> items;

    protected DataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }

    public void release() {
        items.clear();
    }
}
