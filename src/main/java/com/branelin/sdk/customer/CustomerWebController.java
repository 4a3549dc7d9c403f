package com.branelin.sdk.customer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.util.LogUtil;
import com.base.util.ResourceUtil;
import com.branelin.sdk.R;

import org.json.JSONObject;

/**
 *  客服系统实现类
 */
public class CustomerWebController implements CustomerBridgeListener {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private static final String EXTRA_SHOW_TRANSIT_PAGE = "show_transit_page";
    private static final String EXTRA_TRANSIT_PAGE_TYPE = "transit_page_type";

    private Activity activity;
    private WebView webView;

    private Uri captureUri;

    private ValueCallback<Uri[]> filePathCallback;

    private boolean showTransitPage;
    private String transitPageType;

    /**
     * 客服系统是否启用
     */
    private static boolean enabled;


    /**
     * 控制器
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    CustomerWebController(final Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        showTransitPage = activity.getIntent().getBooleanExtra(EXTRA_SHOW_TRANSIT_PAGE, false);
        transitPageType = activity.getIntent().getStringExtra(EXTRA_TRANSIT_PAGE_TYPE);

        WebSettings settings = this.webView.getSettings();
        //必备条件两个
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //不缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);

        this.webView.addJavascriptInterface(new CustomerJsBridge(this), "customer");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("CSerManager----onReceivedError---" + error.toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("CSerManager----onReceivedError---" + description);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                CustomerWebController.this.filePathCallback = filePathCallback;
                String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                PermissionFactory.create(activity, 0, permissions).askPermission(activity, new IPermRequestCallBack() {
                    @Override
                    public void onFinishPermissionAsk() {
                        LogUtil.e("CSerManager---权限已获取");
                        showFileChooserDialog();
                    }
                });
                return true;
            }
        });
    }


    /**
     * 启动拍照或文件选择
     */
    private void showFileChooserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                //取消回调，按照web 说明，需回调null
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });
        builder.setTitle(ResourceUtil.getResourceString(activity, "branelin_play_dialog_choose_file_title"));
        builder.setItems(R.array.options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //点击拍摄或相册，结果在onActivityResult中回调
                if (i == 0) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    captureUri = createImageUri();
                    LogUtil.d("CSerManager---fileUri=" + captureUri);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                    activity.startActivityForResult(cameraIntent, REQUEST_CAMERA);
                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(pickIntent, REQUEST_PICK);
                }
            }
        });
        builder.show();
    }

    /**
     * 创建用于保存摄像头成像的 uri
     */
    private Uri createImageUri() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(CustomerCacheFiles.createImageFile(activity));
        } else {
            return FileProvider.getUriForFile(activity, activity
                    .getPackageName() + ".CustomerProvider", CustomerCacheFiles.createImageFile(activity));
        }
    }

    /**
     * H5向Native请求SDK相关信息
     */
    @Override
    public void requestSdkInfo() {
        LogUtil.i("CSerManager----notifyGetSDKInfo");
        JSONObject sdkInfoJson = CustomerDataHelper.buildSdkInfo(activity, showTransitPage, transitPageType);
        LogUtil.i("CSerManager---SDKInfo---" + sdkInfoJson.toString());
        String callBackScript = String.format("sendSDKInfo(%s)", sdkInfoJson.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(callBackScript, new ValueCallback() {
                @Override
                public void onReceiveValue(Object o) {
                    logReceivedValue((String) o);
                }

                public void logReceivedValue(String value) {
                    LogUtil.d("CSerManager---onReceiveValue:" + value);
                }
            });
        } else {
            webView.loadUrl("javascript:" + callBackScript);
        }
    }


    /**
     * H5通知关闭客服页面
     */
    @Override
    public void closeView() {
        LogUtil.i("CSerManager----notifyCloseView");
        this.activity.finish();
    }

    /**
     * H5数据上报
     */
    @Override
    public void logCustomEvent(String eventName, String eventParams) {
        LogUtil.i("CSerManager----notifyLogCustomEvents---eventName:" + eventName + "---eventParams:" + eventParams);
        CustomerDataHelper.logCustomEvent(eventName, eventParams);
    }

    /**
     * 调用摄像头或相册回调结果
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                deliverFileResult(true, null);
            } else if (requestCode == REQUEST_PICK) {
                Uri uri = data == null ? null : data.getData();
                if (uri != null) {
                    deliverFileResult(false, uri);
                } else {
                    LogUtil.e("CSerManager---uri is null");
                    deliverFileResult(false, null);
                }
            }
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }


    /**
     * 上传文件
     *
     * @param isCamera 取自摄像头？
     * @param uri      相册图片Uri，为空时回传 null，与取消相同
     */
    private void deliverFileResult(boolean isCamera, Uri uri) {
        if (isCamera) {
            uri = captureUri;
        }
        if (filePathCallback != null) {
            Uri[] results = uri == null ? null : new Uri[]{uri};
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            LogUtil.e("CSerManager---callback is null");
        }
    }

    public static void setEnabled(boolean enabled) {
        CustomerWebController.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 启动客服系统
     */
    static void launch(Context context) {
        if (enabled) {
            launchWithTransitPage(context, null);
        } else {
            LogUtil.d("Customer service system is not enabled");
        }
    }

    static void launchWithTransitPage(Context context, String transitPageType) {
        if (enabled) {
            Intent intent = new Intent(context, CSerWebActivity.class);
            if (transitPageType != null) {
                intent.putExtra(EXTRA_SHOW_TRANSIT_PAGE, true);
                intent.putExtra(EXTRA_TRANSIT_PAGE_TYPE, transitPageType);
            }
            context.startActivity(intent);
        } else {
            LogUtil.d("Customer service system is not enabled");
        }
    }
}
