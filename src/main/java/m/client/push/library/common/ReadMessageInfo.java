/*
 * Carries one message acknowledgement as serializable strings: the status says which kind it is,
 * and the other fields identify the message, its sender and the device that got it. Every value is
 * kept as text, including the status and the sequence number.
 */
package m.client.push.library.common;

import java.io.Serializable;

/**
 * 메시지 수신 확인 / 읽음 확인 요청 정보 ("receive_msg_info", "read_msg_info" extra).
 * status: 1 = pub ack, 2 = 수신 확인, 3 = 읽음 확인.
 */
public class ReadMessageInfo implements Serializable {
    /**
     * Fixed serialization id, since the object travels in an Intent extra.
     */
    private static final long serialVersionUID = 1L;

    private String appId;
    private String cuid;
    private String psid;
    private String pnsid;
    /**
     * Status as text; in GcmTest a receive confirm then a read confirm leave statuses [2, 3] for
     * one message on the server.
     */
    private String status;
    /**
     * Sequence number as text; GcmTest's payload carries mps.seqno "51" and the server keys that
     * message's statuses by "51".
     */
    private String seqNo;
    private String senderCode;
    private String sendDate;
    private String msgUniqueKey;
    private String dbIn;
    private String version;
    /**
     * Spelled receivertServerUrl, matching the other info classes.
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

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }

    public String getSeqNo() { return seqNo; }
    public void setSeqNo(String seqNo) { this.seqNo = seqNo; }

    public String getSenderCode() { return senderCode; }
    public void setSenderCode(String senderCode) { this.senderCode = senderCode; }

    public String getSendDate() { return sendDate; }
    public void setSendDate(String sendDate) { this.sendDate = sendDate; }

    public String getMsgUniqueKey() { return msgUniqueKey; }
    public void setMsgUniqueKey(String msgUniqueKey) { this.msgUniqueKey = msgUniqueKey; }

    public String getDbIn() { return dbIn; }
    public void setDbIn(String dbIn) { this.dbIn = dbIn; }

    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }

    public String getReceivertServerUrl() { return receivertServerUrl; }
    public void setReceivertServerUrl(String receivertServerUrl) { this.receivertServerUrl = receivertServerUrl; }

    public void setUpnsServerUrl(String upnsServerUrl) { this.upnsServerUrl = upnsServerUrl; }

    public void setUpnsRestartInterval(String upnsRestartInterval) { this.upnsRestartInterval = upnsRestartInterval; }
}
