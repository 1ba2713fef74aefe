/*
 * Callback told which TextView and list position changed.
 */
package com.rentavan.meishikuaidian.inter;

import android.widget.TextView;

public interface ListUpdateSubscribe {

	public void  updateList(TextView item,int position);
	
	
	
}
