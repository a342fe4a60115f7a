/*
 * Empty interface; Component's owner field is declared with this type.
 */
package com.calvolia.widget;

public abstract interface Marker
{

}
