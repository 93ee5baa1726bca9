/*
 * Supplies the message screens from two sources: network requests whose results are posted into
 * LiveData fields held here, and a per-user Room database reached through MsgDatabase for stored
 * alarms. Each network getter starts a new request, raises the shared loading flag and returns the
 * same LiveData instance every time, so an observer attached once receives every later response.
 * All network getters share mIsLoading, so with overlapping requests the first to finish turns it
 * off. The getters call setValue before subscribing, so they must be called on the main thread.
 */
package cn.zalvotec.msg.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;
import cn.zalvotec.msg.data.remote.AlarmRequest;
import cn.zalvotec.msg.data.remote.MsgSetRequest;
import cn.zalvotec.msg.data.remote.SettingRequest;
import cn.zalvotec.msg.data.remote.model.AlarmModel;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.utils.Tools;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * @description 消息模块 数据源
 */

public class MsgRepository {
    /**
     * One LiveData per request type, reused across calls so observers never need to re-attach.
     */
    private MutableLiveData<List<Alarm>> mAlarmListLiveData=new MutableLiveData<>();
    private MutableLiveData<List<MsgSetModel>> mMsgSetListLiveData=new MutableLiveData<>();
    /**
     * Shared by every network getter; set true when a request starts and false on its success or
     * error.
     */
    private MutableLiveData<Boolean> mIsLoading=new MutableLiveData<>();
    private MutableLiveData<SettingModel> mWarnSettingMutableLiveData=new MutableLiveData<>();
    private MutableLiveData<SettingModel> mDontDisturbModelMutableLiveData=new MutableLiveData<>();
    private MutableLiveData<SettingModel> mWarnStyleMutableLiveData=new MutableLiveData<>();
    private Context mContext;
    /**
     * mUserId selects the database; mUser is set only by the User constructor, and the network
     * methods read it, so a repository built from a user ID alone is meant for the database
     * methods.
     */
    private String mUserId;
    private User mUser;

    public MsgRepository(Context context,User user){
        mContext=context;
        mUserId=user.UserId;
        mUser=user;
    }
    public MsgRepository(Context context,String userId){
        mContext=context;
        mUserId=userId;
    }

