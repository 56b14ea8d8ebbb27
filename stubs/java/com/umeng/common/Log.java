/* Stand-in for the Umeng SDK's com.umeng.common.Log: only its debug-log switch. */
package com.umeng.common;

public class Log {

	public static boolean LOG = false;
}
