/*
 * Shows a coffee coupon, passed in through the intent, as a zero-padded number and lets the member
 * mark it used. onCreate reads the coffeeCouponId and is_use extras. A missing id closes the
 * screen through an alert, and an is_use of "Y" hides the use button. Tapping the button opens a
 * confirmation dialog, and confirming runs doUse, which sends the stored member_id to
 * QuestionAction.useCoupon and hides the button when the server answers success.
 */
package com.galrira.knowledgefair2016;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galrira.knowledgefair2016.action.QuestionAction;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event4Activity extends RootActivity {
    private ProgressDialog progressDialog;
    /**
     * Hidden at start for a coupon already marked used, or after a successful use request.
     */
    private ImageView useBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event4);
        progressDialog = new ProgressDialog(getDialogContext());

        useBtn = (ImageView) findViewById(R.id.useBtn);

        // -1 is the default when the extra is absent, and the check below treats it as an invalid
        // entry.
        int coffeeCouponId = getIntent().getIntExtra("coffeeCouponId", -1);
        String is_use = getIntent().getStringExtra("is_use");

        if (coffeeCouponId == -1) {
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
            // Pads to at least five digits: 42 becomes "00042", while 123456 stays "123456"
            // because the width is only a minimum.
            String couponNum = String.format("%05d", coffeeCouponId);
            TextView couponNumberTV = (TextView) findViewById(R.id.couponNumberTV);
            couponNumberTV.setText(couponNum);

            // The literal comes first, so a null is_use leaves the button visible.
            if ("Y".equals(is_use)) {
                useBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public with a View parameter for use as a layout onClick handler. setCancelable(false) stops
     * the back key from closing the dialog, so the member has to pick a button.
     */
    public void onClickUse(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getDialogContext());

        builder.setMessage("사용하시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("아니오", new DialogInterface.OnClickListener() {
                    // Attached through setPositiveButton but carries the declining label; it does
                    // nothing beyond closing the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("예", new DialogInterface.OnClickListener() {
                    // The confirming label sits on the negative button, so this listener is the
                    // one that calls doUse.
                    public void onClick(DialogInterface dialog, int id) {
                        doUse();
                    }
                });
        AlertDialog confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Sends only member_id; the coupon id shown on screen is not part of this request.
     */
    private void doUse() {
        String member_id = PrefUtils.getStringPreference(getDialogContext(), "member_id");

        QuestionAction.useCoupon(member_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (progressDialog != null) progressDialog.dismiss();

                try {
                    System.out.println("response : " + response);
                    String result = response.getString("result");

                    if ("success".equals(result)) {
                        // Hiding the button stops a second use request from this screen.
                        useBtn.setVisibility(View.GONE);
                        alert("쿠폰 사용 완료 처리되었습니다.");
                    } else {
                        // Any result other than success keeps the button visible so the member can
                        // try again.
                        alert("조회중 장애가 발생하였습니다.\n다시 시도해 주세요.");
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

            // Failures show an alert but leave the screen and the button in place.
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
