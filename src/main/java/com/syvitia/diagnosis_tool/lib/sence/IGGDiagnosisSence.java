/*
 * Opens the diagnosis activity with a task timeout and a list of test beans taken from the
 * delegate, on top of the common fields the base scene adds. Both open and back launch the
 * activity the same way.
 */
package com.syvitia.diagnosis_tool.lib.sence;

import android.content.Context;
import android.os.Bundle;

import com.syvitia.diagnosis_tool.lib.bean.IGGTestBean;

import java.util.ArrayList;

public class IGGDiagnosisSence extends IGGSence{
	
	private DiagnosisSenceDelegate delegate;
	
	public IGGDiagnosisSence(Context context,DiagnosisSenceDelegate delegate)
	{
		super(context,delegate);
		this.delegate = delegate;
	}
	
	
	@Override
	public void open() {
		startActivity();
	}

	@Override
	public void back() {
		open();
	}


	@Override
	public Bundle generateCommonParamBundle() {
		Bundle bundle = new Bundle();
		// With a null delegate an empty bundle is returned, and the base class adds no delegate
		// fields either.
		if(delegate != null)
		{
			bundle.putLong("timeout", delegate.getTaskTimeout());
			bundle.putSerializable("test_beans", delegate.getNetworkCheckbeans());
	
		}
		return bundle;
	}
	
	
	
	
	public interface DiagnosisSenceDelegate extends IGGSenceDelegate
	{
		long getTaskTimeout();
		ArrayList<IGGTestBean> getNetworkCheckbeans();
	}
	
}
