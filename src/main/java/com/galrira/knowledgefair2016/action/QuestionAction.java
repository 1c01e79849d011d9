/*
 * Static helpers that build RequestParams and send them through the app's HttpClient to paths
 * under /xml. The caller's JsonHttpResponseHandler receives each response. getQuestion uses GET,
 * while checkMyAnswer and useCoupon use POST.
 */
package com.galrira.knowledgefair2016.action;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galrira.knowledgefair2016.base.HttpClient;

public class QuestionAction {

	public static void getQuestion(String member_id, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("member_id", member_id);
		HttpClient.get("/xml/getQuestion.json", params, handler);
	}
	
	public static void checkMyAnswer(String member_id, int questionId, int answer, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("member_id", member_id);
		// The int question id and answer are added as request parameters under these names.
		params.put("questionId", questionId);
		params.put("answer", answer);
		HttpClient.post("/xml/checkMyAnswer.json", params, handler);
	}
	
	public static void useCoupon(String member_id, JsonHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("member_id", member_id);
		HttpClient.post("/xml/useCoupon.json", params, handler);
	}
}
