package com.alrebex.rongronglc.fragment;

import com.alrebex.rongronglc.utils.ConsTants;

/**
 * 公告: the notice list, in the news list's form; a row opens the notice in NewVlaueActivity.
 */
public class NoticeFragment2 extends NewsCentralFragment2 {

	@Override
	protected String listUrl() {
		return ConsTants.NOTICELIST;
	}

	@Override
	protected String from() {
		// NewVlaueActivity receives this instead of "NewValue" with the clicked id.
		return "NoticeValue";
	}
}
