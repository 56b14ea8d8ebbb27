/*
 * Carries a push message's text, an action type with its argument, and uin.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class PushMessageBean implements Serializable {
	public String message;

	public int actionType;

	public String actionArgu;

	public String uin;
}
