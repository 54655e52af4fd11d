/*
 * Uploads a crash log file to Alibaba Cloud OSS in two steps. uploadExceptionToServer first
 * requests upload settings. On a reply with code 1 it stores the STS keys, bucket, endpoint and
 * save path in static fields, then builds an OSSClient and a dated object key on a new thread.
 * asyncUpLoad sends the file asynchronously and, on success, deletes a fixed crash_log.txt. A
 * failed or cancelled settings request, another code or bad JSON ends the attempt without an
 * upload.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CrashLogUtil {
    private static final String TAG = "CrashLogUtil";

    private static Context mContext;
    private static CrashLogUtil crashLogUtil;
    public static String savePath;
    /**
     * 上传空间：
     */
    public static String bucketName;
    /**
     * 节点访问域名：
     */
    public static String endpoint;
    public static String accessKeyId;
    /**
     * 访问凭证：
     */
    public static String accessKeySecret;
    public static String expiration;
    public static String securityToken;
    OSSClient ossClient;

    /**
     * Each call replaces the stored context, so the OSS client and the cache-directory lookup use
     * the latest caller's context; the instance itself is created only once.
     */
    public static CrashLogUtil getInstance(Context context) {
        mContext = context;
        if (crashLogUtil == null) {
            crashLogUtil = new CrashLogUtil();
        }
        return crashLogUtil;
    }

    public void uploadExceptionToServer(String file_path, String file_name) {
        LogUtils.e(TAG, "进来uploadExceptionToServer");

        // Sent with an empty parameter map. onSuccess acts only when its requestCode equals the
        // code passed as the last argument below.
        HashMap<String, String> map = new HashMap<>();
        HttpCom.POST(NetRequestURL.getOssUploadConfig, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String requestCode) {
                if (requestCode.equals("getOssUploadConfigForCarshLog")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 counts as success; otherwise the server's msg is logged and
                        // nothing is uploaded.
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            LogUtils.e(TAG, "上传配置信息：" + data.optString("bucketName"));
                            // The credentials go into static fields shared by every instance, and
                            // the upload thread started below reads them after they are set here.
                            accessKeySecret = data.optString("AccessKeySecret");
                            accessKeyId = data.optString("AccessKeyId");
                            expiration = data.optString("Expiration");
                            securityToken = data.optString("SecurityToken");
                            bucketName = data.optString("bucketName");
                            endpoint = data.optString("endpoint");
                            savePath = data.optString("savePath");

                            // Client setup and key building run on a new Thread rather than in the
                            // callback, and asyncPutObject is itself asynchronous.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // STS credentials built from the key id, secret and security
                                    // token in the settings reply; getFederationToken just defers
                                    // to the parent.
                                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken) {
                                        @Override
                                        public OSSFederationToken getFederationToken() {
                                            return super.getFederationToken();
                                        }
                                    };

                                    ClientConfiguration conf = new ClientConfiguration();
                                    conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
                                    conf.setSocketTimeout(15 * 1000); // socket超时，15秒
                                    conf.setMaxConcurrentRequest(5); // 最大并发请求数，5个
                                    conf.setMaxErrorRetry(2); // 失败后最大重试次数，2次

                                    //在控制台的logcat中可以看到OSS的详细log
                                    OSSLog.enableLog();
                                    // Kept in ossClient, which asyncUpLoad checks before it sends
                                    // anything.
                                    ossClient = new OSSClient(mContext, endpoint, credentialProvider, conf);

                                    /**
                                     * 上传的bucket: bucketName
                                     * 指定上传到OSS的文件名字（包括后缀，如果要上传到某个虚拟目录，在文件名加上虚拟目录前缀）: objectKey
                                     * 用户手机上文件的路径（包括文件名字和后缀）: file_path
                                     */
                                    long millis = System.currentTimeMillis();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String time = sdf.format(new Date(millis));
                                    // Key shape: crash_log/, the date as yyyyMMdd, /, the game
                                    // name, /, then manufacturer, model, the yyyy-MM-dd HH:mm:ss
                                    // time and file_name run together with no separators, so
                                    // file_name follows the seconds directly.
                                    String objectKey = "crash_log" + "/" + Utils.getCurrentTime("yyyy")
                                            + Utils.getCurrentTime("MM") + Utils.getCurrentTime("dd") + "/"
                                            + SdkDomain.getInstance().getGame_name() + "/" + Build.MANUFACTURER + Build.MODEL + time + file_name;

                                    asyncUpLoad(endpoint, bucketName, objectKey, file_path);  //上传文件
                                }
                            }).start();

                        } else {
                            LogUtils.e(TAG, "获取OSS上传配置失败:" + jsonObject.optString("msg"));
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(String result, String requestCode) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String requestCode) {

            }
        }, map, "getOssUploadConfigForCarshLog");
    }


    /**
     * 上传文件至OSS
     *
     * @param endpoint
     * @param bucket           上传的bucket
     * @param objectKey        指定上传到OSS的文件名字（包括后缀，如果要上传到某个虚拟目录，在文件名加上虚拟目录前缀）
     * @param uploadFilePath   用户手机上文件的路径（包括文件名字和后缀）
     */
    private void asyncUpLoad(final String endpoint, String bucket, String objectKey, String uploadFilePath) {
        // The upload is skipped when TextUtils.isEmpty rejects the key or the local path, or when
        // no client was built.
        if (!TextUtils.isEmpty(objectKey) && !TextUtils.isEmpty(uploadFilePath) && ossClient != null) {
            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(bucket, objectKey, uploadFilePath);

            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    LogUtils.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                }
            });

            ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // 请求成功
                    String host = endpoint.substring(7, endpoint.length());
                    LogUtils.e(TAG, "crashLogPath:" + host);
                    String crashFilePath = "";
                    // The file deleted is always this fixed crash_log.txt, under external storage
                    // when it is mounted and under the cache directory otherwise, not the uploaded
                    // file_path.
                    if (isSDAvailable()) {
                        LogUtils.e(TAG, "有外部存储");
                        crashFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                "/Crash/xtsdkcrash/crash_log.txt";
                    } else {
                        LogUtils.e(TAG, "没有外部存储");
                        crashFilePath = mContext.getCacheDir().getAbsolutePath() +
                                "/Crash/xtsdkcrash/crash_log.txt";
                    }
                    File file = new File(crashFilePath);
                    file.delete();
                    LogUtils.e(TAG, "崩溃上传成功！");


                }

                // Client errors such as network failures are printed, and server errors log their
                // code, request id, host id and raw message; no retry happens here beyond the
                // client's two configured retries.
                @Override
                public void onFailure(PutObjectRequest request,
                                      ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                }
            });

        }
    }


    /**
     * 判断 SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     *
     * @return true：存在；false：不存在
     */
    public static boolean isSDAvailable() {
        // Any mounted external storage counts as available, whether removable or built in.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


}
