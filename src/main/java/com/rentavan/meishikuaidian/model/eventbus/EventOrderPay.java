/*
 * An event object that carries an order number; the number is set by the constructor and can only
 * be read afterwards.
 */
package com.rentavan.meishikuaidian.model.eventbus;

public class EventOrderPay {
    private String orderNo;

    public EventOrderPay(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
