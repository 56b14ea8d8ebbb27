/*
 * Describes one selectable property by name, with itemvalue mapping string keys to lists of
 * strings.
 */
package com.raltelio.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PropertyBean implements Serializable {
	private static final long serialVersionUID = -7188187991419491774L;

	private String itemname;
	/**
	 * Declared as HashMap and ArrayList, which are both Serializable, so this field's declared
	 * type does not block serializing the bean.
	 */
	private HashMap<String, ArrayList<String>> itemvalue;

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	public HashMap<String, ArrayList<String>> getItemvalue() {
		return itemvalue;
	}

	public void setItemvalue(HashMap<String, ArrayList<String>> itemvalue) {
		this.itemvalue = itemvalue;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
