/*
 * Shows one message category (alarm, traffic card or notice) in a ListView inside MsgFragment's
 * pager. MsgFragment pushes rows through setData and calls setRead and cleanMsg; mShowAlarmList is
 * the list shared by the adapter, setRead and cleanMsg. Rows are marked read in memory and through
 * MsgRepository when an item is tapped, the page is hidden or it is destroyed. Tapping an item
 * opens MessageInfoActivity, or, on the traffic path, asks component_device for a URL and opens it
 * with component_web. MSG_TYPE must be set before onCreateView, because initView reads it for the
 * adapter and the empty-state text.
 */
package cn.zalvotec.msg.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseFragment;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.widget.LoadingDialog;
import cn.zalvotec.msg.R;
import cn.zalvotec.msg.adapter.AlarmListAdapter;
import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.Alarm;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的子页面
 */
public class MsgListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Intent extra key under which a tapped Alarm is passed to MessageInfoActivity.
     */
    public static final String ALARM_KEY = "alarm_key";


    private View mRootView;
    private ListView mLvDetails;
    private MsgRepository mMsgRepository;
    /**
     * One of GAOJING, LIULIANGKA or GONGGAO; the default 0 matches none, leaving the empty-state
     * and clear-dialog texts blank.
     */
    public int MSG_TYPE = 0;
    private AlarmListAdapter mAlarmListAdapter;
    private View mRlNullMsg;  //如果没有消息，显示
    private TextView mTvMsgNull;
    //当前显示的消息
    private List<Alarm> mShowAlarmList = new ArrayList<>();
    /**
     * Created on the first traffic lookup and reused for later ones.
     */
    private LoadingDialog loadingDialog;

    public static final int GAOJING = 101;  //告警
    public static final int LIULIANGKA = 102;  //流量卡
    public static final int GONGGAO = 103;  //公告

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_msglist, container, false);
        initView();
        // Called without ids, so it attaches no listeners.
        addListener();
        subscribeUI();

        return mRootView;
    }

    private void initView() {
        mLvDetails = mRootView.findViewById(R.id.lv_details);
        // The adapter takes MSG_TYPE as it is at view creation; later changes do not reach it.
        mAlarmListAdapter = new AlarmListAdapter(getContext(), MSG_TYPE);
        mLvDetails.setAdapter(mAlarmListAdapter);
        mAlarmListAdapter.setOnItemClickListener(mOnItemClickListener);

        //  在滚动listview的时候，顶部会显示最上面一个item的日期
        final TextView tv_date = mRootView.findViewById(R.id.tv_date);

        mLvDetails.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //firstVisibleItem 获取可视区域的item的第一个索引值
                if (firstVisibleItem < mAlarmListAdapter.getData().size()) {
                    // The bound check skips positions beyond the adapter's data, for example when
                    // the list is empty.
                    String showTime = mAlarmListAdapter.getData().get(firstVisibleItem).showTime;
                    tv_date.setText(showTime);
                }
            }
        });

        mRlNullMsg = mRootView.findViewById(R.id.rl_null_msg);
        mTvMsgNull = mRootView.findViewById(R.id.tv_msg_null);
        if (MSG_TYPE == GAOJING) {
            mTvMsgNull.setText(R.string.msg_gaojing_null);
        } else if (MSG_TYPE == LIULIANGKA) {
            mTvMsgNull.setText(R.string.msg_liuliangka_null);
        } else if (MSG_TYPE == GONGGAO) {
            mTvMsgNull.setText(R.string.msg_gonggao_null);
        }


    }

    /**
     * 数据填充
     *
     * @param alarmList
     */
    public void setData(List<Alarm> alarmList) {
        // Before onCreateView the views and adapter are null, so only mShowAlarmList is updated.
        LogUtil.e(MSG_TYPE + " 查询数据库 " + alarmList.size());
        if (mRlNullMsg != null) {
            mRlNullMsg.setVisibility(alarmList.size() > 0 ? View.GONE : View.VISIBLE);
        }
        // The list is cleared and refilled in place, so the same object stays shared with the
        // adapter and with setRead.
        mShowAlarmList.clear();//先清空，再增含数据
        mShowAlarmList.addAll(alarmList);
        if (mAlarmListAdapter != null) {
            mAlarmListAdapter.setData(mShowAlarmList);
        }
    }

    protected void addListener(@IdRes int... ids) {
        for (@IdRes int id : ids) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
    }

    private void subscribeUI() {
        // Built from the application context and mUser, so both must be available when the view is
        // created.
        mMsgRepository = new MsgRepository(getContext().getApplicationContext(), mUser);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 设置当前已查看
     */
    public void setRead() {
        //  告诉消息列表中告警信息已读
        List<Alarm> temp = new ArrayList<>();
        for (Alarm alarm : mShowAlarmList
                ) {
            // Only rows that were unread are collected, so the repository update covers just the
            // rows that changed.
            if (!alarm.IsRead) {
                alarm.IsRead = true;
                temp.add(alarm);
            }
        }
        //有消息未读，变成已读，如果页面显示无消息，则不需要操作空集合
        if (mMsgRepository != null && temp.size() > 0) {
            //更新已读状态
            mMsgRepository.updateAlarmRead(temp);
            // Resetting the pending count stops MsgFragment and MsgDC from starting another
            // network load.
            SPUtil.putInt(mUser.UserId + "new_alarm_count", 0);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page persists the read state and redraws the rows.
        if (!isVisibleToUser && mAlarmListAdapter != null) {
            setRead();
            mAlarmListAdapter.notifyDataSetChanged();
        }
    }

    public void cleanMsg() {
        // A page not attached to an activity has no context for the dialog or strings, so nothing
        // happens.
        if (!isAdded()) {
            return;
        }
        // The dialog appears only when rows are shown and the empty view is hidden; otherwise a
        // per-category toast says there is nothing to clear.
        if (mShowAlarmList.size() != 0 && mRlNullMsg.getVisibility() != View.VISIBLE) {
            final AlertDialog builder = new AlertDialog.Builder(getContext(), R.style.AlertDialog).create();
            View view = View.inflate(getContext(), R.layout.msg_dialog_delete_fence, null);
            TextView tv_time_select_title = view.findViewById(R.id.tv_time_select_title);
            String type = "";
            if (MSG_TYPE == GAOJING) {
                type = getString(R.string.msg_clearmessage1);
            } else if (MSG_TYPE == LIULIANGKA) {
                type = getString(R.string.msg_clearmessage2);
            } else if (MSG_TYPE == GONGGAO) {
                type = getString(R.string.msg_clearmessage3);
            }
            tv_time_select_title.setText(type);
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            // Confirming deletes a copy of the shown rows, cancels all of the app's notifications,
            // empties the adapter and shows the empty view.
            view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //  清除消息
                    mMsgRepository.delectAll(new ArrayList<Alarm>(mShowAlarmList));
                    LogUtil.e("移除通知");
                    NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancelAll();
                    mAlarmListAdapter.setData(new ArrayList<Alarm>());
                    mRlNullMsg.setVisibility(View.VISIBLE);
                    builder.dismiss();
                }
            });
            builder.setView(view);
            builder.show();
        } else {
            String type = "";
            if (MSG_TYPE == GAOJING) {
                type = getString(R.string.msg_message_null1);
            } else if (MSG_TYPE == LIULIANGKA) {
                type = getString(R.string.msg_message_null2);
            } else if (MSG_TYPE == GONGGAO) {
                type = getString(R.string.msg_message_null3);
            }
            ToastHelper.showToast(type);
        }
    }


    AlarmListAdapter.OnItemClickListener mOnItemClickListener = new AlarmListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Marks the row read in memory and in the repository, redraws, then opens the detail
            // screen with the Alarm as an extra.
            Alarm alarm = mAlarmListAdapter.getData().get(position);
            alarm.IsRead = true; //这里设置已读
            mMsgRepository.updateAlarmRead(alarm);
            mAlarmListAdapter.notifyDataSetChanged();
            Intent intent = new Intent(getActivity(), MessageInfoActivity.class);
            intent.putExtra(ALARM_KEY, alarm);
            getActivity().startActivity(intent);
        }

        @Override
        public void onTrafficItemClick(int position) {
            Alarm alarm = mAlarmListAdapter.getData().get(position);
            if (alarm != null) {
                alarm.IsRead = true; //这里设置已读
                mMsgRepository.updateAlarmRead(alarm);
                mAlarmListAdapter.notifyDataSetChanged();
                // Plain LLK items stop here. Only codes ending in "C" look up the ICCID.
                if (alarm.AlarmCode.startsWith("LLK") && !alarm.AlarmCode.endsWith("C")) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                }
                // Repeated taps reuse one dialog and show it only once.
                if (!loadingDialog.isShow()) {
                    loadingDialog.show();
                }
                // The lookup is cancelled if this fragment is destroyed, and its callback runs on
                // the main thread.
                CC.obtainBuilder("component_device")
                        .setActionName("device_get_iccid")
                        .addParam("web_key_app_name", getString(R.string.app_name))
                        .addParam("web_key_device_id", alarm.TerId)
                        .cancelOnDestroyWith(MsgListFragment.this)
                        .build()
                        .callAsyncCallbackOnMainThread(new IComponentCallback() {
                            @Override
                            public void onResult(CC cc, CCResult result) {
                                // On success the returned URL opens in the web component;
                                // otherwise a toast reports the missing ICCID. The loading dialog
                                // is dismissed in both cases.
                                if (result.isSuccess()) {
                                    String url = result.getDataItem("web_key_url");
                                    CC.obtainBuilder("component_web").setActionName("web_show_liuliangka").addParam("web_key_url", url).build().call();
                                } else {
                                    ToastHelper.showToast(getString(R.string.toast_iccid_is_null));
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
            }
        }
    };


    @Override
    public void onResume() {
        if (mAlarmListAdapter != null) {
            // Redraws rows on return, so read flags set by taps before leaving are shown.
            mAlarmListAdapter.notifyDataSetChanged();
        }
        super.onResume();

    }

    @Override
    public void onDestroy() {

        // Marks the shown rows read before the page is destroyed.
        setRead();
        super.onDestroy();
    }
}