    /**
     * 获取报警消息
     */
    @SuppressLint("CheckResult")
    public LiveData<List<Alarm>> getAlarm(Map<String,String> params){
        AlarmRequest  alarmRequest=new AlarmRequest();
        // Writes UserId into the caller's map, so the passed map is changed as a side effect.
        params.put("UserId",mUser.UserId);
        alarmRequest.addParams(params);
        mIsLoading.setValue(true);
        alarmRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AlarmModel>() {
                    @Override
                    public void accept(AlarmModel alarmModel) throws Exception {
                        mIsLoading.setValue(false);
                        // A null Items list leaves the previous value in place, so observers keep
                        // the alarms they already had.
                        if(alarmModel.Items!=null){
                            mAlarmListLiveData.setValue(alarmModel.Items) ;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mAlarmListLiveData;
    }

    /**
     * 获取消息设置
     */
    @SuppressLint("CheckResult")
    public LiveData<List<MsgSetModel>> getMsgSetList(){
        MsgSetRequest msgSetRequest=new MsgSetRequest();
        // Settings are looked up by account rather than by device.
        msgSetRequest.addParams("Account", mUser.Account);
        msgSetRequest.addParams("key","YOUR_API_KEY");
        mIsLoading.setValue(true);
        msgSetRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MsgSetModel>>() {
                    @Override
                    public void accept(List<MsgSetModel> msgWarnList) throws Exception {
                        mIsLoading.setValue(false);
                        // Safe to call setValue here because observeOn delivers results on the
                        // main thread.
                        mMsgSetListLiveData.setValue(msgWarnList) ;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mMsgSetListLiveData;
    }

    /**
     * 获取消息设置
     */
    @SuppressLint("CheckResult")
    public LiveData<SettingModel> getWarnSetting(){
        SettingRequest warnSettingRequest=new SettingRequest() {
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/getWarnSetting";
            }
        };
        // The warn setting is keyed by this device's ID plus the user ID.
        warnSettingRequest.addParams("DeviceId", Tools.getMyUUID(mContext));
        warnSettingRequest.addParams("UserId", mUser.UserId);
        warnSettingRequest.addParams("key","YOUR_API_KEY");
        mIsLoading.setValue(true);
        warnSettingRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SettingModel>() {
                    @Override
                    public void accept(SettingModel settingModel) throws Exception {
                        mIsLoading.setValue(false);
                        // The model is passed on as received, with no defaulting as in the two
                        // methods below.
                        mWarnSettingMutableLiveData.setValue(settingModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mWarnSettingMutableLiveData;
    }
    /**
     * 获取勿扰设置
     */
    @SuppressLint("CheckResult")
    public LiveData<SettingModel> getDontDisturb(){
        SettingRequest dontDisturbRequest=new SettingRequest() {
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/getDoNotDisturb";
            }
        };
        dontDisturbRequest.addParams("DeviceId", Tools.getMyUUID(mContext));
        dontDisturbRequest.addParams("Account",mUser.Account);
        dontDisturbRequest.addParams("password", Md5Util.encode(mUser.password));
        dontDisturbRequest.addParams("UserId",mUser.UserId);
        dontDisturbRequest.addParams("key","YOUR_API_KEY");
        mIsLoading.setValue(true);
        dontDisturbRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SettingModel>() {
                    @Override
                    public void accept(SettingModel settingModel) throws Exception {
                        mIsLoading.setValue(false);
                        // A response without DeviceId is taken as no saved setting and replaced by
                        // a default bound to this device and user, so observers always get a
                        // filled model.
                        if(settingModel.DeviceId==null){
                            settingModel.DeviceId=Tools.getMyUUID(mContext);
                            // Six semicolon-separated entries, each of the form 00:00-00:00,00.
                            settingModel.SettingValue="00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00;00:00-00:00,00";
                            settingModel.SettingCode="DoNotDisturb";
                            // Integer.valueOf throws if UserId is not numeric; RxJava then routes
                            // that exception to the error consumer, which only logs it.
                            settingModel.UserId=Integer.valueOf(mUser.UserId);
                        }
                        mDontDisturbModelMutableLiveData.setValue(settingModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mDontDisturbModelMutableLiveData;
    }
    /**
     * 是否加载中
     */
    public LiveData<Boolean> isLoading(){
        // Exposed read-only so observers cannot change the flag themselves.
        return mIsLoading;
    }
    /**
     * 获取提醒方式设置
     */
    @SuppressLint("CheckResult")
    public LiveData<SettingModel> getWarnStyle(){
        SettingRequest warnStyleRequest=new SettingRequest() {
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/getWarnStyleSetting";
            }
        };
        warnStyleRequest.addParams("DeviceId", Tools.getMyUUID(mContext));
        warnStyleRequest.addParams("Account",mUser.Account);
        warnStyleRequest.addParams("password", Md5Util.encode(mUser.password));
        warnStyleRequest.addParams("UserId",mUser.UserId);
        warnStyleRequest.addParams("key","YOUR_API_KEY");
        mIsLoading.setValue(true);
        warnStyleRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SettingModel>() {
                    @Override
                    public void accept(SettingModel settingModel) throws Exception {
                        mIsLoading.setValue(false);
                        // Same defaulting rule as getDontDisturb, with the value "1,1" and code
                        // WarnStyle.
                        if(settingModel.DeviceId==null){
                            settingModel.DeviceId=Tools.getMyUUID(mContext);
                            settingModel.SettingValue="1,1";
                            settingModel.SettingCode="WarnStyle";
                            settingModel.UserId=Integer.valueOf(mUser.UserId);
                        }
                        mWarnStyleMutableLiveData.setValue(settingModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mWarnStyleMutableLiveData;
    }
    //----------------数据库Rooom  开始-------------------
    /**
     * 插入报警数据
     */
    public void insertAlarms(List<Alarm> alarms) {
        // Each database method obtains MsgDatabase through getInstance with mUserId, so reads and
        // writes go to that user's database.
        MsgDatabase.getInstance(mContext,mUserId).insertAlarms(alarms);
    }

    public void delectAll(List<Alarm> alarms) {
        MsgDatabase.getInstance(mContext,mUserId).delectAll(alarms);
    }

    /**
     * 插入报警数据
     */
    public void insertAlarm(Alarm alarm){
        MsgDatabase.getInstance(mContext,mUserId).insertAlarm(alarm);
    }

    /**
     *查询所有报警消息
     */
    public LiveData<List<Alarm>> queryAlarms() {
       // Returns the LiveData that MsgDatabase supplies, not mAlarmListLiveData, so stored alarms
       // and alarms fetched by getAlarm arrive on separate streams.
       return MsgDatabase.getInstance(mContext,mUserId).queryAlarms();
    }

    /**
     * 更新报警数据
     */
    public void updateAlarmRead(List<Alarm> alarms){
        // The list and single-alarm overloads both pass straight through to
        // MsgDatabase.updateAlarmRead.
        MsgDatabase.getInstance(mContext,mUserId).updateAlarmRead(alarms);
    }
    /**
     * 更新报警数据
     */
    public void updateAlarmRead(Alarm alarm){
        MsgDatabase.getInstance(mContext,mUserId).updateAlarmRead(alarm);
    }
    //----------------数据库Rooom  结束-------------------
}
