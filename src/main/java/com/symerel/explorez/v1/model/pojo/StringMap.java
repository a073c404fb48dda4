/*
 * Names a HashMap from String keys to String values, adding no behaviour.
 */
package com.symerel.explorez.v1.model.pojo;

import java.util.HashMap;

public class StringMap extends HashMap<String, String> {
}
