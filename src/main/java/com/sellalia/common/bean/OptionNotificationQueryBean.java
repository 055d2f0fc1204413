package com.sellalia.common.bean;

/**
 * [145,29] option notice query: notice type with the SHA-1 of what is held, and the page asked
 * for (start and amount).
 */
public class OptionNotificationQueryBean {
    public byte notificationType;
    public String notificationTypeSHA1;
    public short start;
    public short amount;
}
