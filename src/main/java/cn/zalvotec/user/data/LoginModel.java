package cn.zalvotec.user.data;

import cn.zalvotec.base.base.BaseModel;

/**
 * The login reply: the user's id and role.
 */
public class LoginModel extends BaseModel {
    public String UserId;
    public String Role;
}
