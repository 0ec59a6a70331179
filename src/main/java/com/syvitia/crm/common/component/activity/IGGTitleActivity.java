/*
 * Base screen with a title bar (back button, title text, optional menu) above a content frame. The
 * setContentView overrides and addContent put layouts and fragments into that frame instead of
 * replacing the whole window. onCreate installs the frame layout first and then finds the views,
 * and the overrides depend on that order because they write into content. The back button, the
 * system back key and popBackStack all act on the fragment back stack, and a back-stack listener
 * closes the activity when the stack empties. Subclasses supply a title menu through three hook
 * methods, which are consulted once during creation.
 */
package com.syvitia.crm.common.component.activity;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGLogUtils;

public class IGGTitleActivity extends IGGBaseActivity implements View.OnClickListener,
		FragmentManager.OnBackStackChangedListener {

	private TextView titleView;
	private FrameLayout content;
	private ImageView back;
	private RelativeLayout menuContainter;

	private FragmentManager fragmentManager;

	/**
	 * When true, the back button and back key pop two back-stack entries instead of one.
	 */
	private boolean isPopTwice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// super is called because this class's own setContentView overrides write into the content
		// frame, which does not exist until this layout is inflated.
		super.setContentView(R.layout.activity_faq_title);
		fragmentManager = getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(this);
		getAndInitViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void getAndInitViews() {
		back = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		menuContainter = (RelativeLayout) findViewById(R.id.rl_menu);
		content = (FrameLayout) findViewById(R.id.fl_content);
		back.setOnClickListener(this);
		// On Lollipop and later the back icon gets a ripple in the pressed state; the empty second
		// state array matches every other state and gives it colour 0 (fully transparent).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				back.setImageDrawable(new RippleDrawable(new ColorStateList(new int[][]{
								{android.R.attr.state_pressed},{}},
						new int[]{getResources().getColor(R.color.back_bt_ripple_color), 0}),
						getResources().getDrawable(R.drawable.back),null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			back.setImageDrawable(getResources().getDrawable(R.drawable.back));
		}
		createMenu();
	}

	/**
	 * Asks the subclass for a menu view; if there is one, it goes into the menu container and
	 * clicks on each listed id are routed to onTitleMenuItemClick. Each id must exist inside the
	 * menu, or setOnClickListener is called on null.
	 */
	private void createMenu() {
		View menu = onCreateTitleMenu();
		if (menu != null) {
			menuContainter.removeAllViews();
			menuContainter.addView(menu);
			int[] btIds = onPrepareTitleMenuClick();
			if (btIds != null && btIds.length > 0) {
				for (int i = 0; i < btIds.length; i++) {
					View view = menu.findViewById(btIds[i]);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onTitleMenuItemClick(v.getId());
						}
					});
				}
			}
		}
	}

	/**
	 * Swaps the menu view without wiring any click routing; passing null just clears the
	 * container.
	 */
	public void changeMenu(View menu) {
		menuContainter.removeAllViews();
		if (menu != null) {
			menuContainter.addView(menu);
		}
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.iv_back) {
			IGGLogUtils.printInfo("BackStack", "BackStackEntryCount:" + fragmentManager.getBackStackEntryCount());
			// A count of 1 means only the first added fragment is showing, and popping it would
			// leave the frame empty, so the activity finishes instead.
			if (fragmentManager.getBackStackEntryCount() > 1) {
				fragmentManager.popBackStack();
				if (isPopTwice) {
					fragmentManager.popBackStack();
				}
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// At a count of 1 or less the activity finishes, and the pops below still run in every
		// case.
		if (fragmentManager.getBackStackEntryCount() <= 1){
			finish();
		}
		fragmentManager.popBackStack();
		if (isPopTwice) {
			fragmentManager.popBackStack();
		}
	}

	public void setPopTwice(boolean isPopTwice) {
		this.isPopTwice = isPopTwice;
	}

	/**
	 * Pops a single entry regardless of isPopTwice, and finishes when one entry or none remains.
	 */
	public void popBackStack() {
		if (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack();
		} else {
			finish();
		}
	}

	public int getBackStackEntryCount() {
		return fragmentManager.getBackStackEntryCount();
	}

	public void setTitleText(CharSequence title) {
		if (title != null) {
			titleView.setText(title);
		}
	}
	
	public void setTitleText(int resid) {
		titleView.setText(resid);
	}

	public void hideTitle() {
		titleView.setVisibility(View.GONE);
	}

	public void showTitle() {
		titleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setContentView(int layoutResID) {
		content.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResID, content);
	}

	@Override
	public void setContentView(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		content.removeAllViews();
		content.addView(view, params);
	}

	protected View onCreateTitleMenu() {
		return null;
	}

	protected int[] onPrepareTitleMenuClick() {
		return null;
	}

	@SuppressWarnings("EmptyMethod")
	protected void onTitleMenuItemClick(int menuId) {

	}

	/**
	 * Replaces whatever is in the content frame. commit is asynchronous, so the logged count may
	 * not yet include this transaction.
	 */
	public void addContent(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_content, fragment);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
		IGGLogUtils.printInfo("BackStack", "BackStackEntryCount:" + fragmentManager.getBackStackEntryCount());
	}

	/**
	 * Detaches rather than removes, so the fragment stays known to the manager while its view is
	 * destroyed.
	 */
	public void removeContent(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.detach(fragment);
		fragmentTransaction.commit();
	}

	@Override
	public void onBackStackChanged() {
		if (fragmentManager.getBackStackEntryCount() == 0){
			finish();
		}
	}
}
