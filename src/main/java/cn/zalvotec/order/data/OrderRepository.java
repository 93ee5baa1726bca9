/*
 * Runs the order screen's two requests on the computation scheduler and delivers their results on
 * the main thread through LiveData. Both requests set the shared loading flag when they start and
 * clear it when they end, whether they succeed or fail. The order list goes into one LiveData that
 * every call returns, while each sent command answers in a LiveData of its own.
 */
package cn.zalvotec.order.data;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.order.data.remote.OrderListRequest;
import cn.zalvotec.order.data.remote.SendOrderRequest;
import cn.zalvotec.order.data.remote.model.OrderModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

/**
 * The command requests of the order screen. Call on the main thread; on failure only the loading
 * flag is cleared and the message is logged.
 */
public class OrderRepository {
    /**
     * Shared by both requests and written with setValue, which works only on the main thread; this
     * is why callers must stay on it.
     */
    private MutableLiveData<Boolean> mIsLoading = new MutableLiveData<>();
    /**
     * Every getOrderList call returns this same object, so an observer sees the newest list and a
     * late observer gets the last one.
     */
    private MutableLiveData<List<OrderModel>> mOrderListLiveData = new MutableLiveData<>();

    @SuppressLint("CheckResult")
    public LiveData<List<OrderModel>> getOrderList(Map<String, String> params) {
        OrderListRequest orderListRequest = new OrderListRequest();
        orderListRequest.addParams(params);
        mIsLoading.setValue(true);
        // Switching back to the main thread with observeOn is what lets both consumers call
        // setValue.
        orderListRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrderModel>>() {
                    @Override
                    public void accept(List<OrderModel> orderList) throws Exception {
                        mIsLoading.setValue(false);
                        mOrderListLiveData.setValue(orderList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the list keeps its earlier value, or has none, so its
                        // observers are not called.
                        mIsLoading.setValue(false);
                        LogUtil.e(throwable.getMessage());
                    }
                });
        return mOrderListLiveData;
    }

    /**
     * Each send answers in its own LiveData, so a new observer never gets an earlier reply.
     */
    @SuppressLint("CheckResult")
    public LiveData<BaseModel> sendOrder(final String orderCode, String json) {
        final MutableLiveData<BaseModel> reply = new MutableLiveData<>();
        SendOrderRequest sendOrderRequest = new SendOrderRequest();
        sendOrderRequest.addJsonParam(json);
        mIsLoading.setValue(true);
        sendOrderRequest.request()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseModel>() {
                    @Override
                    public void accept(BaseModel baseModel) throws Exception {
                        mIsLoading.setValue(false);
                        reply.setValue(baseModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed send leaves reply without a value, so its observer is never
                        // called; orderCode serves only to label this log line.
                        mIsLoading.setValue(false);
                        LogUtil.e(orderCode + ": " + throwable.getMessage());
                    }
                });
        return reply;
    }

    public LiveData<Boolean> isLoading() {
        return mIsLoading;
    }
}
