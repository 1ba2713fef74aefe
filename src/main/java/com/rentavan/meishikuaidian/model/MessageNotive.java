/*
 * Plain data holder for one push message, with a getter and a setter for each of its eleven
 * fields. Times and booking dates are kept as strings exactly as received, with no parsing or
 * validation.
 */
package com.rentavan.meishikuaidian.model;

/**
 * 推送消息，字段与message表一致
 */
public class MessageNotive {

	private int id;
	private String userid;
	private int messageType;
	private String businessId;
	private String businessName;
	private String messageTime;
	private String messageContent;
	private int messageStatus;
	private String tableName;
	/**
	 * bookDate and bookTime are separate strings; nothing here checks their format or joins them.
	 */
	private String bookDate;
	private String bookTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public int getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(int messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getBookDate() {
		return bookDate;
	}

	public void setBookDate(String bookDate) {
		this.bookDate = bookDate;
	}

	public String getBookTime() {
		return bookTime;
	}

	public void setBookTime(String bookTime) {
		this.bookTime = bookTime;
	}

	/**
	 * Prints only userid, messageType, businessName, messageTime and messageContent. The id,
	 * businessId, messageStatus, tableName and booking date and time are left out, so log lines
	 * built from this cannot tell apart two messages that differ only in those fields.
	 */
	@Override
	public String toString() {
		return "MessageNotive [userid=" + userid + ", messageType=" + messageType + ", businessName="
				+ businessName + ", messageTime=" + messageTime + ", messageContent=" + messageContent + "]";
	}
}
