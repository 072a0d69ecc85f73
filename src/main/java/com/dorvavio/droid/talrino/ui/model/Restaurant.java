package com.dorvavio.droid.talrino.ui.model;

import java.io.Serializable;

/**
 * A restaurant of the restaurant list; the same record as a search result.
 */
public class Restaurant extends SearchResultRestaurant implements Serializable {
}
