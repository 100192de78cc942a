/*
 * Empty type with no fields or behaviour of its own.
 */
package com.weldevia.android.data.model;

public class Footer {

}
