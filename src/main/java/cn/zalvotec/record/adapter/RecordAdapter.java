/*
 * Feeds a ListView with a device's record history as chat bubbles of two kinds. Recording rows,
 * whose content is the marker "recordItem", are shown left with a play icon. Command-result rows,
 * whose content is a numeric code turned into a message, are shown right. setData stores the list
 * and marks the first record of each transfer-time group, so that row shows a date header. While
 * RecordActivity.isDeleteClick is set, rows show checkboxes backed by deleteRecordList; otherwise
 * tapping a recording row hands it to OnPlayAudioClickListener.
 */
package cn.zalvotec.record.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.record.R;
import cn.zalvotec.record.data.local.Record;
import cn.zalvotec.record.ui.RecordActivity;
import cn.zalvotec.record.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordAdapter extends BaseAdapter {
    /**
     * Values returned by getItemViewType; they must stay within 0 to getViewTypeCount() minus 1
     * for ListView recycling.
     */
    public static final int RECORD_TYPE = 0;
    public static final int CONTENT_TYPE = 1;

    /**
     * Rows in display order; setData stores the caller's list itself, so later changes to that
     * list show here after notifyDataSetChanged.
     */
    public List<Record> mRecordList = new ArrayList<>();

    private Context mContext;
    /**
     * listSp holds the records that start a new transfer-time group and mLinkMap the group keys
     * already seen; both are rebuilt only in setData.
     */
    private List<Record> listSp = new ArrayList<Record>();
    private Set<String> mLinkMap = new HashSet<String>();

    // ListView 播放的fileName
    public static String isPlayingFileName = "";
    // 删除的消息
    public List<Record> deleteRecordList = new ArrayList<>();

    public RecordAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mRecordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Record mRecordEntity = mRecordList.get(position);
        // Any content other than exactly "recordItem" is treated as a result code and must parse
        // as an integer in getFromContentView; a null content throws here.
        if (mRecordEntity.content.equals("recordItem")) {
            // 表示录音
            return RECORD_TYPE;
        } else {
            return CONTENT_TYPE;
        }
    }

    /**
     * For each record in list order, HashSet.add returns true only for a transfer-time string not
     * seen yet, so the first record of each group lands in listSp. Example: keys A, A, B give
     * listSp = [record 0, record 2], and only those two rows show the date header.
     */
    public void setData(List<Record> listData) {
        this.mRecordList = listData;
        mLinkMap.clear();
        listSp.clear();
        for (Record mRecordEntity : mRecordList) {
            String mTranstime = TimeUtil.getTransferTime(mRecordEntity.UploadTime);
            if (mLinkMap.add(mTranstime)) {
                listSp.add(mRecordEntity);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        final Record mRecordEntity = mRecordList.get(position);

        View view = null;
        // getItemViewType returns only these two values, so view is always set.
        switch (getItemViewType(position)) {
            case RECORD_TYPE:
                view = getFromRecordView(position, convertView, mRecordEntity);
                break;
            case CONTENT_TYPE:
                view = getFromContentView(convertView, mRecordEntity);
                break;
        }

        return view;


    }

    /**
     * Builds or rebinds a command-result bubble; a recycled convertView already carries its
     * ContentViewHolder in its tag, so findViewById runs only on inflate.
     */
    private View getFromContentView(final View convertView, final Record entity) {
        ContentViewHolder contentHolder;
        View view;
        if (convertView == null) {
            contentHolder = new ContentViewHolder();
            view = View.inflate(mContext, R.layout.item_chat_bubble_right, null);
            contentHolder.tv_time = view.findViewById(R.id.tv_time);

            contentHolder.tv_text = view.findViewById(R.id.tv_text);
            contentHolder.tv_time_date = view.findViewById(R.id.tv_time_date);
            contentHolder.iv_send_fail = view.findViewById(R.id.iv_send_fail);
            contentHolder.cb = view.findViewById(R.id.cb_item);
            contentHolder.record_top_top = view.findViewById(R.id.record_top_top);

            view.setTag(contentHolder);
        } else {
            view = convertView;
            contentHolder = (ContentViewHolder) view.getTag();
        }
        contentHolder.tv_time.setText(TimeUtil.getShowTimeRecord(entity.UploadTime, mContext));
        String temp = entity.Title;
        String str = "";
        // content holds the device's result code for the command
        switch (Integer.parseInt(entity.content)) {
            // Codes 0, 10 and 11 with a non-empty Title wrap the title between two hint strings;
            // with an empty or null Title they use a single hint. These hide the failure icon.
            case 0: {
                if (!TextUtils.isEmpty(temp))
                    str = mContext.getResources().getString(R.string.record_hint_5) + temp + mContext.getResources().getString(R.string.record_hint_51);
                else
                    str = mContext.getResources().getString(R.string.record_hint_0);
                contentHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            }
            // Codes 21, 22, 31 and 32 each show a hint with the failure icon visible, as do 12,
            // -1, -2 and -3 further down. Every branch sets the icon's visibility, because the
            // view may be recycled from another row.
            case 21:
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                str = mContext.getResources().getString(R.string.record_hint_21);
                break;
            case 22:
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                str = mContext.getResources().getString(R.string.record_hint_22);
                break;
            case 31:
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                str = mContext.getResources().getString(R.string.record_hint_31);
                break;
            case 32:
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                str = mContext.getResources().getString(R.string.record_hint_32);
                break;
            case 10:
                if (!TextUtils.isEmpty(temp))
                    str = mContext.getResources().getString(R.string.record_hint_52) + temp + mContext.getResources().getString(R.string.record_hint_53);
                else
                    str = mContext.getResources().getString(R.string.record_hint_10);
                contentHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 11:
                if (!TextUtils.isEmpty(temp))
                    str = mContext.getResources().getString(R.string.record_hint_5) + temp + mContext.getResources().getString(R.string.record_hint_51);
                else
                    str = mContext.getResources().getString(R.string.record_hint_11);
                contentHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            // 254 and 255 use literal texts instead of string resources and hide the failure icon.
            case 254:
                str = "开启持续录音成功";
                contentHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 255:
                str = "关闭持续录音成功";
                contentHolder.iv_send_fail.setVisibility(View.GONE);
                break;
            case 12:
                str = mContext.getResources().getString(R.string.record_hint_12);
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case -1:
                str = mContext.getResources().getString(R.string.record_hint_00);
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case -2:
                str = mContext.getResources().getString(R.string.record_hint_000);
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            case -3:
                str = mContext.getResources().getString(R.string.record_hint_0000);
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                break;
            // Unlisted codes reuse the hint of code 22 with the failure icon shown.
            default:
                contentHolder.iv_send_fail.setVisibility(View.VISIBLE);
                str = mContext.getResources().getString(R.string.record_hint_22);
                break;
        }
        contentHolder.tv_text.setText(str);

        if (RecordActivity.isDeleteClick) {
            contentHolder.cb.setVisibility(View.VISIBLE);
            // The listener of the row the view last showed is dropped first, so the box shows this
            // row's choice without changing deleteRecordList.
            contentHolder.cb.setOnCheckedChangeListener(null);
            contentHolder.cb.setChecked(deleteRecordList.contains(entity));
        } else {
            contentHolder.cb.setVisibility(View.GONE);
        }


        // Only the first record of its transfer-time group, as chosen in setData, shows the header
        // with that group's date text.
        if (listSp.contains(entity)) {
            contentHolder.record_top_top.setVisibility(View.VISIBLE);
            contentHolder.tv_time_date.setText(TimeUtil.getTransferTime(entity.UploadTime));
        } else {
            contentHolder.record_top_top.setVisibility(View.GONE);
        }

        // The listener is attached after setChecked so binding does not write to deleteRecordList;
        // later taps add or remove this row's record. Removal uses Record.equals, as does contains
        // above.
        contentHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deleteRecordList.add(entity);
                } else {
                    deleteRecordList.remove(entity);
                }
            }
        });
        return view;
    }

    /**
     * Builds or rebinds a recording bubble; holder is final so the click listener below can reach
     * this row's checkbox.
     */
    private View getFromRecordView(int position, final View convertView, final Record entity) {
        View view;
        final RecordViewHolder holder;
        if (convertView == null) {
            holder = new RecordViewHolder();
            view = View.inflate(mContext, R.layout.item_chat_bubble_left, null);
            holder.tv_time = view.findViewById(R.id.tv_time);

            holder.tv_text = view.findViewById(R.id.tv_text);
            holder.tv_time_date = view.findViewById(R.id.tv_time_date);
            holder.iv_record_body = view.findViewById(R.id.iv_record_body);
            holder.iv_voice = view.findViewById(R.id.iv_voice);
            holder.tv_is_read = view.findViewById(R.id.tv_is_read);
            holder.cb = view.findViewById(R.id.cb_item);
            holder.record_left_rl = view.findViewById(R.id.record_left_rl);

            holder.record_top_top = view.findViewById(R.id.record_top_top);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RecordViewHolder) view.getTag();
        }

        holder.record_top_top.setVisibility(View.GONE);

        holder.tv_time.setText(TimeUtil.getShowTimeRecord(entity.UploadTime, mContext));
        // Every recording row shows the same fixed duration text.
        holder.tv_text.setText("30\"");
        // isDeleteClick is a static flag on RecordActivity, so every adapter shares one edit mode,
        // and rows see a change only when rebound.
        if (RecordActivity.isDeleteClick) {
            holder.cb.setVisibility(View.VISIBLE);
            holder.cb.setOnCheckedChangeListener(null);
            holder.cb.setChecked(deleteRecordList.contains(entity));
        } else {
            holder.cb.setVisibility(View.GONE);
        }
        if (listSp.contains(entity)) {
            holder.record_top_top.setVisibility(View.VISIBLE);
            holder.tv_time_date.setText(TimeUtil.getTransferTime(entity.UploadTime));
        } else {
            holder.record_top_top.setVisibility(View.GONE);
        }

        // isPlayingFileName is static and read only here, so a change of the playing file shows
        // after the list rebinds its rows. The playing row loops three frames of 300 ms each, a
        // 900 ms cycle; other rows show the last frame still.
        if (isPlayingFileName.equals(entity.FileName)) {
            //如果正在播放就执行动画
            AnimationDrawable anim = new AnimationDrawable();
            anim.addFrame(mContext.getResources().getDrawable(R.mipmap.device_record_voice1), 300);
            anim.addFrame(mContext.getResources().getDrawable(R.mipmap.device_record_voice2), 300);
            anim.addFrame(mContext.getResources().getDrawable(R.mipmap.device_record_voice3), 300);
            anim.setOneShot(false);
            holder.iv_voice.setImageDrawable(anim);
            anim.start();
        } else {
            holder.iv_voice.setImageResource(R.mipmap.device_record_voice3);
        }

        // In edit mode a tap toggles the checkbox, whose listener set below updates
        // deleteRecordList. Otherwise the record goes to mPlayAudioClickListener, which must be
        // set through setOnPlayAudioClickListener before a tap or the call throws
        // NullPointerException.
        holder.record_left_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (RecordActivity.isDeleteClick) {
                    holder.cb.setChecked(!holder.cb.isChecked());
                } else {
                    mPlayAudioClickListener.OnPlayAudioClick(entity);
                }
            }
        });

        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deleteRecordList.add(entity);
                } else {
                    deleteRecordList.remove(entity);
                }
            }
        });
        // 设置是否播放过录音
        holder.tv_is_read.setVisibility(entity.isRead ? View.GONE : View.VISIBLE);
        return view;
    }

    // 播放音频回调
    private OnPlayAudioClickListener mPlayAudioClickListener;

    // 播放当前录音回调,这里不做播放
    public interface OnPlayAudioClickListener {
        /**
         * Called on the UI thread from the row's click listener with the record bound to that row.
         */
        public void OnPlayAudioClick(Record record);
    }

    /**
     * Replaces any earlier listener; only one receiver is kept.
     */
    public void setOnPlayAudioClickListener(OnPlayAudioClickListener listener) {
        this.mPlayAudioClickListener = listener;
    }

    /**
     * Caches the inflated views of a left recording bubble in the row view's tag, so rebinding
     * skips findViewById.
     */
    class RecordViewHolder {
        TextView tv_text;
        TextView tv_time;
        TextView tv_time_date;
        ImageView iv_record_body;
        ImageView iv_voice;
        TextView tv_is_read;
        CheckBox cb;
        RelativeLayout record_left_rl;

        RelativeLayout record_top_top;
    }

    /**
     * Same caching for a right command-result bubble.
     */
    class ContentViewHolder {
        TextView tv_text;
        TextView tv_time;
        TextView tv_time_date;
        ImageView iv_send_fail;
        CheckBox cb;
        RelativeLayout record_top_top;
    }

}
