/*
 * Holds the push settings read from the app's configuration, one object passed whole between
 * components through an Intent extra. It has only accessors; every value except the security-index
 * flag is kept as the text it was given, so numeric settings such as the timeout or the restart
 * interval stay strings here. Getters return null for any field that was never set.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * Push 서비스 설정 정보 (push_agent.xml 에서 파싱).
 * PushHandler.startPushService 가 "push_config_info" extra 로 UPNSService 에 전달하므로 Serializable 이다.
 */
public class PushConfigInfo implements Serializable {
    /**
     * Fixed id for Java serialization; the object crosses an Intent extra, so sender and receiver
     * must agree on this class's shape.
     */
    private static final long serialVersionUID = 1L;

    private String pushType;
    private String pushPage;
    private String receiverServerUrl;
    private String timeout;
    /**
     * HelpersTest shows PushUtils.getDeviceId choosing its id source by this value, such as
     * "mobile_old", "stb" or anything else.
     */
    private String deviceType;
    private String version;
    private String customerCode;
    private String serverPolicy;
    private String gcmSenderId;
    /**
     * The index text and the boolean flag below are set separately; nothing here keeps them
     * consistent with each other.
     */
    private String securityIndexes;
    private boolean isSecurityIndexes;
    private String upnsServiceType;
    private String agentApkName;
    private String agentPackageName;
    private String upnsClassPath;
    private String upnsServerUrl;
    /**
     * Restart interval kept as text, not a number.
     */
    private String upnsRestartInterval;
    private String receiveConfirmType;

    public String getPushType() { return pushType; }
    public void setPushType(String pushType) { this.pushType = pushType; }

    public void setPushPage(String pushPage) { this.pushPage = pushPage; }

    public String getReceiverServerUrl() { return receiverServerUrl; }
    public void setReceiverServerUrl(String receiverServerUrl) { this.receiverServerUrl = receiverServerUrl; }

    public void setTimeout(String timeout) { this.timeout = timeout; }

    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public void setCustomerCode(String customerCode) { this.customerCode = customerCode; }

    public String getServerPolicy() { return serverPolicy; }
    public void setServerPolicy(String serverPolicy) { this.serverPolicy = serverPolicy; }

    public String getGcmSenderId() { return gcmSenderId; }
    public void setGcmSenderId(String gcmSenderId) { this.gcmSenderId = gcmSenderId; }

    public void setSecurityIndexes(String securityIndexes) { this.securityIndexes = securityIndexes; }
    /**
     * Sets only the boolean flag; the securityIndexes string is left as it was.
     */
    public void setIsSecurityIndexes(boolean isSecurityIndexes) { this.isSecurityIndexes = isSecurityIndexes; }

    public String getUpnsServiceType() { return upnsServiceType; }
    public void setUpnsServiceType(String upnsServiceType) { this.upnsServiceType = upnsServiceType; }

    public String getAgentApkName() { return agentApkName; }
    public void setAgentApkName(String agentApkName) { this.agentApkName = agentApkName; }

    public String getAgentPackageName() { return agentPackageName; }
    public void setAgentPackageName(String agentPackageName) { this.agentPackageName = agentPackageName; }

    public void setUpnsClassPath(String upnsClassPath) { this.upnsClassPath = upnsClassPath; }

    public String getUpnsServerUrl() { return upnsServerUrl; }
    public void setUpnsServerUrl(String upnsServerUrl) { this.upnsServerUrl = upnsServerUrl; }

    public String getUpnsRestartInterval() { return upnsRestartInterval; }
    public void setUpnsRestartInterval(String upnsRestartInterval) { this.upnsRestartInterval = upnsRestartInterval; }

    public String getReceiveConfirmType() { return receiveConfirmType; }
    public void setReceiveConfirmType(String receiveConfirmType) { this.receiveConfirmType = receiveConfirmType; }
}
