/*
 * Checks a typed code: empty input raises a plain alert, exactly 1124 opens LoginActivity, and
 * anything else raises an alert with this activity as its AlertListener, so its after() clears the
 * field.
 */
package com.galrira.knowledgefair2016;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class CertyActivity extends RootActivity implements AlertListener{
	private EditText et;
	@Override
    public void onCreate( Bundle savedInstanceState){
        super.onCreate( savedInstanceState);
        
        setContentView(R.layout.activity_certy);
        this.et = (EditText)findViewById( R.id.certyNum);
	}
	
	public void onClickCerty(View view){
		String certyNum = this.et.getText().toString();
		if( certyNum==null||certyNum.length()==0){
			alert("인증코드를 입력하세요.");
		}else{
			if(certyNum.equals("1124")){
				// 성공된 경우 LoginActivity로 이동
				Intent intent = new Intent( getDialogContext(), LoginActivity.class);
				startActivity(intent);
			}else{
				alert("인증번호가 옳바르지 않습니다. 다시 입력해주세요.", this);
			}
		}
		
	}

	@Override
	public boolean before() {
		return true;
	}

	@Override
	public void after() {
		// Empties the code field so a new code can be typed.
		this.et.setText("");
	}
}
