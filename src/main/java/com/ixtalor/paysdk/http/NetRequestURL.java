/*
 * Builds every request URL from one server base address and keeps them in public static fields
 * read by callers. The base is set on the lazily created singleton with setIpAddress, then initUrl
 * strips trailing slashes and fills each field; until initUrl succeeds the fields are null.
 * setIpAddress must come before initUrl, and calling initUrl again after a new address rebuilds
 * all the URLs.
 */
package com.ixtalor.paysdk.http;

import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

/**
 * 接口地址：服务器地址 + "/" + 接口名
 */
public class NetRequestURL {
    private static final String TAG = "NetRequestURL";
    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static NetRequestURL instance;
    /**
     * Base address as last set; initUrl writes the slash-trimmed form back here.
     */
    private String ipAddress;

    /**
     * Null until a successful initUrl; a request sent with one of these still null reaches
     * HttpCom.POST with a null url and fails with url is null.
     */
    public static String login;
    public static String register;
    public static String forgetPassword;
    public static String manySendCode;
    public static String getSubList;
    public static String userPlayRegister;
    public static String userPlayLogin;
    public static String logout;
    public static String getUserInfo;
    public static String changeNickName;
    public static String getOssUploadConfig;
    public static String uploadPortrait;
    public static String changePassword;
    public static String bindPhone;
    public static String changeMobileFirst;
    public static String changeMobile;
    public static String modPayPassword;
    public static String userVerified;
    public static String getAuthenticationStatus;
    public static String getGameNotice;
    public static String setUserPlayInfo;
    public static String getUserIndulge;
    public static String getUserLogintimeSum;
    public static String getUpdateInfo;
    public static String basicConfig;
    public static String getQuestionType;
    public static String subOpinion;
    public static String getQuestion;
    public static String getQuestionContent;
    public static String getSysActivity;
    public static String getSysActivityDet;
    public static String getMessageList;
    public static String getMessageDet;
    public static String getFeedBack;
    public static String getFeedBackDet;
    public static String getGiftList;
    public static String getGiftCode;
    public static String getInformationList;
    public static String getInformationContent;
    public static String gameList;
    public static String getTicketList;
    public static String getSpendOrder;
    public static String getSpendOrderDetail;
    public static String operateOrder;
    public static String getPaySubList;
    public static String getMovableList;
    public static String getMovableContent;
    public static String createOrder;
    public static String getPayType;
    public static String payOrder;

    public static NetRequestURL getInstance() {
        if (instance == null) {
            instance = new NetRequestURL();
        }
        return instance;
    }

    /**
     * Private so the only instance comes from getInstance().
     */
    private NetRequestURL() {
    }

    /**
     * Only stores the address; the static URLs keep their old values until initUrl runs again.
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Must run after setIpAddress; it assigns all the static URL fields in one pass.
     */
    public void initUrl() {
        // On an empty address nothing is rebuilt, so every field keeps its earlier value, which is
        // null if initUrl never succeeded.
        if (TextUtils.isEmpty(ipAddress)) {
            LogUtils.e(TAG, "ip_address is empty");
            return;
        }
        // Removes every trailing slash, e.g. host/api// becomes host/api so login is
        // host/api/login; an address of only slashes becomes empty and yields relative paths such
        // as /login.
        while (ipAddress.endsWith("/")) {
            ipAddress = ipAddress.substring(0, ipAddress.length() - 1);
        }
        // Each field is the base, a slash and a name equal to the field's own name; a new endpoint
        // needs both a static field and a line here.
        login = ipAddress + "/login";
        register = ipAddress + "/register";
        forgetPassword = ipAddress + "/forgetPassword";
        manySendCode = ipAddress + "/manySendCode";
        getSubList = ipAddress + "/getSubList";
        userPlayRegister = ipAddress + "/userPlayRegister";
        userPlayLogin = ipAddress + "/userPlayLogin";
        logout = ipAddress + "/logout";
        getUserInfo = ipAddress + "/getUserInfo";
        changeNickName = ipAddress + "/changeNickName";
        getOssUploadConfig = ipAddress + "/getOssUploadConfig";
        uploadPortrait = ipAddress + "/uploadPortrait";
        changePassword = ipAddress + "/changePassword";
        bindPhone = ipAddress + "/bindPhone";
        changeMobileFirst = ipAddress + "/changeMobileFirst";
        changeMobile = ipAddress + "/changeMobile";
        modPayPassword = ipAddress + "/modPayPassword";
        userVerified = ipAddress + "/userVerified";
        getAuthenticationStatus = ipAddress + "/getAuthenticationStatus";
        getGameNotice = ipAddress + "/getGameNotice";
        setUserPlayInfo = ipAddress + "/setUserPlayInfo";
        getUserIndulge = ipAddress + "/getUserIndulge";
        getUserLogintimeSum = ipAddress + "/getUserLogintimeSum";
        getUpdateInfo = ipAddress + "/getUpdateInfo";
        basicConfig = ipAddress + "/basicConfig";
        getQuestionType = ipAddress + "/getQuestionType";
        subOpinion = ipAddress + "/subOpinion";
        getQuestion = ipAddress + "/getQuestion";
        getQuestionContent = ipAddress + "/getQuestionContent";
        getSysActivity = ipAddress + "/getSysActivity";
        getSysActivityDet = ipAddress + "/getSysActivityDet";
        getMessageList = ipAddress + "/getMessageList";
        getMessageDet = ipAddress + "/getMessageDet";
        getFeedBack = ipAddress + "/getFeedBack";
        getFeedBackDet = ipAddress + "/getFeedBackDet";
        getGiftList = ipAddress + "/getGiftList";
        getGiftCode = ipAddress + "/getGiftCode";
        getInformationList = ipAddress + "/getInformationList";
        getInformationContent = ipAddress + "/getInformationContent";
        gameList = ipAddress + "/gameList";
        getTicketList = ipAddress + "/getTicketList";
        getSpendOrder = ipAddress + "/getSpendOrder";
        getSpendOrderDetail = ipAddress + "/getSpendOrderDetail";
        operateOrder = ipAddress + "/operateOrder";
        getPaySubList = ipAddress + "/getPaySubList";
        getMovableList = ipAddress + "/getMovableList";
        getMovableContent = ipAddress + "/getMovableContent";
        createOrder = ipAddress + "/createOrder";
        getPayType = ipAddress + "/getPayType";
        payOrder = ipAddress + "/payOrder";
    }
}
