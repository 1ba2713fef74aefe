/*
 * Stand-in for Baidu's map SDK view (com.baidu.mapapi.map.MapView), a map renderer that no
 * registry serves: a plain grey area where the map would be drawn.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffe0e0e0);
    }
}
