/*
 * Parses the server's update description into a record of the update method, an optional shop
 * target, a message URL, a mandatory flag and a list of downloadable files. parse reads the
 * top-level fields, hands each nested object to the ShopInfo or DownloadFile parser, and returns
 * the result only when hasValidSource confirms the chosen method has something to act on. Every
 * failure path returns null instead of throwing, so callers treat null as no usable update.
 * getDownloadFile then lets a caller pick a file by its type, such as APK.
 */
package com.branelin.sdk.apkupdate;

import com.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本信息
 */
public class ApkUpdateInfo {
    private String method;
    private ShopInfo shopInfo;
    private String messageUrl;
    /**
     * Read from the required is_mandatory key; a missing key makes parse return null, so the false
     * default is never seen through parse.
     */
    private boolean mandatory = false; //是否是强升 后台传的是is_mandatory
    /**
     * Filled by parse, which drops entries missing type, url or md5, so the list can be empty but
     * parse never adds null.
     */
    private List<DownloadFile> downloadFiles = new ArrayList<DownloadFile>();

    public static final String METHOD_SHOP = "SHOP";
    public static final String METHOD_DOWNLOAD = "DOWNLOAD";

    private ApkUpdateInfo() {
    }

    public String getMethod() {
        return method;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }


    public String getMessageUrl() {
        return messageUrl;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public List<DownloadFile> getDownloadFiles() {
        return downloadFiles;
    }

    public void setDownloadFiles(List<DownloadFile> downloadFiles) {
        this.downloadFiles = downloadFiles;
    }

    @Override
    public String toString() {
        return "ApkUpdateInfo{" +
                "method='" + method + '\'' +
                ", shop_info='" + shopInfo + '\'' +
                ", message_url='" + messageUrl + '\'' +
                ", is_mandatory=" + mandatory +
                ", download_files=" + downloadFiles +
                '}';
    }

    /**
     * 获取下载文件
     */
    public DownloadFile getDownloadFile(String type) {
        // A blank type returns null without scanning; otherwise the first file whose type is
        // exactly equal wins, and later duplicates are ignored.
        if (StringUtil.isBlank(type)) {
            return null;
        }
        for (DownloadFile downloadFile : downloadFiles) {
            if (type.equals(downloadFile.getType())) {
                return downloadFile;
            }

        }
        return null;
    }

    /**
     * 验证更新方法是否有效
     */
    private boolean hasValidSource() {
        // DOWNLOAD is valid only if at least one file has type APK, so an OBB-only list fails;
        // SHOP needs a parsed shop_info; any other method string returns false.
        if (METHOD_DOWNLOAD.equals(method)) {
            for (DownloadFile downloadFile : downloadFiles) {
                if (DownloadFile.TYPE_APK.equals(downloadFile.type)) {
                    return true;
                }
            }
        } else if (METHOD_SHOP.equals(method)) {
            if (shopInfo != null) {
                return shopInfo != null;
            }
        }

        return false;
    }

    /**
     * 被下载的文件
     */
    public static class DownloadFile {
        public static final String TYPE_APK = "APK";
        public static final String TYPE_OBB = "OBB";

        private String type;
        private String url;
        private String md5;

        private DownloadFile() {
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        @Override
        public String toString() {
            return "DownloadFilesBean{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }

        /**
         * type, url and md5 are all required; a missing key is logged and gives null, and a null
         * object also gives null.
         */
        public static DownloadFile parse(JSONObject theJsonResult) {
            if (theJsonResult != null) {
                try {
                    DownloadFile downloadFile = new DownloadFile();
                    downloadFile.type = theJsonResult.getString("type");
                    downloadFile.url = theJsonResult.getString("url");
                    downloadFile.md5 = theJsonResult.getString("md5");
                    return downloadFile;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
    }

    public static class ShopInfo {
        String type;
        String url;
        String packageName = "";

        private ShopInfo() {
        }

        public String getUrl() {
            return url;
        }

        public String getPackageName() {
            return packageName;
        }


        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return "ShopInfo{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", package_name='" + packageName + '\'' +
                    '}';
        }

        public static ShopInfo parse(JSONObject theJsonResult) {
            if (theJsonResult != null) {
                try {
                    ShopInfo shopInfo = new ShopInfo();
                    shopInfo.type = theJsonResult.getString("type");
                    shopInfo.url = theJsonResult.getString("url");
                    // package_name is optional and falls back to the empty string set on the
                    // field, while type and url are required.
                    shopInfo.packageName = theJsonResult.optString("package_name", shopInfo.packageName);
                    return shopInfo;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * 解析更新信息
     */
    public static ApkUpdateInfo parse(String jsonData) {
        try {
            ApkUpdateInfo apkUpdateInfo = new ApkUpdateInfo();


            JSONObject theJsonResult = new JSONObject(jsonData);
            apkUpdateInfo.method = theJsonResult.getString("method");
            // optJSONObject gives null for a missing shop_info, and ShopInfo.parse maps null to
            // null, so DOWNLOAD updates may omit shop_info.
            apkUpdateInfo.shopInfo = ShopInfo.parse(theJsonResult.optJSONObject("shop_info"));
            apkUpdateInfo.messageUrl = theJsonResult.getString("message_url");
            apkUpdateInfo.mandatory = theJsonResult.getBoolean("is_mandatory");

            // download_files is optional. A non-object element makes getJSONObject throw, and then
            // the whole parse returns null. An object that is only missing fields is skipped.
            JSONArray downloadFilesArray = theJsonResult.optJSONArray("download_files");
            if (downloadFilesArray != null) {
                int len = downloadFilesArray.length();
                for (int i = 0; i < len; i++) {
                    DownloadFile file = DownloadFile.parse(downloadFilesArray.getJSONObject(i));
                    if (file != null) {
                        apkUpdateInfo.downloadFiles.add(file);
                    }
                }
            }

            // Example: method SHOP with no shop_info parses without error but is rejected here, so
            // the result is null.
            return apkUpdateInfo.hasValidSource() ? apkUpdateInfo : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
