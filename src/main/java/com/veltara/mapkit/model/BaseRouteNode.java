/*
 * Base for route nodes; each subclass passes a fixed category string naming its kind.
 */
package com.veltara.mapkit.model;

/**
 * 所有节点的基类
 */
public abstract class BaseRouteNode {

    protected String category;

    public BaseRouteNode(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }
}
