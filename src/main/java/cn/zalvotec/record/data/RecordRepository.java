/*
 * Bridges callers to two data sources: remote requests that fetch or post sound records, and a
 * local Room store reached through the RecordDatabase singleton. Network calls run on RxJava's
 * computation scheduler, deliver on the Android main thread, and publish into LiveData fields kept
 * here. Every call of the same method therefore returns the same LiveData object, and observers
 * see the newest result from any call. A shared loading flag is set to true before each request
 * and back to false on success or on error. The local methods fetch the database on each call and
 * hand it the work, and its writes finish asynchronously.
 */
package cn.zalvotec.record.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.record.data.local.Record;
import cn.zalvotec.record.data.local.RecordDatabase;
import cn.zalvotec.record.data.remote.GetSoundRecordQueryRequest;
import cn.zalvotec.record.data.remote.PostSoundRecordRequest;
import cn.zalvotec.record.data.remote.model.PostRecordModel;
import cn.zalvotec.record.data.remote.model.RecordListModel;
import cn.zalvotec.record.data.remote.request.PostSoundRecordRequestModel;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class RecordRepository {

    /**
     * Loading flag shared by getRecordList and postRecord; callers read it only through
     * isLoading().
     */
    MutableLiveData<Boolean>isloading=new MutableLiveData<>();
    MutableLiveData<RecordListModel>mRecodeListModelMutableLiveData=new MutableLiveData<>();
    MutableLiveData<PostRecordModel>mPostRecordModelMutableLiveData=new MutableLiveData<>();
    /**
     * Passed to RecordDatabase.getInstance on every local call.
     */
    private User mUser;

    public RecordRepository(User user) {
        mUser = user;
    }

    /**
     * Suppresses the lint warning about the Disposable returned by subscribe, which is not kept.
     */
    @SuppressLint("CheckResult")
    public LiveData<RecordListModel> getRecordList(Map<String,String> params){
        GetSoundRecordQueryRequest getSoundRecordQueryRequest=new GetSoundRecordQueryRequest();
        getSoundRecordQueryRequest.addParams(params);
        // LiveData.setValue must run on the main thread, so getRecordList must be called from it.
        isloading.setValue(true);
        // Results are observed on the main thread because both consumers below call setValue.
        getSoundRecordQueryRequest.request().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecordListModel>() {
            @Override
            public void accept(RecordListModel recordListModel) throws Exception {
                isloading.setValue(false);
                mRecodeListModelMutableLiveData.setValue(recordListModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure only the flag is cleared and the message logged; the list LiveData
                // keeps its previous value, or stays empty if nothing has arrived yet.
                isloading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });

        return mRecodeListModelMutableLiveData;
    }

    /**
     * Sends the model as a JSON body built by Gson; wuyu picks the endpoint: true posts to
     * api/sendorder/post, false to api/SendOrder/PostSoundRecord.
     */
    @SuppressLint("CheckResult")
    public LiveData<PostRecordModel> postRecord(PostSoundRecordRequestModel postSoundRecordRequestModel, final boolean wuyu){
        // Anonymous subclass so the URL can depend on the wuyu flag captured from this call.
        PostSoundRecordRequest postSoundRecordRequest=new PostSoundRecordRequest(){
            @Override
            public String getUrl() {
                return wuyu?"api/sendorder/post":"api/SendOrder/PostSoundRecord";
            }
        };
        postSoundRecordRequest.addJsonParam(new Gson().toJson(postSoundRecordRequestModel));
        isloading.setValue(true);
        postSoundRecordRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PostRecordModel>() {
            @Override
            public void accept(PostRecordModel recordListModel) throws Exception {
                isloading.setValue(false);
                mPostRecordModelMutableLiveData.setValue(recordListModel);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                isloading.setValue(false);
                LogUtil.e(throwable.getMessage());
            }
        });

        return mPostRecordModelMutableLiveData;
    }

    public LiveData<Boolean> isLoading(){
        return isloading;
    }




    /**
     * 录音业务数据库操作
     */
    public void insertRecordList(Context context, List<Record> recordList, long terId){
        // Each local method fetches the singleton, so whichever is called first also builds the
        // database and queues its size trim.
        RecordDatabase.getInstance(context,terId,mUser).insertRecords(recordList);
    }

    public void insertRecord(Context context, Record record, long terId){
        RecordDatabase.getInstance(context,terId,mUser).insertRecord(record);
    }

    public void updateRecord(Context context, Record record, long terId){
        RecordDatabase.getInstance(context,terId,mUser).updateRecord(record);
    }

    /**
     * Returns the database's single list LiveData, which is filled later on the main thread;
     * pageIndex counts from 1.
     */
    public LiveData<List<Record>> queryRecordList(Context context, int pageindex, int pagesize, long terId){
        return RecordDatabase.getInstance(context,terId,mUser).queryRecodes(pageindex,pagesize,terId);
    }

    /**
     * Rows are matched by FileName, and the call returns before the delete has run.
     */
    public void deleteRecords(Context context, List<Record> recordList, long terId){
        RecordDatabase.getInstance(context,terId,mUser).deleteRecords(recordList);
    }

    /**
     * Empties the whole table, for every terId, not only the one passed in.
     */
    public void deleteAllRecords(Context context, long terId){
        RecordDatabase.getInstance(context,terId,mUser).delectAll();
    }

}
