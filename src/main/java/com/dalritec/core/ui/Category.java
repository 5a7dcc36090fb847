package com.dalritec.core.ui;

/**
 * One entry of a category list: its shown name and the group it sits in (for example the user's
 * own categories and the others). Dragging a category onto one of another group moves it there.
 */
public class Category {
    public String name;
    public int group;

    public Category(String name, int group) {
        this.name = name;
        this.group = group;
    }
}
