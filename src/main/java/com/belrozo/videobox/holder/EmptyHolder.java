/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.belrozo.videobox.holder;

public class EmptyHolder {
}
