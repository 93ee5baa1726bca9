/*
 * Exposes the message module as a CC component whose onCall dispatches on the action name to hand
 * out a MsgFragment, start message delivery, or stop it. Starting checks that notifications are
 * enabled, fetches the current user from the user component, caches that user's warn setting in
 * preferences, and then starts AlarmPollingService for the "agent" role or initializes the push
 * SDK for any other role. The serviceIntent field is the shared state that tells the stop action
 * which of the two this instance started. The bindOnece flag limits the unbind request in
 * undoGetui to one retry per instance.
 */
package cn.zalvotec.msg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.msg.data.remote.BindGetuiRequest;
import cn.zalvotec.msg.data.remote.SettingRequest;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.service.AlarmPollingService;
import cn.zalvotec.msg.service.GeTuiPushService;
import cn.zalvotec.msg.service.GeTuiReceiveIntentService;
import cn.zalvotec.msg.ui.MsgFragment;
import cn.zalvotec.msg.utils.Tools;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ComponentMsg implements IComponent {
    {
        // The instance initializer runs for every new ComponentMsg, so each instance starts with
        // one unbind retry available.
        LogUtil.e("ComponentMsg");
        bindOnece = true;

    }

    /**
     * 获取组件名字,
     * @return 组件名
     */
    @Override
    public String getName() {
        // Callers reach this component by this exact string through CC.obtainBuilder.
        return "component_msg";
    }
    /**
     * Stays true until the first failed unbind response in undoGetui uses up the single retry;
     * nothing here sets it back.
     */
    private boolean bindOnece;
    /**
     * Non-null only while this instance has started polling; msg_stop_msg_service reads it to
     * choose between stopping polling and shutting down push, so start must run on the same
     * instance before stop for polling to be stopped.
     */
    Intent serviceIntent;
    /***
     * 根据action处理组件具体业务代码
     * @param cc cc 方法的实体类,包含参数等...
     * @return 返回 false,结果已由组件自己发送
     * */
    @Override
    public boolean onCall(CC cc) {
        Context context=cc.getContext();
        // An action name that matches no case falls through to the generic success result at the
        // end, so the caller gets no failure for it.
        switch (cc.getActionName()){
            case "get_message_fragment":
                MsgFragment msgFragment=new MsgFragment();
                // The fragment goes back under the key msg_key_msg_fragment; returning false right
                // after skips the shared success result below.
                CC.sendCCResult(cc.getCallId(), CCResult.success("msg_key_msg_fragment",msgFragment));
                return false;
            case "msg_start_msg_service":
                //检测推送是否打开
                checkNotify(context);
               // Synchronous call into the user component; when it yields no user, none of the
               // setup below runs and the action still reports success.
               User user=CC.obtainBuilder("component_user")
                        .setActionName("user_get_user")
                        .build().call().getDataItem("user_key_user");
         if(user!=null){
            LogUtil.e("myUUID "+ Tools.getMyUUID(context));
            // Fires an asynchronous request whose result is not awaited before the delivery choice
            // below.
            getMsgSetting(context,user);
            // The role check ignores case, so "Agent" or "AGENT" also selects polling.
            if("agent".equalsIgnoreCase(user.Role)){
                LogUtil.e("启动轮询"+user.Account);
                // The intent targets the application context so the service is not tied to the
                // calling screen.
                serviceIntent=new Intent(context.getApplicationContext(),AlarmPollingService.class);
                context.getApplicationContext().startService(serviceIntent);
            }else {
                LogUtil.e("启动个推"+user.Account);
                PushManager.getInstance().initialize(context.getApplicationContext(), GeTuiPushService.class);
                PushManager.getInstance().registerPushIntentService(context.getApplicationContext(), GeTuiReceiveIntentService.class);
            }
         }

                break;
            case "msg_stop_msg_service":

                //关闭个推
                if(serviceIntent==null){
                    LogUtil.e("停止个推服务");
                    undoGetui();
                    PushManager.getInstance().stopService(context);
                }else {
                    LogUtil.e("停止消息轮询");
                    context.stopService(serviceIntent);
                    // Cleared so that a later stop takes the push branch.
                    serviceIntent=null;
                }

                break;
        }

        // Both service actions report plain success here whether or not their asynchronous work
        // (settings fetch, unbind) succeeds.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    /**
     *检测通知是否开启
     */
    public void checkNotify(Context context){

        // 检测是否开启推送
        boolean isOpen = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if(!isOpen){
            // The dialog is built on the passed context, so that context must be able to host a
            // window, such as an Activity; when notifications are already enabled nothing is
            // shown.
            final AlertDialog mTimeSelectDialog = new AlertDialog.Builder(context,R.style.AlertDialog).create();
            View view = View.inflate(context, R.layout.dialog_open_permission_setting, null);
            TextView tv_time_select_title = view.findViewById(R.id.tv_time_select_title);
            tv_time_select_title.setText(context.getString(R.string.notify_permission));
            TextView tv_time_select_msg = view.findViewById(R.id.tv_time_select_msg);
            tv_time_select_msg.setText(R.string.msg_permission_alert);
            //取消
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only shows a hint toast; notifications stay off and the check runs
                    // again on the next start call.
                    ToastHelper.showToast(context.getString(R.string.msg_permission_tip));
                    mTimeSelectDialog.dismiss();
                }
            });
            //前往设置
            view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTimeSelectDialog.dismiss();
                    try {
                        //跳到自己的设置界面开启推送
                        Intent intent = new Intent();
                        // Opens the app's notification settings, filling both the platform extra
                        // names and the app_package/app_uid pair.
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                        intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
                        intent.putExtra("app_package", context.getPackageName());
                        intent.putExtra("app_uid", context.getApplicationInfo().uid);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent=new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package",context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }

                }
            });
            // Touching outside does not close it, so the user must pick one of the two buttons.
            mTimeSelectDialog.setCanceledOnTouchOutside(false);
            mTimeSelectDialog.setView(view);
            mTimeSelectDialog.show();
        }
    }
    /**
     * 获取消息设置
     */
    @SuppressLint("CheckResult")
    private void getMsgSetting(final Context context,final User user){
        // The anonymous subclass only overrides the endpoint path; parameters and transport come
        // from SettingRequest.
        SettingRequest warnSettingRequest=new SettingRequest() {
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/getWarnSetting";
            }
        };
        // The device ID from Tools.getMyUUID together with the user ID selects whose setting is
        // read.
        warnSettingRequest.addParams("DeviceId", Tools.getMyUUID(context));
        warnSettingRequest.addParams("UserId", user.UserId);
        warnSettingRequest.addParams("key","YOUR_API_KEY");
        warnSettingRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SettingModel>() {
                    @Override
                    public void accept(SettingModel settingModel) throws Exception {
                        // Stored under msg_warn_type plus the account, e.g. account "a01" gives
                        // key "msg_warn_typea01", so several accounts on one device keep separate
                        // values.
                        SPUtil.putString("msg_warn_type"+user.Account,settingModel.SettingValue);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged; any value stored earlier stays in place.
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }
@SuppressLint("CheckResult")
    private void undoGetui(){
        // Without a stored client ID there is no binding to release, so no request is sent.
        String clientID= SPUtil.getString("clientID","");
        if(clientID.isEmpty()){
            return;
        }
        User user=CC.obtainBuilder("component_user")
                .setActionName("user_get_user")
                .build().call().getDataItem("user_key_user");
        if(user==null){
            return;
        }
        BindGetuiRequest bindGetuiRequest=new BindGetuiRequest();
        Map<String,String> params=new HashMap<>();
        params.put("UserId",user.UserId);
        params.put("clientID", clientID);       //个推id
        // The bind request is reused with pushToken set to "close"; the password is sent as its
        // Md5Util hash.
        params.put("pushToken","close");
        params.put("Account",user.Account);
        params.put("password", Md5Util.encode(user.password));
        bindGetuiRequest.addParams(params);
        // There is no observeOn, so both consumers run on a computation thread and must not touch
        // views.
        bindGetuiRequest.request()
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        BaseModel baseModel = new Gson().fromJson(s,BaseModel.class);
                        //解绑失败,继续吧
                        if(!baseModel.IsSuccess&&bindOnece){
                            bindOnece=false;
                            undoGetui();
                            LogUtil.e( "个推解绑失败");
                        }else if(baseModel.IsSuccess){
                            LogUtil.e( "个推解绑成功");
                            // Clearing the client ID makes later undoGetui calls return early.
                            SPUtil.putString("clientID","");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }

}
