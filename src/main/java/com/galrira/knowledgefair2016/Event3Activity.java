/*
 * Runs a two-choice quiz. On creation it asks the server for the member's current question through
 * QuestionAction.getQuestion, shows the question and its two choices, and keeps the question JSON
 * in currentQuestion. The two click handlers send the chosen number and that question's id through
 * QuestionAction.checkMyAnswer. Either response can send the member to Event4Activity with a
 * coupon id and use flag, replace the question after a wrong answer, or close the screen through
 * an alert. Both calls take member_id from stored preferences, and every request shows and hides
 * the shared progressDialog.
 */
package com.galrira.knowledgefair2016;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galrira.knowledgefair2016.action.QuestionAction;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on RootActivity for getDialogContext() and the alert helpers used throughout.
 */
public class Event3Activity extends RootActivity {

    /**
     * One dialog reused for the load request and each answer request; onStart shows it and every
     * success, failure and finish path dismisses it.
     */
    private ProgressDialog progressDialog;
    private TextView questionTV;
    private TextView ex1TV;
    private TextView ex2TV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event3);
        // Built before loadData runs so the first handler's onStart finds it non-null and can show
        // it.
        progressDialog = new ProgressDialog(getDialogContext());

        questionTV = (TextView) findViewById(R.id.questionTV);
        ex1TV = (TextView) findViewById(R.id.ex1TV);
        ex2TV = (TextView) findViewById(R.id.ex2TV);

        loadData();
    }

    private void loadData() {
        // The preference value is passed on as is, with no check for null or blank, unlike the
        // checks IntroActivity makes on the same key.
        String member_id = PrefUtils.getStringPreference(getDialogContext(), "member_id");
        // Callbacks come in the library's order: onStart before the request, then one onSuccess or
        // onFailure overload chosen by the body type, then onFinish.
        QuestionAction.getQuestion(member_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Dismissed here and again in onFinish; dismissing a dialog that is already closed
                // has no effect.
                if (progressDialog != null) progressDialog.dismiss();

                try {
                    // result picks the branch. A missing key throws JSONException, which is only
                    // printed, so the views stay blank and no alert appears.
                    String result = response.getString("result");

                    if ("success".equals(result)) {
                        // Stored so answer() can read the question id; it stays null until this
                        // branch runs.
                        currentQuestion = response.getJSONObject("question");

                        String question = currentQuestion.getString("question");
                        String ex1 = currentQuestion.getString("ex1");
                        String ex2 = currentQuestion.getString("ex2");

                        questionTV.setText(question);
                        ex1TV.setText(ex1)  ;
                        ex2TV.setText(ex2);

                    } else if ("coffee".equals(result)) {
                        // The response carries a coupon instead of a question, so the quiz is
                        // skipped. The coupon id and is_use flag go to Event4Activity, and
                        // finish() takes this screen off the back stack.
                        JSONObject coffeeCoupon = response.getJSONObject("coffeeCoupon");
                        int coffeeCouponId = coffeeCoupon.getInt("id");
                        String is_use = coffeeCoupon.getString("is_use");

                        Intent intent = new Intent(getDialogContext(), Event4Activity.class);
                        intent.putExtra("coffeeCouponId", coffeeCouponId);
                        intent.putExtra("is_use", is_use);
                        startActivity(intent);
                        finish();
                    } else if ("done".equals(result)) {
                        // The listener's after() closes the activity, so the member cannot stay on
                        // an empty quiz screen.
                        alert("이미 이벤트에 모두 참여하셨습니다.", new AlertListener() {
                            @Override
                            public boolean before() {
                                return true;
                            }

                            @Override
                            public void after() {
                                finish();
                            }
                        });
                    } else {
                        // Any other result, including an unexpected string, ends the same way as
                        // the done branch, with a retry message.
                        alert("조회중 장애가 발생하였습니다.\n다시 시도해 주세요.", new AlertListener() {
                            @Override
                            public boolean before() {
                                return true;
                            }

                            @Override
                            public void after() {
                                finish();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A JSON array body goes to the base class, so none of the branches above runs and
            // only onFinish closes the dialog.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            // A plain-text body is ignored; the screen keeps its current content apart from the
            // dialog closing in onFinish.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            // An alert with no listener, so after a failure the activity stays open with whatever
            // it already shows.
            private void error() {
                alert("조회중 장애가 발생하였습니다.");
            }

            // The three failure overloads differ only in the error body type; all of them print
            // the cause and show the same alert.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progressDialog != null) progressDialog.dismiss();
                throwable.printStackTrace();
                error();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (progressDialog != null) progressDialog.dismiss();
                throwable.printStackTrace();
                error();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (progressDialog != null) progressDialog.dismiss();
                throwable.printStackTrace();
                error();
            }

            // Runs before the request is sent, so the dialog covers the whole wait.
            @Override
            public void onStart() {
                if (progressDialog != null) {
                    progressDialog.setMessage("처리중...");
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                if (progressDialog != null) progressDialog.dismiss();
            }
        });

    }

    /**
     * Last question JSON shown. loadData sets it, answer reads its id, and the wrong-answer path
     * replaces it. It is null until the first successful load, and a tap in that window is
     * rejected by answer.
     */
    JSONObject currentQuestion;

    /**
     * Public with one View parameter, the form Android needs for a click handler named in a
     * layout's android:onClick; the number sent is the choice index, 1 or 2.
     */
    public void onClickNumber1(View view) {
        answer(1);
    }

    public void onClickNumber2(View view) {
        answer(2);
    }

    /**
     * Example: if currentQuestion is {"id":7,...} and the second choice is tapped, checkMyAnswer
     * receives questionId 7 and answer 2.
     */
    private void answer(int answer) {
        String member_id = PrefUtils.getStringPreference(getDialogContext(), "member_id");

        // -1 marks no usable id: either no question has loaded yet or the stored object has no
        // integer id.
        int questionId = -1;
        try {
            if (currentQuestion != null) {
                questionId = currentQuestion.getInt("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stops before any request so the server never receives id -1; the activity stays open for
        // another tap.
        if (questionId == -1) {
            alert("정답 확인중 장애가 발생하였습니다.\n다시 시도해 주세요.");
            return;
        }
        QuestionAction.checkMyAnswer(member_id, questionId, answer, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (progressDialog != null) progressDialog.dismiss();

                try {
                    //"success" or "done" or "abnormal" or "etc" error
                    System.out.println("response : " + response);
                    String result = response.getString("result");

                    if ("success".equals(result)) {
                        // answer_result is read only when result is success; any value other than
                        // correct is handled as a wrong answer.
                        String answer_result = response.getString("answer_result");
                        if ("correct".equals(answer_result)) {
                            alert("정답입니다^^", new AlertListener() {
                                @Override
                                public boolean before() {
                                    return true;
                                }

                                @Override
                                public void after() {

                                    try {
                                        // The coupon is read from this answer response, not from
                                        // currentQuestion. If it or one of its fields is missing,
                                        // the exception is swallowed and the member stays on the
                                        // quiz screen.
                                        JSONObject coffeeCoupon = response.getJSONObject("coffeeCoupon");
                                        int coffeeCouponId = coffeeCoupon.getInt("id");
                                        String is_use = coffeeCoupon.getString("is_use");

                                        Intent intent = new Intent(getDialogContext(), Event4Activity.class);
                                        intent.putExtra("coffeeCouponId", coffeeCouponId);
                                        intent.putExtra("is_use", is_use);
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } else {
                            alert("오답입니다. 다시 시도해주세요.", new AlertListener() {
                                @Override
                                public boolean before() {
                                    return true;
                                }

                                @Override
                                public void after() {

                                    try {
                                        // Replaces the question with the one sent back with the
                                        // wrong answer, so the next tap checks the new id. If
                                        // question is absent, getJSONObject throws before the
                                        // assignment, currentQuestion keeps the old question, and
                                        // the views are left unchanged.
                                        currentQuestion = response.getJSONObject("question");

                                        String question = currentQuestion.getString("question");
                                        String ex1 = currentQuestion.getString("ex1");
                                        String ex2 = currentQuestion.getString("ex2");

                                        questionTV.setText(question);
                                        ex1TV.setText(ex1);
                                        ex2TV.setText(ex2);
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                        }
                    } else if ("done".equals(result)) {
                        // Unlike a wrong answer under success, this result closes the activity
                        // once the alert's listener runs after().
                        alert("오답입니다.\n2번의 기회를 놓치셨습니다.", new AlertListener() {
                            @Override
                            public boolean before() {
                                return true;
                            }

                            @Override
                            public void after() {
                                finish();
                            }
                        });
                    } else if ("abnormal".equals(result)) {
                        // Closes the screen without reading any coupon or question from the
                        // response.
                        alert("비정상적인 접근입니다.", new AlertListener() {
                            @Override
                            public boolean before() {
                                return true;
                            }

                            @Override
                            public void after() {
                                finish();
                            }
                        });
                    } else {
                        alert("조회중 장애가 발생하였습니다.\n다시 시도해 주세요.", new AlertListener() {
                            @Override
                            public boolean before() {
                                return true;
                            }

                            @Override
                            public void after() {
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
            }

            // Failure alerts carry no listener, so the quiz stays open and the same answer can be
            // tried again.
            private void error() {
                alert("조회중 장애가 발생하였습니다.");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (progressDialog != null) progressDialog.dismiss();
                throwable.printStackTrace();
                error();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (progressDialog != null) progressDialog.dismiss();
                throwable.printStackTrace();
                error();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (progressDialog != null) progressDialog.dismiss();
                throwable.printStackTrace();
                error();
            }

            @Override
            public void onStart() {
                if (progressDialog != null) {
                    progressDialog.setMessage("처리중...");
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                if (progressDialog != null) progressDialog.dismiss();
            }
        });
    }
}
