/*
 * Binds each MsgSetModel row to a label and checkbox, writing user toggles straight back into the
 * list it was given and setting MessageSettingActivity.hasChange so that screen knows there is
 * something to save. Because the list is held by reference, the caller sees every change without a
 * callback, and the adapter refuses to let the last switched-on entry be turned off.
 */
package cn.zalvotec.msg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.ui.MessageSettingActivity;

import java.util.List;

/**
 * @description 通知设置适配器
 */

public class MsgSetAdapter extends RecyclerView.Adapter<MsgSetAdapter.ViewHolder>{
    Context mContext;

    /**
     * The caller's own list; edits made by the listener below are visible to it.
     */
    List<MsgSetModel> listShow;

    public MsgSetAdapter(Context mContext,List<MsgSetModel> listShow){
        this.mContext = mContext;
        this.listShow =listShow;
    }

    @Override
    public MsgSetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_msg_set_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MsgSetAdapter.ViewHolder holder, final int position) {
        // Views are looked up on every bind because the ViewHolder keeps no references.
        final MsgSetModel msgWarn = listShow.get(position);
        TextView tv_msg = holder.itemView.findViewById(R.id.tv_msg);
         CheckBox cb_onoff = holder.itemView.findViewById(R.id.cb_onoff);
        tv_msg.setText(msgWarn.Text);
        // Only IsOpen equal to 1 shows as checked; any other value shows unchecked.
        cb_onoff.setChecked(msgWarn.IsOpen==1?true:false);

        cb_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed filters out programmatic setChecked calls, such as the one above when
                // a recycled row is bound, so only user taps change data.
                if(buttonView.isPressed()) {
                    MessageSettingActivity.hasChange = true;
                    // Uses the position captured when this row was bound.
                    listShow.get(position).IsOpen = isChecked ? 1 : 0;
                    boolean hasOne = false;
                    for (MsgSetModel model : listShow) {
                        if (model.IsOpen == 1) {
                            hasOne = true;
                            break;
                        }
                    }

                    // Example: three rows, two already off, user unchecks the third; the scan
                    // finds no 1, so a toast is shown, the box is rechecked and IsOpen goes back
                    // to 1, while hasChange stays true.
                    if (!hasOne) {
                        ToastHelper.showToast(mContext.getString(R.string.close_error));
                        buttonView.setChecked(true);
                        listShow.get(position).IsOpen = 1;
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return listShow.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
