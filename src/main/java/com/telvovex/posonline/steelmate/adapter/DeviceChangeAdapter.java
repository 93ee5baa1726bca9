/*
 * Shows a list of devices as a row of centred text views, one per device, each as wide as the
 * width given at construction and as tall as the RecyclerView. Binding reads each device's Name by
 * position from the caller's list, which the adapter holds by reference, so later changes to that
 * list show only once the adapter is notified.
 */
package com.telvovex.posonline.steelmate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.zalvotec.base.bean.Device;

/**
 * The device switcher's items: one device name per item, each mItemWidth wide, so
 * ScalePagerSnapHelper can move by whole items.
 */
public class DeviceChangeAdapter extends RecyclerView.Adapter<DeviceChangeAdapter.ViewHolder> {
    /**
     * Read only when a view is created; changing it affects views made afterwards, while existing
     * ones keep their layout params.
     */
    public int mItemWidth;
    private final List<Device> mDevices;

    public DeviceChangeAdapter(List<Device> devices, int itemWidth) {
        mDevices = devices;
        mItemWidth = itemWidth;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(parent.getContext());
        name.setGravity(Gravity.CENTER);
        // A fixed item width set here is what lets a snap helper move by whole items.
        name.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(name);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(mDevices.get(position).Name);
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
