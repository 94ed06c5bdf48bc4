/*
 * An empty type with no fields or methods; it carries no data.
 */
package com.qx.fchj150301.willingox.entity;

public class HomeNavResp {

}
