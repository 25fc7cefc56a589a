package com.obtatec.aora.market.module;

/** 乐享评论；无参构造的是列表中的空白占位项 */
public class LenjoyDetailComment {
	private String id, content, reviewer, reviewerID, reply_name, date, userIcon, model_number;
	private boolean blankItem;

	public LenjoyDetailComment() {
		blankItem = true;
	}

	public LenjoyDetailComment(String id, String content, String reviewer, String reviewerID, String reply_name,
			String date, String userIcon, String model_number) {
		this.id = id;
		this.content = content;
		this.reviewer = reviewer;
		this.reviewerID = reviewerID;
		this.reply_name = reply_name;
		this.date = date;
		this.userIcon = userIcon;
		this.model_number = model_number;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getReviewer() {
		return reviewer;
	}

	public String getReviewerID() {
		return reviewerID;
	}

	public String getReply_name() {
		return reply_name;
	}

	public String getDate() {
		return date;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getModel_number() {
		return model_number;
	}

	public boolean isBlankItem() {
		return blankItem;
	}
}
