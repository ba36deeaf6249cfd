/*
 * Stand-in (replacement) for the KJFrame library's activity base, written for this app from its callers:
 * onCreate puts the screen's layout up through setRootView() and then fills the fields marked @BindView.
 * It is a click listener; screens that take clicks through it override onClick.
 */
package org.kymjs.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.lang.reflect.Field;

import org.kymjs.kjframe.ui.BindView;

public abstract class KJFrameActivity extends FragmentActivity implements View.OnClickListener {

	/** puts the screen's content on the window (setContentView) */
	public abstract void setRootView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootView();
		bindViews();
	}

	@Override
	public void onClick(View v) {
	}

	/** opens the screen cls from aty */
	public void showActivity(Activity aty, Class<?> cls) {
		aty.startActivity(new Intent(aty, cls));
	}

	/** each field marked @BindView(id) gets findViewById(id) */
	private void bindViews() {
		for (Class<?> c = getClass(); c != null && c != KJFrameActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(this, findViewById(bind.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
