package com.syvitia.crm.common.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class IGGColorSetKeyUtils {
	/**
	 * key is a comma-separated list, and every occurrence of each part in text gets the color. An
	 * empty key, or an empty part, colors nothing.
	 */
	public static SpannableString settext(String key, String text, int color) {
		SpannableString sp = new SpannableString(text);

		if (key.length() > 0) {
			String[] strtemp = key.split(",");

			for (int i = 0; i < strtemp.length; i++) { // 获取对象
				String tempkey = strtemp[i];
				int fend = 0;
				while (tempkey.length() > 0) {
					int fstart = text.indexOf(tempkey, fend);
					// The search resumes after a match, so matches never overlap: "aa" in "aaa" is
					// colored once.
					fend = fstart + tempkey.length();
					if (fstart == -1) {
						break;
					}
					sp.setSpan(new ForegroundColorSpan(color), fstart, fend,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}

		return sp;
	}
}
