// Stand-in for the longevitysoft android-plist library (not the real library): a plist value
// that is not a container.
package com.longevitysoft.android.xml.plist.domain;

public interface IPListSimpleObject<E> {

    E getValue();
}
