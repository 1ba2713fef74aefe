package com.rentavan.meishikuaidian.model.eventbus;

/**
 * Event carrying the id of a deleted order.
 */
public class EventOrderDelect {
    private String orderId;

    public EventOrderDelect(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
