/*
 * Keeps the header values of one CMP transaction that are cached locally between messages: both
 * nonces, the transaction id, the certificate request id and a retry count. All of them are set
 * once in the constructor. Only the nonces and the request id have getters; transId and retryTimes
 * show up only in toString.
 */
package com.ralvalor.ra.bean;

/**
 * @Description:
 * <p>一次CMP事务在本地缓存的消息头信息</p>
 **/
public class BaseCMPInfo {

    // 发送者随机数
    private byte[] senderNonce;
    // 接收者随机数(RA下发)
    private byte[] recipientNonce;
    // 事务Id
    private String transId;
    // 证书请求Id
    private long requestId;
    // 重试次数
    private int retryTimes;

    public BaseCMPInfo(byte[] senderNonce, byte[] recipientNonce, String transId, long requestId, int retryTimes) {
        this.senderNonce = senderNonce;
        this.recipientNonce = recipientNonce;
        this.transId = transId;
        this.requestId = requestId;
        this.retryTimes = retryTimes;
    }

    public byte[] getSenderNonce() {
        return senderNonce;
    }

    public byte[] getRecipientNonce() {
        return recipientNonce;
    }

    public long getRequestId() {
        return requestId;
    }

    /**
     * The nonces are left out of this text; it shows only the transaction id, request id and retry
     * count.
     */
    @Override
    public String toString() {
        return "BaseCMPInfo{" +
                "transId='" + transId + '\'' +
                ", requestId=" + requestId +
                ", retryTimes=" + retryTimes +
                '}';
    }
}
