package cn.zalvotec.user.data;

import cn.zalvotec.base.network.BaseRequest;

/**
 * Logs in with Account and the MD5 of the password.
 */
public class LoginRequest extends BaseRequest<LoginModel> {
    @Override
    public String getUrl() {
        return "api/User/Login";
    }
}
