package com.veltara.mapkit.model;

/**
 * A search category: its name and the address of its icon image.
 */
public class IconBean {
    private String name;
    private String draw;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public IconBean(String name, String draw) {
        this.name = name;
        this.draw = draw;
    }

    public String getName() {
        return name;
    }

    public String getDraw() {
        return draw;
    }
}
