/*
 * Serves the component_order endpoint of the CC component bus. A call with action order_open_order
 * opens DeviceOrderActivity for the Device passed under map_key_selected_device. Every call,
 * whatever its action, is answered with a success result.
 */
package cn.zalvotec.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.order.ui.DeviceOrderActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentOrder implements IComponent {

    public ComponentOrder() {
        LogUtil.e("ComponentOrder");
    }


    @Override
    public String getName() {
        return "component_order";
    }

    @Override
    public boolean onCall(CC cc) {
        Context context = cc.getContext();

        switch (cc.getActionName()) {
            case "order_open_order":
                Device device = cc.getParamItem("map_key_selected_device");
                Intent intent = new Intent(context, DeviceOrderActivity.class);
                intent.putExtra("map_key_selected_device", device);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);

                break;

            default:
                break;
        }


        // Unknown actions also reach here and report success; the result is sent before onCall
        // returns false.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
