/*
 * Shows a username and password form and, when the login view is tapped, checks that both fields
 * are filled before starting a background login task. The task calls the shared login API. If the
 * response's status code is "0" the screen closes; otherwise the server's message is shown in a
 * toast. The API instance is set in initData and read inside the inner task, so it must exist
 * before any click.
 */
package com.taltetor.xiaoling;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltetor.xiaoling.network.api.LoginApi;
import com.taltetor.xiaoling.network.impl.LoginApiImpl;
import com.taltetor.xiaoling.util.BaseTask;
import com.taltetor.xiaoling.util.CommonUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText userNameEdit, passwordEdit;
    private TextView loginButton;

    private LoginApi loginApi;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initData() {
        // The first call creates the shared instance; later calls ignore the activity passed here.
        loginApi = LoginApiImpl.getInstance(this);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        userNameEdit = findViewById(R.id.et_userName);
        passwordEdit = findViewById(R.id.et_passWord);
        loginButton = findViewById(R.id.tv_login);

        // The activity is its own click listener, so onClick compares the clicked view against
        // loginButton.
        loginButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        if(v == loginButton){
            String userName = userNameEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // The username is checked first, so with both fields empty only the username prompt
            // appears. Input is not trimmed, so spaces alone pass these checks.
            if(TextUtils.isEmpty(userName)){
                CommonUtils.showToast(this, "请输入用户名");
                return;
            }else if(TextUtils.isEmpty(password)){
                CommonUtils.showToast(this, "请输入密码");
                return;
            }
            // A new task is built for each valid click and carries the values read above.
            new LoginTask(this, userName, password).execute();
        }
    }

    /**
     * This is a non-static inner class so it can use loginApi and finish() of the enclosing
     * activity.
     */
    private class LoginTask extends BaseTask<JSONObject> {

        private String userName;
        private String password;

        protected LoginTask(Activity activity, String userName, String password) {
            super(activity);
            this.userName = userName;
            this.password = password;
        }

        @Override
        public JSONObject runTask() throws Exception {
            // When the status code is "0", login has already saved the result to preferences
            // before onSuccess runs.
            return loginApi.login(userName, password, context);
        }

        @Override
        protected void onError(Exception ex) throws RuntimeException {
            super.onError(ex);
        }

        @Override
        public void onSuccess(JSONObject result) throws Exception {
            JSONObject object = result.optJSONObject("status");
            // The code is compared as the string "0"; a missing code reads as "" and shows the
            // message.
            if(!object.optString("code").equals("0")){
                Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show();
            }else{
                finish();
            }
        }
    }
}
