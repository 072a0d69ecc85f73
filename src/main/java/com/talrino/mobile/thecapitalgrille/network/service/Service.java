/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.talrino.mobile.thecapitalgrille.network.service;

public class Service {
}
