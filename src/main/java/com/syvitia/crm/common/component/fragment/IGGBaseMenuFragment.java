/*
 * Base fragment that, each time it resumes, asks the subclass for a title and a menu view and
 * hands both to the host activity, then calls a hook once the menu is set.
 */
package com.syvitia.crm.common.component.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.syvitia.crm.common.component.activity.IGGTitleActivity;
import com.syvitia.crm.common.utils.IGGLogUtils;

public class IGGBaseMenuFragment extends Fragment {

	/**
	 * 重写设置Title Content
	 * @return
	 */
	public String onCreateTitleContent() {
		// Defaults to null, which is passed straight to setTitleText on every resume; subclasses
		// override this to supply a title.
		return null;
	}

	/**
	 * 重写设置Menu布局
	 * @return
	 */
	public View onCreateMenu() {
		// Defaults to null, which is handed to changeMenu as is.
		return null;
	}

	/**
	 * Menu 创建完成回调，这个时候View 已经在attach到window中显示了，可以执行UI动画等动作
	 */
	public void onCreateMenuFinish() {
	}
	
	@Override
    public void onResume() {
	    super.onResume();
	    IGGLogUtils.printInfo("MenuFragment->onResume");

		// 设置显示的Title内容
		String title = onCreateTitleContent();
		getMenuFragmentActivity().setTitleText(title);

	    // 创建要显示的 Menubar
		View menu = onCreateMenu();
		

		// 设置Menubar
		getMenuFragmentActivity().changeMenu(menu);

		// Runs only after changeMenu, so the subclass can act on the menu that was just installed.
		onCreateMenuFinish();
    }

	public IGGTitleActivity getMenuFragmentActivity(){
		// The cast fails with ClassCastException when the host is not an IGGTitleActivity, and the
		// method returns null when the fragment is detached.
		return (IGGTitleActivity)getActivity();
	}

	public void runOnUiThread(Runnable runnable) {
		IGGTitleActivity activity = getMenuFragmentActivity();
		// The runnable is dropped silently when the fragment has no activity or the runnable is
		// null.
		if (activity != null && runnable != null) {
			activity.runOnUiThread(runnable);
		}
	}
}
