// Stand-in for the longevitysoft android-plist library (not the real library): a plist <array>.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

public class Array extends ArrayList<Object> {
}
