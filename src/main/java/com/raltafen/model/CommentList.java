/*
 * Data root whose optional commentList element holds entries mapped to Comment.
 */
package com.raltafen.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class CommentList extends BarModel{
	@ElementList(required = false)
    public List<Comment> commentList;
}
