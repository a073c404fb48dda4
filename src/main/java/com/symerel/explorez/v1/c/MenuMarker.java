/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.symerel.explorez.v1.c;

public interface MenuMarker {
}
