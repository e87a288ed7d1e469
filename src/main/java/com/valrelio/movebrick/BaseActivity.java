package com.valrelio.movebrick;

import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Screens with a toolbar in their layout (R.id.toolbar) make it their action bar with a back
 * arrow that closes the screen.
 */
public class BaseActivity extends AppCompatActivity {
	protected Toolbar toolbar;
	private EditText touchField;

	protected void setToolbar() {
		setToolbar(true);
	}

	protected void setToolbar(String title) {
		setToolbar(true);
		getSupportActionBar().setTitle(title);
	}

	/**
	 * showTitle false keeps the title off, so views placed inside the toolbar show instead.
	 */
	protected void setToolbar(boolean showTitle) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A touch outside the field clears its focus and hides the keyboard, so its focus listener
	 * sees the edit end.
	 */
	protected void setupTouchInterceptor(EditText field) {
		touchField = field;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && touchField != null && touchField.isFocused()) {
			Rect rect = new Rect();
			touchField.getGlobalVisibleRect(rect);
			if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				touchField.clearFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(touchField.getWindowToken(), 0);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
