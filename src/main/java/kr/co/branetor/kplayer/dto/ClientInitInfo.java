/*
 * Holds the client-initialization data a server returns: a return code and message, the server
 * date and name, app-version and board lists, root URLs, mobile block flags, log-server settings,
 * privacy links and SNS settings. Values enter through the full constructor or the setters and are
 * read back through plain getters, with nested item classes carrying the list entries. As an
 * IClientInitInfo it answers a few members from its own fields (result code and message, board
 * list, version status) and most of the rest with fixed null, false or true values.
 * getVersionStatus compares the installed version code with the version entry for the default
 * environment's app type.
 */
package kr.co.branetor.kplayer.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.util.Utils;

/**
 * Marked deprecated, so each use draws a compiler warning; it still implements IClientInitInfo, so
 * code typed against that interface can receive it.
 */
@Deprecated
public class ClientInitInfo implements IClientInitInfo {

    /**
     * ReturnCd and ReturnMsg reach interface callers through getResult and getResult_msg;
     * ReturnMsg has no setter and is filled only by the constructor.
     */
    private String ReturnCd;
    private String ReturnMsg;
    private String ServerDate;
    private String ServerName;
    /**
     * Scanned by getVersionStatus, which calls size() on it without a null check, so it must be
     * set before that method runs.
     */
    private List<AppVersionItem> AppVersionItems;
    /**
     * Returned as is by the overriding getBoardItems, so the interface exposes this list directly.
     */
    private List<BoardItem> BoardItems;

    public String getReturnCd() {
        return ReturnCd;
    }

    public void setReturnCd(String returnCd) {
        ReturnCd = returnCd;
    }

    public String getServerDate() {
        return ServerDate;
    }

    public void setServerDate(String serverDate) {
        ServerDate = serverDate;
    }

    public String getServerName() {
        return ServerName;
    }

    public void setServerName(String serverName) {
        ServerName = serverName;
    }

    public List<AppVersionItem> getAppVersionItems() {
        return AppVersionItems;
    }

    public void setAppVersionItems(List<AppVersionItem> appVersionItems) {
        AppVersionItems = appVersionItems;
    }

    @Override
    public List<BoardItem> getBoardItems() {
        return BoardItems;
    }

    public void setBoardItems(List<BoardItem> boardItems) {
        BoardItems = boardItems;
    }

    /**
     * The interval, count and port values below are kept as text, so whoever reads them must parse
     * them and deal with null or non-numeric strings.
     */
    private String BoardLimitedIntervalSec;
    private String ChanelLogoUrl;
    private String ClientIP;
    private String ImageRootUrl;
    /**
     * Plain booleans that default to false when never set; the interface method isBlockMobileAOD
     * returns a constant, so only isIsBlockMobileAOD reports the stored value.
     */
    private boolean IsBlockMobileAOD;
    private boolean IsBlockMobileCMSLog;
    private boolean IsBlockMobileVOD;
    /**
     * Stored as text, unlike the block flags, and not read by the interface method isDomestic,
     * which returns a constant.
     */
    private String IsDomestic;
    private String LimitedCharacterCount;
    private String MaxBoardListCount;
    private String MobileCMSLogServerIPOrDomain;
    private String MobileCMSLogServerPort;
    private String NoticeRootUrl;
    private String PlayerTimerIntervalSec;
    private List<PrivacyStatementUrlItem> PrivacyStatementUrl;
    private String ProgramImgRootUrl;
    private List<SnsItem> SnsItems;
    private String SnsMessageForm;
    private String SnsPictureName;

