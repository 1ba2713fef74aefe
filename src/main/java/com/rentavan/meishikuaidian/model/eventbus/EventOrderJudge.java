/*
 * An event object that carries one order id. Two instances are equal when they are of exactly the
 * same class and their ids are either both null or equal strings.
 */
package com.rentavan.meishikuaidian.model.eventbus;

public class EventOrderJudge {
    private String orderId;

    public EventOrderJudge(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because getClass is compared exactly, a subclass instance never equals an
        // EventOrderJudge, even with the same id.
        if (getClass() != obj.getClass())
            return false;
        EventOrderJudge other = (EventOrderJudge) obj;
        if (orderId == null) {
            if (other.orderId != null)
                return false;
        } else if (!orderId.equals(other.orderId))
            return false;
        return true;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

}
