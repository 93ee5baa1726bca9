/*
 * Logs the user in from an account and password form. Empty fields get a toast and no request.
 * Otherwise UserRepository.login runs on an io thread while a loading dialog shows, and its result
 * comes back on the main thread. On success the user is saved and MainActivity opens in place of
 * this screen; on failure a toast shows the error's message.
 */
package cn.zalvotec.user.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.data.UserRepository;

import com.telvovex.posonline.steelmate.R;
import com.telvovex.posonline.steelmate.ui.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Account, password and a login button; on success the user is saved and MainActivity opens.
 */
public class LoginActivity extends BaseActivity {
    private EditText mEtAccount;
    private EditText mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEtAccount = findViewById(R.id.et_account);
        mEtPassword = findViewById(R.id.et_password);
        addListener(R.id.btn_login);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(View view) {
        // Only the account is trimmed; spaces in the password are kept as typed.
        String account = mEtAccount.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastHelper.showToast(getString(R.string.login_empty));
            return;
        }
        // The dialog comes from BaseActivity and is dismissed in both callbacks below.
        mLoadingDialog.show();
        // The network call runs on an io thread, and both callbacks run on the main thread, where
        // the dialog, toasts and startActivity may be used.
        UserRepository.login(account, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        mLoadingDialog.dismiss();
                        // autoLogin false tells MainActivity the login came from this form.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("autoLogin", false));
                        // finish takes the login screen out of the back stack.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mLoadingDialog.dismiss();
                        // When the server refuses, the message is the server's own Message thrown
                        // by UserRepository.login.
                        ToastHelper.showToast(getString(R.string.login_failed) + ": " + throwable.getMessage());
                    }
                });
    }
}
