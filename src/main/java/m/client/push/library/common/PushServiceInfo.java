/*
 * Carries one service or user registration request as serializable strings, filled through setters
 * and read back through getters by whoever builds the request. The device type is fixed rather
 * than stored, and the UPNS URL and restart interval have setters only.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * 푸쉬 서비스 / 사용자 등록 요청 정보. "regist_push_info" extra 로 전달되어 ReceiverService 가 읽는다.
 */
public class PushServiceInfo implements Serializable {
    /**
     * Serialized into an Intent extra, so this id stays fixed and the fields must stay compatible
     * between sender and receiver.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String deviceId;
    private String phoneNum;
    private String psid;
    /**
     * Previous PSID; after a token change GcmTest expects the old PSID in the server's delete
     * request.
     */
    private String oldPsid;
    private String cuid;
    private String cname;
    private String pnsid;
    /**
     * The field and its accessors are spelled receivertServerUrl, and callers such as GcmTest use
     * setReceivertServerUrl by that name.
     */
    private String receivertServerUrl;
    private String upnsServerUrl;
    private String upnsRestartInterval;
    private String serverPolicy;
    private String version;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    /**
     * 이 라이브러리는 안드로이드 단말 전용이므로 항상 "A" (ReceiverService.unregPushService 와 같은 값).
     */
    public String getDeviceType() { return "A"; }

    public String getPhoneNum() { return phoneNum; }
    public void setPhoneNum(String phoneNum) { this.phoneNum = phoneNum; }

    public String getPsid() { return psid; }
    public void setPsid(String psid) { this.psid = psid; }

    public String getOldPsid() { return oldPsid; }
    public void setOldPsid(String oldPsid) { this.oldPsid = oldPsid; }

    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = cuid; }

    public String getCname() { return cname; }
    public void setCname(String cname) { this.cname = cname; }

    public String getPnsid() { return pnsid; }
    public void setPnsid(String pnsid) { this.pnsid = pnsid; }

    public String getReceivertServerUrl() { return receivertServerUrl; }
    public void setReceivertServerUrl(String receivertServerUrl) { this.receivertServerUrl = receivertServerUrl; }

    public void setUpnsServerUrl(String upnsServerUrl) { this.upnsServerUrl = upnsServerUrl; }

    public void setUpnsRestartInterval(String upnsRestartInterval) { this.upnsRestartInterval = upnsRestartInterval; }

    public String getServerPolicy() { return serverPolicy; }
    public void setServerPolicy(String serverPolicy) { this.serverPolicy = serverPolicy; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}
