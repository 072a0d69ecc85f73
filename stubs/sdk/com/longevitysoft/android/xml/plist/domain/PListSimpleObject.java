// Stand-in for the longevitysoft android-plist library (not the real library): a string,
// integer, real, boolean or date value of a plist.
package com.longevitysoft.android.xml.plist.domain;

public class PListSimpleObject<E> implements IPListSimpleObject<E> {

    private final E value;

    public PListSimpleObject(E value) {
        this.value = value;
    }

    @Override
    public E getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
