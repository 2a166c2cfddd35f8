/*
 * A test screen, built in code rather than from a layout file. It initializes the ad layer when
 * created and stacks a text field and buttons vertically. One button initializes the Sprinkle
 * banner, one shows a fullscreen ad named by the typed text, and one closes the banner. The back
 * key ends the app.
 */
package com.games.gp.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.ltad.core.Adunion4Unity;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Adunion4Unity.init(this);
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText editText = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(lp);
		layout.addView(editText);
		Button btn = new Button(this);
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SprinkleManager.getInstance().InitBanner();

			}
		});
		btn.setText("初始化");
		layout.addView(btn);

		Button btn1 = new Button(this);
		btn1.setText("展示全屏");
		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The field's text is read when the button is clicked, not when the listener is
				// built, so whatever was typed last is passed as the ad argument.
				Adunion4Unity.showAd(MainActivity.this, editText.getText().toString());
			}
		});
		layout.addView(btn1);

		Button btn2 = new Button(this);
		btn2.setText("展示banner");
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});

		Button btn3 = new Button(this);
		btn3.setText("关闭banner");
		btn3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Adunion4Unity.closeBannerAd(MainActivity.this);
			}
		});
		layout.addView(btn3);
		setContentView(layout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(this, "退出", Toast.LENGTH_SHORT).show();
			// finish() closes this activity and System.exit(0) then ends the whole process, so the
			// return below runs only for keys other than back.
			finish();
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}
