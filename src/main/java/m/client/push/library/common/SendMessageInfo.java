/*
 * Carries one send-message request as serializable strings: who sends (app id, CUID, PSID, PNSID),
 * what is sent (message, sound, ext, type, priority) and where it goes (receiver URL). In GcmTest
 * the message text and the sender's stored PSID both reach the server's rcv_register_message.ctl
 * request.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * 푸쉬 메시지 전송 요청 정보 ("send_msg_info" extra).
 */
public class SendMessageInfo implements Serializable {
    /**
     * Fixed serialization id, since the object travels in an Intent extra.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String cuid;
    private String psid;
    private String pnsid;
    private String message;
    private String sound;
    private String sendDate;
    private String type;
    private String sender;
    /**
     * Extra data kept as one string, passed along as given.
     */
    private String ext;
    private String priority;
    /**
     * Kept as text, not a boolean; its getter is getIsPublicPush.
     */
    private String isPublicPush;
    private String serviceCode;
    /**
     * Spelled receivertServerUrl, like the other info classes.
     */
    private String receivertServerUrl;
    /**
     * The UPNS URL and restart interval have setters only.
     */
    private String upnsServerUrl;
    private String upnsRestartInterval;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = cuid; }

    public String getPsid() { return psid; }
    public void setPsid(String psid) { this.psid = psid; }

    public String getPnsid() { return pnsid; }
    public void setPnsid(String pnsid) { this.pnsid = pnsid; }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }

    public String getSound() { return sound; }
    public void setSound(String sound) { this.sound = sound; }

    public String getSendDate() { return sendDate; }
    public void setSendDate(String sendDate) { this.sendDate = sendDate; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }

    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }

    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }

    public String getIsPublicPush() { return isPublicPush; }
    public void setIsPublicPush(String isPublicPush) { this.isPublicPush = isPublicPush; }

    public String getServiceCode() { return serviceCode; }
    public void setServiceCode(String serviceCode) { this.serviceCode = serviceCode; }

    public String getReceivertServerUrl() { return receivertServerUrl; }
    public void setReceivertServerUrl(String receivertServerUrl) { this.receivertServerUrl = receivertServerUrl; }

    public void setUpnsServerUrl(String upnsServerUrl) { this.upnsServerUrl = upnsServerUrl; }

    public void setUpnsRestartInterval(String upnsRestartInterval) { this.upnsRestartInterval = upnsRestartInterval; }
}
