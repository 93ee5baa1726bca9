/*
 * Answers CC calls made to "component_user" by action name. It returns the saved user, logs in
 * again silently with the saved account and password, or opens LoginActivity. Every branch, the
 * unknown-action one included, sends a result for the call id before onCall returns.
 */
package cn.zalvotec.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.ui.LoginActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;

/**
 * Routes CC calls named "component_user": the saved user, the silent re-login and the login
 * screen.
 */
public class ComponentUser implements IComponent {

    @Override
    public String getName() {
        return "component_user";
    }

    @Override
    public boolean onCall(CC cc) {
        switch (cc.getActionName()) {
            case "user_get_user":
                // The value is null when no user is saved.
                CC.sendCCResult(cc.getCallId(), CCResult.success("user_key_user", UserRepository.getUser()));
                break;
            case "user_login_without_interface":
                User user = UserRepository.getUser();
                CCResult result;
                try {
                    // blockingFirst blocks the calling thread until the login emits or fails. A
                    // server refusal arrives as an exception. With no saved user, reading
                    // user.Account throws inside the try and is answered as an error too.
                    result = CCResult.success("user_key_user", UserRepository.login(user.Account, user.password).blockingFirst());
                } catch (Exception e) {
                    LogUtil.e("re-login failed: " + e.getMessage());
                    result = CCResult.error(String.valueOf(e.getMessage()));
                }
                CC.sendCCResult(cc.getCallId(), result);
                break;
            case "user_open_login":
                Context context = cc.getContext();
                Intent intent = new Intent(context, LoginActivity.class);
                // Starting an Activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
                break;
        }
        // false tells CC the result was already sent synchronously, so it does not wait for a
        // later one.
        return false;
    }
}
