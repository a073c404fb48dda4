package com.symerel.explorez.v1.d;

/**
 * Checked exception with no fields or message of its own.
 */
public class ShredException extends Exception {
	
}
