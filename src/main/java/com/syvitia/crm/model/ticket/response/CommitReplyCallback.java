/*
 * Callback interface whose implementers handle both a ReplyId result and a string-list result,
 * plus failures.
 */
package com.syvitia.crm.model.ticket.response;

import com.syvitia.crm.model.ticket.bean.ReplyId;

import java.util.ArrayList;

/**
 * Define callbacks for commit ticket reply.
 */
public interface CommitReplyCallback {
	void onResponse(ReplyId replyId);

	void onResponse(ArrayList<String> rpcResults);

	void onFailure(Exception e);
}
