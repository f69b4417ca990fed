/*
 * Plain holder for one menu section: CategoryAdapter shows its title as the header, and counts and
 * binds its items list, which must not be null.
 */
package com.example.boge;

import java.util.List;

/** A titled section of the warehouse menu. */
public class CategoryGroup {
    private String title;
    private List<MenuItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
    }
}