    /**
     * Assigns each field from the parameter of the same name; lists are stored by reference, so
     * later changes to a passed list show through the getters, and cc_code is left null.
     */
    public ClientInitInfo(String returnCd,
                          String returnMsg,
                          String serverDate,
                          String serverName,
                          List<AppVersionItem> appVersionItems,
                          List<BoardItem> boardItems,
                          String boardLimitedIntervalSec,
                          String chanelLogoUrl,
                          String clientIP,
                          String imageRootUrl,
                          boolean isBlockMobileAOD,
                          boolean isBlockMobileCMSLog,
                          boolean isBlockMobileVOD,
                          String isDomestic,
                          String limitedCharacterCount,
                          String maxBoardListCount,
                          String mobileCMSLogServerIPOrDomain,
                          String mobileCMSLogServerPort,
                          String noticeRootUrl,
                          String playerTimerIntervalSec,
                          List<PrivacyStatementUrlItem> privacyStatementUrl,
                          String programImgRootUrl,
                          List<SnsItem> snsItems,
                          String snsMessageForm,
                          String snsPictureName) {
        ReturnCd = returnCd;
        ReturnMsg = returnMsg;
        ServerDate = serverDate;
        ServerName = serverName;
        AppVersionItems = appVersionItems;
        BoardItems = boardItems;
        BoardLimitedIntervalSec = boardLimitedIntervalSec;
        ChanelLogoUrl = chanelLogoUrl;
        ClientIP = clientIP;
        ImageRootUrl = imageRootUrl;
        IsBlockMobileAOD = isBlockMobileAOD;
        IsBlockMobileCMSLog = isBlockMobileCMSLog;
        IsBlockMobileVOD = isBlockMobileVOD;
        IsDomestic = isDomestic;
        LimitedCharacterCount = limitedCharacterCount;
        MaxBoardListCount = maxBoardListCount;
        MobileCMSLogServerIPOrDomain = mobileCMSLogServerIPOrDomain;
        MobileCMSLogServerPort = mobileCMSLogServerPort;
        NoticeRootUrl = noticeRootUrl;
        PlayerTimerIntervalSec = playerTimerIntervalSec;
        PrivacyStatementUrl = privacyStatementUrl;
        ProgramImgRootUrl = programImgRootUrl;
        SnsItems = snsItems;
        SnsMessageForm = snsMessageForm;
        SnsPictureName = snsPictureName;
    }

    public String getBoardLimitedIntervalSec() {
        return BoardLimitedIntervalSec;
    }

    public void setBoardLimitedIntervalSec(String boardLimitedIntervalSec) {
        BoardLimitedIntervalSec = boardLimitedIntervalSec;
    }

    public String getChanelLogoUrl() {
        return ChanelLogoUrl;
    }

    public void setChanelLogoUrl(String chanelLogoUrl) {
        ChanelLogoUrl = chanelLogoUrl;
    }

    public String getClientIP() {
        return ClientIP;
    }

    public void setClientIP(String clientIP) {
        ClientIP = clientIP;
    }

    public String getImageRootUrl() {
        return ImageRootUrl;
    }

    public void setImageRootUrl(String imageRootUrl) {
        ImageRootUrl = imageRootUrl;
    }

    /**
     * Reads the stored flag, unlike isBlockMobileAOD further down, which returns false whatever
     * was stored.
     */
    public boolean isIsBlockMobileAOD() {
        return IsBlockMobileAOD;
    }

    public void setIsBlockMobileAOD(boolean isBlockMobileAOD) {
        IsBlockMobileAOD = isBlockMobileAOD;
    }

    public boolean isIsBlockMobileCMSLog() {
        return IsBlockMobileCMSLog;
    }

    public void setIsBlockMobileCMSLog(boolean isBlockMobileCMSLog) {
        IsBlockMobileCMSLog = isBlockMobileCMSLog;
    }

    public boolean isIsBlockMobileVOD() {
        return IsBlockMobileVOD;
    }

    public void setIsBlockMobileVOD(boolean isBlockMobileVOD) {
        IsBlockMobileVOD = isBlockMobileVOD;
    }

    public String getIsDomestic() {
        return IsDomestic;
    }

    public void setIsDomestic(String isDomestic) {
        IsDomestic = isDomestic;
    }

