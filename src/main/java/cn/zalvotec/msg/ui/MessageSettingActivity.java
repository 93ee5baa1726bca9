/*
 * Loads the alarm types from MsgRepository into a list of switches, and on finish turns the open
 * ones into one comma-separated condition. The loading flag drives the dialog. The list observer
 * keeps the loaded list in mMsgSetList so that finish can read the IsOpen values. The static
 * hasChange flag links the adapter's switches to finish; it is cleared when the screen opens and
 * again before a save.
 */
package cn.zalvotec.msg.ui;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.MsgSetAdapter;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.remote.SettingRequest;
import cn.zalvotec.msg.data.remote.model.MsgSetModel;
import cn.zalvotec.msg.data.remote.model.SettingModel;
import cn.zalvotec.msg.utils.Tools;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The notification settings: one switch per alarm type. Leaving after a change saves the open
 * codes as the warn setting on the server and under "msg_warn_type"+Account, the condition of
 * the message centre's refresh.
 */
public class MessageSettingActivity extends BaseActivity {
    /** Set by MsgSetAdapter when a switch is changed. */
    public static boolean hasChange;
    private List<MsgSetModel> mMsgSetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        // The flag is static, so it would keep a change from an earlier visit; clearing it here
        // means only this visit's changes lead to a save.
        hasChange = false;
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.msg_setting_title);
        addListener(R.id.rl_return);
        final RecyclerView rvMsgSet = findViewById(R.id.rv_msg_set);
        rvMsgSet.setLayoutManager(new LinearLayoutManager(this));
        MsgRepository msgRepository = new MsgRepository(getApplicationContext(), mUser);
        msgRepository.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        msgRepository.getMsgSetList().observe(this, new Observer<List<MsgSetModel>>() {
            @Override
            public void onChanged(@Nullable List<MsgSetModel> msgSetModels) {
                // The same list objects go to the adapter, and saveSetting later reads IsOpen from
                // them.
                mMsgSetList = msgSetModels;
                rvMsgSet.setAdapter(new MsgSetAdapter(MessageSettingActivity.this, msgSetModels));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    /**
     * Overriding finish rather than the button handler catches every exit that goes through
     * finish.
     */
    @Override
    public void finish() {
        if (hasChange && mMsgSetList != null) {
            // Cleared before saving so a second finish call does not send the setting twice. A
            // null list means nothing was loaded, so nothing is saved.
            hasChange = false;
            saveSetting();
        }
        super.finish();
    }

    @SuppressLint("CheckResult")
    private void saveSetting() {
        StringBuilder condition = new StringBuilder();
        for (MsgSetModel model : mMsgSetList) {
            if (model.IsOpen == 1) {
                // Open codes are joined in list order: A open, B off and C open give A,C; none
                // open gives an empty string.
                condition.append(condition.length() > 0 ? "," : "").append(model.Code);
            }
        }
        // Written locally before the request, so the refresh condition changes even if the server
        // call fails.
        SPUtil.putString("msg_warn_type" + mUser.Account, condition.toString());
        SettingRequest request = new SettingRequest() {
            @Override
            public String getUrl() {
                return "api/UserDeviceSetting/setWarnSetting";
            }
        };
        request.addParams("DeviceId", Tools.getMyUUID(this));
        request.addParams("UserId", mUser.UserId);
        request.addParams("Account", mUser.Account);
        request.addParams("password", Md5Util.encode(mUser.password));
        request.addParams("SettingValue", condition.toString());
        request.addParams("key", "YOUR_API_KEY");
        // Runs on the io scheduler with no observeOn, so both consumers run off the main thread.
        // They only log, and the request goes on after the screen has closed.
        request.request()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<SettingModel>() {
                    @Override
                    public void accept(SettingModel settingModel) throws Exception {
                        LogUtil.e("保存消息设置 " + settingModel.IsSuccess);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                    }
                });
    }
}
