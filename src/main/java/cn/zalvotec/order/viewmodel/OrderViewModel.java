/*
 * Gives the UI the order list of one device and a way to send it an order, plus the repository's
 * loading flag. Each request is built from the stored User: the account, and the password passed
 * through Md5Util.encode. It is handed to OrderRepository, and the repository's LiveData is
 * returned as is. Factory carries the repository and user into the constructor, which takes
 * arguments.
 */
package cn.zalvotec.order.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.order.data.OrderRepository;
import cn.zalvotec.order.data.remote.model.OrderModel;
import cn.zalvotec.order.data.remote.model.SendOrderModel;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderViewModel extends ViewModel {
    private User mUser;
    private OrderRepository mOrderRepository;

    public OrderViewModel(OrderRepository orderRepository, User user) {
        mOrderRepository = orderRepository;
        mUser = user;
    }

    /**
     * Builds string parameters where terId goes as its decimal text, e.g. 1024 becomes "1024",
     * beside a fixed ver value.
     */
    public LiveData<List<OrderModel>> getOrderListByTerId(long terId) {
        Map<String, String> params = new HashMap<>();
        params.put("Account", mUser.Account);
        params.put("password", Md5Util.encode(mUser.password));
        params.put("terid", String.valueOf(terId));
        params.put("ver", "20180907");
        return mOrderRepository.getOrderList(params);
    }
    public LiveData<Boolean> isLoading() {
        return mOrderRepository.isLoading();
    }

    public LiveData<BaseModel> sendOrder(long terId, String orderCode, String orderValue) {
        SendOrderModel sendOrderModel = new SendOrderModel();
        sendOrderModel.account = mUser.Account;
        sendOrderModel.password = Md5Util.encode(mUser.password);
        sendOrderModel.terId = terId;
        sendOrderModel.orderCode = orderCode;
        sendOrderModel.orderValue = orderValue;
        // The fields are serialized with Gson into one JSON body; orderCode goes both inside that
        // body and as a separate argument to the repository.
        String json = new Gson().toJson(sendOrderModel);
        return mOrderRepository.sendOrder(orderCode, json);
    }

    public static class Factory implements ViewModelProvider.Factory {
        private User mUser;
        private OrderRepository mOrderRepository;

        public Factory(OrderRepository orderRepository, User user) {
            mOrderRepository = orderRepository;
            mUser = user;
        }

        /**
         * Ignores modelClass and always builds an OrderViewModel from the factory's repository and
         * user, so it serves only OrderViewModel requests.
         */
        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new OrderViewModel(mOrderRepository, mUser);
        }
    }
}
