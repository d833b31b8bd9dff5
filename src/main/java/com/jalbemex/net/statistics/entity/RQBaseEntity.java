package com.jalbemex.net.statistics.entity;

/**
 * A statistics event; subclasses add their own fields, all of which are sent.
 */
public class RQBaseEntity {
    private String userid;
    private String key;
    private String event;
    private String build_id;
    private String floor;

    /**
     * Field names are the JSON keys Gson sends, so renaming one changes the request.
     */
    public RQBaseEntity(String userid, String key, String event, String build_id, String floor) {
        this.userid = userid;
        this.key = key;
        this.event = event;
        this.build_id = build_id;
        this.floor = floor;
    }
}
