package com.alrebex.rongronglc.fragment;

/**
 * 过期的优惠券: MyGouponKYFragment's list of the coupons whose expiry date has passed.
 */
public class MyCouponGQFragment extends MyGouponKYFragment {

	/**
	 * true makes the base list show only coupons past their expiry date.
	 */
	@Override
	protected boolean expired() {
		return true;
	}
}
