/*
 * Maps one row of the ORMLite table recentViewTable, storing a JSON string under a string id.
 */
package com.raltelio.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "recentViewTable")
public class RecentViewBean implements Serializable {

    /**
     * id = true makes this column the table's id, so each id value identifies at most one row.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "jsonStr")
    private String jsonStr;

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public RecentViewBean() {

    }

    public RecentViewBean(String id, String jsonStr) {
        this.id = id;
        this.jsonStr = jsonStr;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
