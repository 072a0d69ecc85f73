/*
 * Declares an empty public class with no fields or methods.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

public class Fragments {

}
