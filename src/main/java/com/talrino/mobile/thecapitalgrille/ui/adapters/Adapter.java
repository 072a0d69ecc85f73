/*
 * An empty public class with no fields or methods.
 */
package com.talrino.mobile.thecapitalgrille.ui.adapters;

public class Adapter {
}
