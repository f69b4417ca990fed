package com.example.boge;

/** A cell of the warehouse menu (MainActivity); shown like the IoT grid's ChildItem. */
public class MenuItem extends ChildItem {
    /**
     * Adds nothing to ChildItem; its code is the key CategoryAdapter looks up in SCREENS.
     */
    public MenuItem(String name, String title, int imageRes, String code) {
        super(name, title, imageRes, code);
    }
}
