package com.rentavan.meishikuaidian.model.eventbus;

/**
 * Event telling that a restaurant was added to or removed from the favourites.
 */
public class EventBusinessCollect {
    private String id;
    private boolean collect;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }
}
