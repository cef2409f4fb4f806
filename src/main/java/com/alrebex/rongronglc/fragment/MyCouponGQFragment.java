package com.alrebex.rongronglc.fragment;

/**
 * 过期的优惠券: COUPON_LIST takes no status parameter, so this tab is MyGouponKYFragment's list as
 * it stands.
 */
public class MyCouponGQFragment extends MyGouponKYFragment {
}
