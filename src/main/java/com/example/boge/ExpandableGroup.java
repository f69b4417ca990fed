/*
 * Holds one section for ExpandableGroupAdapter: a header name and the list of child rows, which
 * must be set before the adapter counts it.
 */
package com.example.boge;

import java.util.List;

public class ExpandableGroup {

    private String name;
    private List<ChildItem> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(List<ChildItem> children) {
        this.children = children;
    }

    public List<ChildItem> getChildren() {
        return children;
    }
}
