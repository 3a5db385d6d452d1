/*
 * Screen where a user enters an activation code and submits it with the restore button, seeing the
 * server's reply in a message dialog. The layout comes from getLayoutId, and initViews titles the
 * toolbar. A tap hides the keyboard and sends a logged-out user to LoginActivity. A logged-in user
 * with an empty field gets a toast. Otherwise the code goes to TrackMgr.restoreData. A reply whose
 * JSON status is 1 also triggers a reload of authorised products before its text is shown.
 */
package com.velvabex.sleepjane.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.velvabex.sleepjane.R;
import com.velvabex.sleepjane.api.HttpCallback;
import com.velvabex.sleepjane.api.TrackMgr;
import com.velvabex.sleepjane.api.UserMgr;
import com.velvabex.sleepjane.ui.activity.BaseActivity;
import com.velvabex.sleepjane.ui.activity.LoginActivity;
import com.velvabex.sleepjane.utils.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateCoderActivity extends BaseActivity {


    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_center_title_tv)
    TextView toolbarTitleTv;
    @BindView(R.id.restore_code)
    EditText restoreCode;
    @BindView(R.id.restore)
    TextView restore;
    @BindView(R.id.activity_activate_coder)
    LinearLayout activityActivateCoder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate_coder;
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar, toolbarTitleTv, "激活码");
    }

    @OnClick(R.id.restore)
    public void onClick() {

        // The keyboard is hidden before any branch, so it closes whichever outcome follows.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The code field's window token serves whether or not a view holds focus.
        imm.hideSoftInputFromWindow(restoreCode.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        // The text is not trimmed, so a code made only of spaces passes the empty check and is
        // sent as is.
        final String acode = restoreCode.getText().toString();
        // Login is checked before emptiness, so a logged-out user goes to login even with an empty
        // field, and nothing is sent.
        if (!UserMgr.getInstance().isLoggedIn()) {
            startActivity(new Intent(ActivateCoderActivity.this.getActivity(), LoginActivity.class));
        } else if (TextUtils.isEmpty(acode)) {
            android.widget.Toast.makeText(this, "激活码不能为空",android. widget.Toast.LENGTH_LONG).show();
        } else {
            // The response is parsed from its toString(), so it must serialize to a JSON object;
            // anything else lands in the JSONException branch, which shows the reply as it came.
            TrackMgr.getInstance().restoreData(acode, new HttpCallback.ResultCallback<Object>() {
                @Override
                public void onResult(Object response, int statusCode, String message) {
                    // A failed request (network, refused login) has no response: its message shows.
                    if (response == null) {
                        DialogUtil.createMessageDialog(ActivateCoderActivity.this.getActivity(), message);
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(response.toString());
                        // optString gives an empty string when "text" is absent, so the dialog may
                        // show no message.
                        String text = jo.optString("text");
                        // optInt yields 0 when "status" is absent or not numeric, which skips the
                        // product reload.
                        int authStatus = jo.optInt("status");
                        if (authStatus == 1) {
                            // No callback is passed, so the dialog below opens without waiting for
                            // the reload.
                            TrackMgr.getInstance().loadAuthorisedProducts(null);
                        }
                        DialogUtil.createMessageDialog(ActivateCoderActivity.this.getActivity(), text);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.createMessageDialog(ActivateCoderActivity.this.getActivity(), response.toString());
                    }

                }
            });
        }
    }

    /**
     * Only delegates to the superclass; setup happens through getLayoutId and initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
