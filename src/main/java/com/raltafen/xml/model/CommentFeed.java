/*
 * Collects Comment records in an ArrayList and counts the ones added through addComment.
 */
package com.raltafen.xml.model;

import java.util.ArrayList;
import java.util.List;

public class CommentFeed extends Feed {

	private static final long serialVersionUID = 1L;

	/**
	 * Is not reset or recomputed by setCommentList, so after a list is replaced it can differ from
	 * the list's size.
	 */
	private int commentCount = 0;

	private List<Comment> commentList = new ArrayList<Comment>();

	public CommentFeed() {
		super();
	}

	public void addComment(Comment comment) {
		commentList.add(comment);
		commentCount++;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * Replaces the list reference outright, and later calls to addComment append to the new list.
	 */
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
