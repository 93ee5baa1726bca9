/*
 * Passes the message screens' alarm queries and loading flag to MsgRepository, packing the query
 * arguments into the request map.
 */
package cn.zalvotec.msg.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.msg.data.MsgRepository;
import cn.zalvotec.msg.data.local.Alarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgViewModel extends ViewModel {
    private MsgRepository mMsgRepository;

    public MsgViewModel(MsgRepository msgRepository) {
        mMsgRepository = msgRepository;
    }

    public LiveData<Boolean> isLoading() {
        return mMsgRepository.isLoading();
    }

    /**
     * The keys are the ones the server reads. For example, pageIndex 1 and pageSize 20 become the
     * strings 1 and 20, and condition carries the comma-separated open codes, empty for all.
     */
    public LiveData<List<Alarm>> getAlarm(String startTime, String endTime, int pageIndex, int pageSize, String condition) {
        Map<String, String> params = new HashMap<>();
        params.put("StartTime", startTime);
        params.put("EndTime", endTime);
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(pageSize));
        params.put("Condition", condition);
        return mMsgRepository.getAlarm(params);
    }

    /**
     * create ignores modelClass and always returns a MsgViewModel, so this factory must only be
     * asked for MsgViewModel; any other class fails the cast at the caller.
     */
    public static class Factory implements ViewModelProvider.Factory {
        private MsgRepository mMsgRepository;

        public Factory(MsgRepository msgRepository) {
            mMsgRepository = msgRepository;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new MsgViewModel(mMsgRepository);
        }
    }
}
