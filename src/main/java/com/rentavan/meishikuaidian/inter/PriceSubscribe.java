/*
 * Callback that receives an updated total price as a Double.
 */
package com.rentavan.meishikuaidian.inter;

public interface PriceSubscribe {

	public void updatePrice(Double totalprice);

}