    public String getLimitedCharacterCount() {
        return LimitedCharacterCount;
    }

    public void setLimitedCharacterCount(String limitedCharacterCount) {
        LimitedCharacterCount = limitedCharacterCount;
    }

    public String getMaxBoardListCount() {
        return MaxBoardListCount;
    }

    public void setMaxBoardListCount(String maxBoardListCount) {
        MaxBoardListCount = maxBoardListCount;
    }

    public String getMobileCMSLogServerIPOrDomain() {
        return MobileCMSLogServerIPOrDomain;
    }

    public void setMobileCMSLogServerIPOrDomain(String mobileCMSLogServerIPOrDomain) {
        MobileCMSLogServerIPOrDomain = mobileCMSLogServerIPOrDomain;
    }

    public String getMobileCMSLogServerPort() {
        return MobileCMSLogServerPort;
    }

    public void setMobileCMSLogServerPort(String mobileCMSLogServerPort) {
        MobileCMSLogServerPort = mobileCMSLogServerPort;
    }

    public String getNoticeRootUrl() {
        return NoticeRootUrl;
    }

    public void setNoticeRootUrl(String noticeRootUrl) {
        NoticeRootUrl = noticeRootUrl;
    }

    public String getPlayerTimerIntervalSec() {
        return PlayerTimerIntervalSec;
    }

    public void setPlayerTimerIntervalSec(String playerTimerIntervalSec) {
        PlayerTimerIntervalSec = playerTimerIntervalSec;
    }

    public List<PrivacyStatementUrlItem> getPrivacyStatementUrl() {
        return PrivacyStatementUrl;
    }

    public void setPrivacyStatementUrl(List<PrivacyStatementUrlItem> privacyStatementUrl) {
        PrivacyStatementUrl = privacyStatementUrl;
    }

    public String getProgramImgRootUrl() {
        return ProgramImgRootUrl;
    }

    public void setProgramImgRootUrl(String programImgRootUrl) {
        ProgramImgRootUrl = programImgRootUrl;
    }

    public List<SnsItem> getSnsItems() {
        return SnsItems;
    }

    public void setSnsItems(List<SnsItem> snsItems) {
        SnsItems = snsItems;
    }

    public String getSnsMessageForm() {
        return SnsMessageForm;
    }

    public void setSnsMessageForm(String snsMessageForm) {
        SnsMessageForm = snsMessageForm;
    }

    public String getSnsPictureName() {
        return SnsPictureName;
    }

    public void setSnsPictureName(String snsPictureName) {
        SnsPictureName = snsPictureName;
    }

    /**
     * One privacy-statement link paired with an integer screen type; the fixed serialVersionUID
     * keeps serialized compatibility from depending on a compiler-generated value.
     */
    public static class PrivacyStatementUrlItem implements Serializable {
        private static final long serialVersionUID = 6109571018044043443L;

        private String LinkedStatementUrl;
        private int ScreenType;

        public PrivacyStatementUrlItem(String linkedStatementUrl,
                                       int screenType) {
            LinkedStatementUrl = linkedStatementUrl;
            ScreenType = screenType;
        }

        public String getLinkedStatementUrl() {
            return LinkedStatementUrl;
        }

        public void setLinkedStatementUrl(String linkedStatementUrl) {
            LinkedStatementUrl = linkedStatementUrl;
        }

        public int getScreenType() {
            return ScreenType;
        }

        public void setScreenType(int screenType) {
            ScreenType = screenType;
        }
    }

    /**
     * One SNS entry with its name, callback URL, key and secret, held exactly as passed in;
     * nothing in this class transforms the key or secret.
     */
    public static class SnsItem implements Serializable {
        private static final long serialVersionUID = 554016830851619157L;

        private String SnsName;
        private String SnsKeyEncrypted;
        private String SnsSecretEncrypted;
        private String CallbackUrl;

