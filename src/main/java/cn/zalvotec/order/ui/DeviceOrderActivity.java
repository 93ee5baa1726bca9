/*
 * Reads the device from the intent, fetches its commands through OrderViewModel and lists their
 * names; a tap sends the command at that position and shows the reply as a toast. mAdapter holds
 * the names and mOrderList the models in the same order. Both are replaced together when the list
 * arrives, so a list position maps straight to its command.
 */
package cn.zalvotec.order.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.order.R;
import cn.zalvotec.order.data.OrderRepository;
import cn.zalvotec.order.data.remote.model.OrderModel;
import cn.zalvotec.order.viewmodel.OrderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands of the selected device ("map_key_selected_device"); a tap sends one.
 */
public class DeviceOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Device mDevice;
    private OrderViewModel mOrderViewModel;
    private List<OrderModel> mOrderList = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_order);
        // Must be present, because the title and both requests use it.
        mDevice = (Device) getIntent().getSerializableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(mDevice.Name);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.lv_order);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        addListener(R.id.rl_return);

        // ViewModelProviders calls the factory only when no OrderViewModel exists for this
        // activity, so after a rotation this new repository goes unused and the earlier one keeps
        // serving.
        OrderViewModel.Factory factory = new OrderViewModel.Factory(new OrderRepository(), mUser);
        mOrderViewModel = ViewModelProviders.of(this, factory).get(OrderViewModel.class);
        mOrderViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // Compared with Boolean.TRUE so that a null value closes the dialog instead of
                // failing on unboxing.
                if (Boolean.TRUE.equals(isLoading)) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mOrderViewModel.getOrderListByTerId(mDevice.TerId).observe(this, new Observer<List<OrderModel>>() {
            @Override
            public void onChanged(@Nullable List<OrderModel> orderList) {
                // Replaced together with the adapter rows, so that onItemClick's position stays in
                // step with the names shown.
                mOrderList = orderList;
                mAdapter.clear();
                for (OrderModel order : orderList) {
                    mAdapter.add(order.OrderName);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderModel order = mOrderList.get(position);
        // Observed with this activity's lifecycle. On success it shows the sent text; otherwise it
        // puts the server's Message into the failure text.
        mOrderViewModel.sendOrder(mDevice.TerId, order.OrderCode, order.OrderValue).observe(this, new Observer<BaseModel>() {
            @Override
            public void onChanged(@Nullable BaseModel reply) {
                if (reply.IsSuccess) {
                    ToastHelper.showToast(getString(R.string.order_send_success));
                } else {
                    ToastHelper.showToast(getString(R.string.order_send_failed, reply.Message));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
        }
    }
}
