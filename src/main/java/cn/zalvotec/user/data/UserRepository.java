package cn.zalvotec.user.data;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.base.utils.SPUtil;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * The saved user (SP "user_key_user") and the login that saves it.
 */
public class UserRepository {
    private static final String KEY_USER = "user_key_user";

    public static User getUser() {
        String json = SPUtil.getString(KEY_USER, "");
        return json.isEmpty() ? null : new Gson().fromJson(json, User.class);
    }

    /**
     * Asks the server; on success the user is saved and emitted, else the server's message is the
     * error.
     */
    public static Observable<User> login(final String account, final String password) {
        LoginRequest request = new LoginRequest();
        request.addParams("Account", account);
        request.addParams("password", Md5Util.encode(password));
        return request.request().map(new Function<LoginModel, User>() {
            @Override
            public User apply(LoginModel model) throws Exception {
                if (!model.IsSuccess) {
                    throw new Exception(model.Message);
                }
                User user = new User();
                user.Account = account;
                user.password = password;
                user.UserId = model.UserId;
                user.Role = model.Role;
                SPUtil.putString(KEY_USER, new Gson().toJson(user));
                return user;
            }
        });
    }
}
