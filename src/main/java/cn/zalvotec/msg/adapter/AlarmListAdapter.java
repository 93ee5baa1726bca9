/*
 * Binds Alarm rows to msg_item_alarm views for one message type and routes taps to a listener.
 * setData replaces the list, fills each alarm's showTime from the date part of CreateTime and
 * refreshes. getView then fills title, time, content and unread dot and binds a click handler to
 * the row's position.
 */
package cn.zalvotec.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.ui.MsgListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one message page. A tap on a traffic-card message (code LLK...) goes to
 * onTrafficItemClick, any other to onItemClick.
 */
public class AlarmListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Compared with MsgListFragment.GONGGAO to decide whether a title names a device.
     */
    private int mMsgType;
    private List<Alarm> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onTrafficItemClick(int position);
    }

    public AlarmListAdapter(Context context, int msgType) {
        mContext = context;
        mMsgType = msgType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Keeps the caller's list itself, so getData returns that same list; data must not be null,
     * and a CreateTime shorter than ten characters is kept whole.
     */
    public void setData(List<Alarm> data) {
        mData = data;
        for (Alarm alarm : mData) {
            // The date part of "yyyy-MM-ddTHH:mm:ss".
            alarm.showTime = alarm.CreateTime == null ? "" : alarm.CreateTime.substring(0, Math.min(10, alarm.CreateTime.length()));
        }
        notifyDataSetChanged();
    }

    public List<Alarm> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Alarm getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mData.get(position).Id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; every field is set again below, so a
        // reused row shows nothing stale.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_item_alarm, parent, false);
        }
        final Alarm alarm = mData.get(position);
        TextView title = convertView.findViewById(R.id.tv_alarm_title);
        // Notices belong to no device.
        title.setText(mMsgType == MsgListFragment.GONGGAO ? mContext.getString(R.string.msg_notice) : mContext.getString(R.string.msg_device, alarm.TerId));
        // The T separator becomes a space and anything past 19 characters is cut, leaving date and
        // time to the second.
        String time = alarm.CreateTime == null ? "" : alarm.CreateTime.replace("T", " ");
        ((TextView) convertView.findViewById(R.id.tv_alarm_time)).setText(time.length() > 19 ? time.substring(0, 19) : time);
        ((TextView) convertView.findViewById(R.id.tv_alarm_content)).setText(alarm.Content);
        // INVISIBLE rather than GONE keeps read and unread rows the same width.
        convertView.findViewById(R.id.v_unread).setVisibility(alarm.IsRead ? View.INVISIBLE : View.VISIBLE);
        // A new listener on each bind lets a recycled view report its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener == null) {
                    return;
                }
                // A null code counts as an ordinary alarm.
                if (alarm.AlarmCode != null && alarm.AlarmCode.startsWith("LLK")) {
                    mOnItemClickListener.onTrafficItemClick(position);
                } else {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
