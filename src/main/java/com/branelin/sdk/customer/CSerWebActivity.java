package com.branelin.sdk.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import service.ApiFactory;

import com.base.util.LogUtil;
import com.branelin.sdk.R;

public class CSerWebActivity extends Activity {

    private WebView webView;
    private CustomerWebController webController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branelin_activity_cser_webview);
        //如果客服系统展示，则不轮询
        CustomerUnreadManager.getInstance().stopPolling();

        initViews();
        loadCustomerUrl();
    }

    private void initViews() {
        webView = findViewById(R.id.cus_ser_web_view);
        webController = new CustomerWebController(this, webView);
    }

    private void loadCustomerUrl() {
        String url = ApiFactory.getCustomerServiceUrl();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        //关闭客服系统，恢复轮询
        CustomerUnreadManager.getInstance().startPolling();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("CSerWebActivity---requestCode=" + requestCode);
        webController.handleActivityResult(requestCode, resultCode, data);
    }
}
