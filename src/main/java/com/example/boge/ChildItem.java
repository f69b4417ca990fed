package com.example.boge;

/** One cell of a sectioned grid: its function code (FUNC1…), title and icon. */
public class ChildItem {
    private final String name;
    private final String title;
    private final int imageRes;
    private final String code;

    /**
     * All fields are final, so a cell's code is fixed once it is built.
     */
    public ChildItem(String name, String title, int imageRes, String code) {
        this.name = name;
        this.title = title;
        this.imageRes = imageRes;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }

    /**
     * Must match a SCREENS key exactly, case included.
     */
    public String getCode() {
        return code;
    }
}
