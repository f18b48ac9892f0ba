// Stand-in for FloatMenu (com.noober.menu; not served here): one entry of the menu.
package com.noober.menu;

public class MenuItem {
    private String item;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }
}
