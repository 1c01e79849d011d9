/*
 * Home menu reached after login or registration. Each click handler starts another activity. The
 * two board buttons are gated by the is_special preference saved at login or join: "Y" opens only
 * the special board and "N" opens only the attendee board, otherwise an alert is shown. The event
 * buttons have no check.
 */
package com.galrira.knowledgefair2016;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends RootActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	/**
	 * 임원 전용 게시판으로 이동합니다.
	 * 
	 * @param view
	 */
	public void onClickSpecialPanel(View view)
	{
		// If the preference was never saved this is null; "Y".equals(null) is false, so the alert
		// is shown.
		String is_special = PrefUtils.getStringPreference(getDialogContext(), "is_special");

		if ("Y".equals(is_special))
		{
			Intent intent = new Intent(getDialogContext(), SpecialPanelActivity.class);
			startActivity(intent);
		}
		else
		{
			alert("임원 전용 메뉴입니다.");
		}
	}

	/**
	 * 일반 참석자 전용 게시판으로 이동합니다.
	 * 
	 * @param view
	 */
	public void onClickPanel(View view)
	{
		String is_special = PrefUtils.getStringPreference(getDialogContext(), "is_special");

		// Only an exact "N" opens the board, so a missing value or "Y" gets the alert. Special
		// members and regular attendees each see only their own board.
		if ("N".equals(is_special))
		{
			Intent intent = new Intent(getDialogContext(), PanelActivity.class);
			startActivity(intent);
		}
		else
		{
			alert("참석자 전용 메뉴입니다.");
		}
	}

	/**
	 * 이벤트1 화면으로 이동합니다.
	 * 
	 * @param view
	 */
	public void onClickEvent1(View view)
	{
		// The event screens open for anyone who reaches this menu, without checking preferences.
		Intent intent = new Intent(getDialogContext(), Event1Activity.class);
		startActivity(intent);
	}

	/**
	 * 이벤트2 화면으로 이동합니다.
	 * 
	 * @param view
	 */
	public void onClickEvent2(View view)
	{
		Intent intent = new Intent(getDialogContext(), Event2Activity.class);
		startActivity(intent);
	}

	/**
	 * 이벤트3 화면으로 이동합니다.
	 * 
	 * @param view
	 */
	public void onClickEvent3(View view)
	{
		Intent intent = new Intent(getDialogContext(), Event3Activity.class);
		startActivity(intent);
	}

}
