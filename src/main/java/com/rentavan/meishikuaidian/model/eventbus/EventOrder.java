package com.rentavan.meishikuaidian.model.eventbus;

/**
 * Event carrying the order number of an order that was placed, finished or cancelled.
 */
public class EventOrder {
    private String orderNo;

    public EventOrder(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
