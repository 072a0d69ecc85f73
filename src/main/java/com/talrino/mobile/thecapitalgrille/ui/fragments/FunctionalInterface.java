/*
 * Declares an empty annotation type; in this package it shadows java.lang.FunctionalInterface.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

public @interface FunctionalInterface {

}
