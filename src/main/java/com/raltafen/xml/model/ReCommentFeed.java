/*
 * Collects ReComment entries in an ArrayList created in the constructor, and counts the ones added
 * through addItem.
 */
package com.raltafen.xml.model;

import java.util.ArrayList;
import java.util.List;

public class ReCommentFeed extends Feed {
	private static final long serialVersionUID = 1L;

	private List<ReComment> mReCommentList;

	/**
	 * Equals the list size only while entries arrive through addItem, since getReCommentList hands
	 * out the list itself.
	 */
	private int reCommentCount = 0;

	public ReCommentFeed() {
		super();
		mReCommentList = new ArrayList<ReComment>(0);
	}

	public List<ReComment> getReCommentList() {
		return mReCommentList;
	}

	/**
	 * Returns the new count, so after three adds it returns 3.
	 */
	public int addItem(ReComment _reComment) {
		mReCommentList.add(_reComment);
		reCommentCount++;
		return reCommentCount;
	}

	public ReComment getReComment(int location) {
		return mReCommentList.get(location);
	}

	public int getReCommentCount() {
		return reCommentCount;
	}
}
