/*
 * Shows one alarm that the caller puts in the intent, filling three text views, and closes on the
 * back button.
 */
package cn.zalvotec.msg.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.Alarm;

/**
 * One message, passed under MsgListFragment.ALARM_KEY.
 */
public class MessageInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_info);
        addListener(R.id.rl_return);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.msg_info_title);
        // The extra must be present. A GGG code shows the notice label in place of the terminal
        // id, and the time's T separator becomes a space, so a date-T-time string reads as date
        // and time.
        Alarm alarm = (Alarm) getIntent().getSerializableExtra(MsgListFragment.ALARM_KEY);
        ((TextView) findViewById(R.id.tv_info_device)).setText("GGG".equals(alarm.AlarmCode) ? getString(R.string.msg_notice) : getString(R.string.msg_device, alarm.TerId));
        ((TextView) findViewById(R.id.tv_info_time)).setText(alarm.CreateTime == null ? "" : alarm.CreateTime.replace("T", " "));
        ((TextView) findViewById(R.id.tv_info_content)).setText(alarm.Content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
