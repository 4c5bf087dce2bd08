/*
 * Fills the floating window inflated from mzq_float_window for AppMonitorService. setText writes
 * the title and the time text, and a tap on the action view brings MzqJtrwWebActivity forward and
 * broadcasts a request to unbind the trial service.
 */
package com.alnenix.hx;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telsaria.jtrw.mzqjtrw.R;
import com.telsaria.jtrw.mzqjtrw.activity.MzqJtrwWebActivity;
import com.telsaria.jtrw.mzqjtrw.service.AppMonitorService;

/**
 * The trial's floating window: a title, the seconds left, and an action shown with the return
 * hint that leads back to the task page.
 */
public class FloatWindowView extends FloatWindow {
    public boolean finished;
    public View actionView;
    private final TextView titleView;
    private final TextView timeView;

    public FloatWindowView(AppMonitorService service) {
        super(service, R.layout.mzq_float_window);
        titleView = rootView.findViewById(R.id.mzq_float_title);
        timeView = rootView.findViewById(R.id.mzq_float_time);
        actionView = rootView.findViewById(R.id.mzq_float_action);
        actionView.setOnClickListener(v -> backToTask());
    }

    public void setText(String title, String time) {
        titleView.setText(title);
        timeView.setText(time);
    }

    // 回到任务页，并通知任务页解绑试玩服务
    private void backToTask() {
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        // NEW_TASK is needed because the context is the service, not an activity; REORDER_TO_FRONT
        // brings a running web activity forward instead of starting another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        Intent msg = new Intent("com.telsaria.jtrw.mzqjtrw.activity.MzqMsgReceiver");
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action get it.
        msg.putExtra("unBindService", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(msg);
    }
}
