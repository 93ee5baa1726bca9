/*
 * Serves the component_record endpoint of the CC bus. Action recode_open_recode opens
 * RecordActivity for the Device passed under map_key_selected_device. Every call is answered with
 * success before onCall returns false.
 */
package cn.zalvotec.record;

import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.record.ui.RecordActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

public class ComponentRecord implements IComponent {

    public ComponentRecord() {
        LogUtil.e("ComponentRecord");
    }


    @Override
    public String getName() {
        return "component_record";
    }

    @Override
    public boolean onCall(CC cc) {

        switch (cc.getActionName()) {
            case "recode_open_recode":
                Context context = cc.getContext();
                Device device = cc.getParamItem("map_key_selected_device");
                Intent intent = new Intent(context, RecordActivity.class);
                intent.putExtra("map_key_selected_device", device);
                // The flag is added whatever the context is, which also allows starting from a
                // context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;

            default:
                break;
        }


        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }
}