        public SnsItem(String snsName,
                       String snsKeyEncrypted,
                       String snsSecretEncrypted,
                       String callbackUrl) {
            SnsName = snsName;
            SnsKeyEncrypted = snsKeyEncrypted;
            SnsSecretEncrypted = snsSecretEncrypted;
            CallbackUrl = callbackUrl;
        }

        public String getSnsName() {
            return SnsName;
        }

        public void setSnsName(String snsName) {
            SnsName = snsName;
        }

        public String getSnsKeyEncrypted() {
            return SnsKeyEncrypted;
        }

        public void setSnsKeyEncrypted(String snsKeyEncrypted) {
            SnsKeyEncrypted = snsKeyEncrypted;
        }

        public String getSnsSecretEncrypted() {
            return SnsSecretEncrypted;
        }

        public void setSnsSecretEncrypted(String snsSecretEncrypted) {
            SnsSecretEncrypted = snsSecretEncrypted;
        }

        public String getCallbackUrl() {
            return CallbackUrl;
        }

        public void setCallbackUrl(String callbackUrl) {
            CallbackUrl = callbackUrl;
        }

    }

    /**
     * A board id and name that also implements ApiUrl, answering with a null URL, method and query
     * map and a max count of -1, so code using it as an ApiUrl gets no endpoint from it.
     */
    public static class BoardItem implements ApiUrl {
        private static final long serialVersionUID = 3883265439271791953L;

        private String BoardID;
        private String BoardName;

        public BoardItem(String boardID,
                         String boardName) {
            BoardID = boardID;
            BoardName = boardName;
        }

        public String getBoardID() {
            return BoardID;
        }

        public void setBoardID(String boardID) {
            BoardID = boardID;
        }

        public String getBoardName() {
            return BoardName;
        }

        public void setBoardName(String boardName) {
            BoardName = boardName;
        }

        public String getUrl() {
            return null;
        }

        public String getMethod() {
            return null;
        }

        public Map<String, Object> getQueryMap() {
            return null;
        }

        public int getMaxCount() {
            return -1;
        }

    }

    /**
     * One entry per app type; its version strings must hold plain integers, because
     * getVersionStatus parses them with Integer.parseInt, which throws NumberFormatException on
     * text such as "1.2".
     */
    public static class AppVersionItem implements Serializable {
        private static final long serialVersionUID = -7325804769170081488L;

        private int AppType;
        private String AppVersion;
        private String AppVersionMinRequired;

        public AppVersionItem(int appType,
                              String appVersion,
                              String appVersionMinRequired) {
            AppType = appType;
            AppVersion = appVersion;
            AppVersionMinRequired = appVersionMinRequired;
        }

        public int getAppType() {
            return AppType;
        }

        public void setAppType(int appType) {
            AppType = appType;
        }

        public String getAppVersion() {
            return AppVersion;
        }

        public void setAppVersion(String appVersion) {
            AppVersion = appVersion;
        }

        public String getAppVersionMinRequired() {
            return AppVersionMinRequired;
        }

        public void setAppVersionMinRequired(String appVersionMinRequired) {
            AppVersionMinRequired = appVersionMinRequired;
        }
    }

    /**
     * Fixed null; the minimum version is only reached through the AppVersionItems list and
     * getVersionStatus.
     */
    @Override
    public String getMinReqAppVersion() {
        return null;
    }

    @Override
    public boolean isBlockMobileAOD() {
        return false;
    }

    /**
     * Looks the title up in the app_name string resource through the static MainApp.app, which
     * must already be set, since it is dereferenced here.
     */
    @Override
    public String getAppTitle() {
        return MainApp.app.getResources().getString(R.string.app_name);
    }

    @Override
    public List<? extends ApiUrl> getCmsUrls() {
        return null;
    }

