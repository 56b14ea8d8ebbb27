package com.raltelio.bean;

import java.io.Serializable;

/**
 * 点位下的一个团购
 */
public class MapPointsGroupItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String grouponId;

	public String getGrouponId() {
		return grouponId;
	}
}
