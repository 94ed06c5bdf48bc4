/*
 * Declares an empty class with no fields or methods.
 */
package com.qx.fchj150301.willingox.entity;

public class PayOptional {
}
