package cn.zalvotec.base.bean;

import java.io.Serializable;

/**
 * The logged-in user, as the server answers it on login.
 */
public class User implements Serializable {
    public String Account;
    public String password;
    public String UserId;
    public String Role;
}
