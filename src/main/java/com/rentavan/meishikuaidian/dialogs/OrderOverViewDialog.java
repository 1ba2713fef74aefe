/*
 * Shows the items of the current order in a full-screen dialog. Its list is filled by
 * OrderConfirmAdapter from the food data and list subject passed in. Tapping the outer background
 * dismisses the dialog, and the list is sized to three fifths of the screen height.
 */
package com.rentavan.meishikuaidian.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderConfirmAdapter;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;

public class OrderOverViewDialog extends Dialog {

    private Context context;
    private ListSubject listSubject;
    private SimpleFoodData simpleFoodData;

    public OrderOverViewDialog(Context context) {
        super(context);
        this.context = context;
    }

    public OrderOverViewDialog(Context context, int theme,
                               SimpleFoodData simpleFoodData,
                               ListSubject listSubject) {
        super(context, theme);
        this.listSubject = listSubject;
        this.simpleFoodData = simpleFoodData;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_food_dialog);

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // MATCH_PARENT on both axes lets dialog_bg cover the whole screen, so a tap outside the
        // list reaches its dismiss listener.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        LinearLayout bg = (LinearLayout) findViewById(R.id.dialog_bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ListView overViewList = (ListView) findViewById(R.id.order_overview);
        OrderConfirmAdapter orderConfirmAdapter = new OrderConfirmAdapter(context, simpleFoodData, listSubject);
        overViewList.setAdapter(orderConfirmAdapter);
        LinearLayout.LayoutParams mparam = (LinearLayout.LayoutParams) overViewList.getLayoutParams();
        // The integer division happens before the multiply. A 1920-pixel display gives 1920 / 5 =
        // 384, times 3 = 1152; a 1001-pixel display gives 200 times 3 = 600.
        mparam.height = display.getHeight() / 5 * 3;
        overViewList.setLayoutParams(mparam);
    }
}
