/* Stand-in for the Getui push SDK's constants: the "action" extra of the broadcast its push service sends to the app's receiver. */
package com.igexin.slavesdk;

public class Consts {

	/** The broadcast carries a pushed message, as the byte array extra "payload". */
	public static final int GET_MSG_DATA = 10001;
}