    // 0: below the minimum required version, 1: update available, 2: up to date
    @Override
    public int getVersionStatus(Context mContext) {
        // An empty list skips the loop and leaves both thresholds at 0.
        List<ClientInitInfo.AppVersionItem> list = getAppVersionItems();
        int size = list.size();
        int version = 0;
        int versionMinRequired = 0;
        // Each entry whose type equals the default environment's getAppType1() overwrites both
        // thresholds, so among duplicates the last match wins, and with no match both stay 0.
        for (int i = 0; i < size; i++) {
            ClientInitInfo.AppVersionItem appitem = list.get(i);

            int type = appitem.getAppType();
            if (type == AppEnvironmentFactory.getDefaultEnvironment().getAppType1()) {

                version = Integer.parseInt(appitem.getAppVersion());
                versionMinRequired = Integer.parseInt(appitem.getAppVersionMinRequired());
            }
        }

        // The installed version code from Utils.getVersionCode must parse as an int, or
        // NumberFormatException escapes this method.
        int currentVersion = Integer.parseInt(Utils.getVersionCode(mContext));
        // Example: minimum 10 and latest 20 give 0 for installed 5, 1 for installed 15 and 2 for
        // installed 20 or higher; with no matching entry both thresholds are 0, so any
        // non-negative installed code gives 2.
        return (currentVersion < versionMinRequired ? 0 : (currentVersion < version ? 1 : 2));
    }

    /**
     * Maps the interface's result code onto ReturnCd, and getResult_msg below maps the message
     * onto ReturnMsg.
     */
    @Override
    public String getResult() {
        return ReturnCd;
    }

    @Override
    public String getResult_msg() {
        return ReturnMsg;
    }

    /**
     * Like getCmsUrls above, this and most members below answer with a fixed null, false or true,
     * so callers must handle null lists and strings from this class.
     */
    @Override
    public List<? extends NoticeMessage> getNoticeMessageList() {
        return null;
    }

    @Override
    public BbsInfo getBbsInfo() {
        return null;
    }

    @Override
    public String getLastVersion() {
        return null;
    }

    @Override
    public String getUpdateUrl() {
        return null;
    }

    @Override
    public String getAnotherAppUrl() {
        return null;
    }

    @Override
    public String getKDomain() {
        return null;
    }

    @Override
    public Config.SnsLink getSNSLink() {
        return null;
    }

    @Override
    public List<? extends ApiUrl> getSNSItems() {
        return null;
    }

    @Override
    public List<? extends ApiUrl> getWebViewItems() {
        return null;
    }

    @Override
    public boolean isLogOn() {
        return false;
    }

    @Override
    public List<? extends ApiUrl> getPushItems() {
        return null;
    }

    @Override
    public Config.DeviceUpdateUrlsV3 getDeviceUpdateUrl() {
        return null;
    }

    @Override
    public List<? extends SpecialReview> getSpecialReviews() {
        return null;
    }

    @Override
    public String getSNSFeedMsg() {
        return null;
    }

    /**
     * Returns true regardless of the stored IsDomestic text.
     */
    @Override
    public boolean isDomestic() {
        return true;
    }

    @Override
    public String getIntroPopupUrl() {
        return null;
    }

    @Override
    public List<? extends LauncherItem> getLauncherItems() {
        return null;
    }

    @Override
    public List<? extends HotClipApiItem> getHotClipApiItems() {
        return null;
    }

    /**
     * The code argument is not read, so every code yields null.
     */
    @Override
    public Config.HotClipApiItemImpl getHotClipApiItem(String code) {
        return null;
    }

    @Override
    public UserKListImpl getUserKItems() {
        return null;
    }

    @Override
    public String getHistoryCode() {
        return null;
    }

    @Override
    public String getOpenEvent() {
        return null;
    }

    @Override
    public String getLikeUnlimit() {
        return null;
    }

    /**
     * Package-private and set by neither the constructor nor a setter, so getCcCode returns null
     * until code in this package assigns it.
     */
    String cc_code;
    @Override
    public String getCcCode() {
        return cc_code;
    }
}
