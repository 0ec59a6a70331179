package com.syvitia.crm.module;

/**
 * Model Module const value
 */
public class Constant {
	/**
	 * IGGCRMApi Request result status
	 */
	public interface APIStatus {
		/**
		 * These are the same numbers as the HTTP 500, 400 and 200 status codes.
		 */
		int API_INTERNAL_ERROR = 500;
		int API_REQUEST_REJECT = 400;
		int API_REQUEST_SUCCEED = 200;
	}

	public enum VIPType{
		VIP,
		NO_VIP,
		PROFILE
	}

	public interface IGGCRMGotoQuestionWayTypes {
		int GOTO_QUESTION_WAY_1 = 1;
		int GOTO_QUESTION_WAY_2 = 2;
	}
}
