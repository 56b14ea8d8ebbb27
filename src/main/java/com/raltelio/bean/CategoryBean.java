/*
 * Describes a category node that can hold child categories of the same type in its category list,
 * forming a tree.
 */
package com.raltelio.bean;

import java.util.ArrayList;

public class CategoryBean {

    public String                 id;
    public String                 name;
    public int                    type;
    public int                    sort;
    public int                    parentId;
    public int                    count;
    public String                 icon;
    public ArrayList<CategoryBean> category;
    @Override
    public String toString() {
        // Includes the child list, so the output recurses through every nested category's
        // toString.
        return "CategoryBean [id=" + id + ", name=" + name + ", type=" + type + ", sort=" + sort + ", parentId=" + parentId + ", count=" + count + ", icon=" + icon + ", category=" + category + "]";
    }
    
    
}
