package com.alrebex.rongronglc.fragment;

/**
 * 未回款: HadBackFragment's list of the repayment entries not yet paid back.
 */
public class NotBackFragment extends HadBackFragment {

	@Override
	protected String repayed() {
		// HadBackFragment uses this string; "false" selects the entries not yet paid back.
		return "false";
	}
}
