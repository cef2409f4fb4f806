/*
 * Holds one project's details under a data key: ProductValue wraps a single DataBean, whose fields
 * are strings except the int id and an optional InvestingBean with two int amounts. DataBean is
 * Parcelable, so a project can travel in an Intent or Bundle. writeToParcel and CREATOR must walk
 * the fields in exactly the same order, because a parcel carries no field names. Nothing in these
 * classes assigns the fields except CREATOR, so on any other path they can only be set
 * reflectively. The getters return whatever was set, null included.
 */
package com.alrebex.rongronglc.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductValue {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean implements Parcelable {

		private int id;
		private String title;
		private String serialNo;
		private String repayType;
		private String borrowRateDesc;
		private String borrowPeriod;
		private String borrowAmt;
		private String minInvestAmt;
		private String maxInvestAmt;
		private String status;
		private String startInvestTime;
		private String endInvestTime;
		private String message;
		private String borrower;
		private String usage;
		private String repayDate;
		private String intro;
		private String creditAmt;
		private String searchInfo;
		private String guaranteeInfo;
		private InvestingBean investing;

		/**
		 * Reads in the order writeToParcel writes: the int id, then the nineteen strings, then a
		 * presence flag. Adding, removing or reordering a field on one side only shifts every
		 * later read.
		 */
		public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
			@Override
			public DataBean createFromParcel(Parcel in) {
				DataBean bean = new DataBean();
				bean.id = in.readInt();
				bean.title = in.readString();
				bean.serialNo = in.readString();
				bean.repayType = in.readString();
				bean.borrowRateDesc = in.readString();
				bean.borrowPeriod = in.readString();
				bean.borrowAmt = in.readString();
				bean.minInvestAmt = in.readString();
				bean.maxInvestAmt = in.readString();
				bean.status = in.readString();
				bean.startInvestTime = in.readString();
				bean.endInvestTime = in.readString();
				bean.message = in.readString();
				bean.borrower = in.readString();
				bean.usage = in.readString();
				bean.repayDate = in.readString();
				bean.intro = in.readString();
				bean.creditAmt = in.readString();
				bean.searchInfo = in.readString();
				bean.guaranteeInfo = in.readString();
				// InvestingBean is not Parcelable, so its two ints are inlined after a flag. A 1
				// means they follow; a 0 leaves investing null, as it was when written.
				if (in.readInt() == 1) {
					bean.investing = new InvestingBean();
					bean.investing.investedAmt = in.readInt();
					bean.investing.availableAmt = in.readInt();
				}
				return bean;
			}

			@Override
			public DataBean[] newArray(int size) {
				return new DataBean[size];
			}
		};

		/**
		 * No file descriptors are written, so the contents mask is 0.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(title);
			dest.writeString(serialNo);
			dest.writeString(repayType);
			dest.writeString(borrowRateDesc);
			dest.writeString(borrowPeriod);
			dest.writeString(borrowAmt);
			dest.writeString(minInvestAmt);
			dest.writeString(maxInvestAmt);
			dest.writeString(status);
			dest.writeString(startInvestTime);
			dest.writeString(endInvestTime);
			dest.writeString(message);
			dest.writeString(borrower);
			dest.writeString(usage);
			dest.writeString(repayDate);
			dest.writeString(intro);
			dest.writeString(creditAmt);
			dest.writeString(searchInfo);
			dest.writeString(guaranteeInfo);
			// Writes 0 for a null investing and 1 otherwise, followed by investedAmt and
			// availableAmt; CREATOR reads the flag first to know whether two more ints follow. For
			// example, investing with 500 and 1500 writes 1, 500, 1500, while no investing writes
			// only 0.
			dest.writeInt(investing == null ? 0 : 1);
			if (investing != null) {
				dest.writeInt(investing.investedAmt);
				dest.writeInt(investing.availableAmt);
			}
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getSerialNo() {
			return serialNo;
		}

		public String getRepayType() {
			return repayType;
		}

		public String getBorrowRateDesc() {
			return borrowRateDesc;
		}

		public String getBorrowPeriod() {
			return borrowPeriod;
		}

		public String getBorrowAmt() {
			return borrowAmt;
		}

		public String getMinInvestAmt() {
			return minInvestAmt;
		}

		public String getMaxInvestAmt() {
			return maxInvestAmt;
		}

		public String getStatus() {
			return status;
		}

		public String getStartInvestTime() {
			return startInvestTime;
		}

		public String getEndInvestTime() {
			return endInvestTime;
		}

		public String getMessage() {
			return message;
		}

		public String getBorrower() {
			return borrower;
		}

		public String getUsage() {
			return usage;
		}

		public String getRepayDate() {
			return repayDate;
		}

		public String getIntro() {
			return intro;
		}

		public String getCreditAmt() {
			return creditAmt;
		}

		public String getSearchInfo() {
			return searchInfo;
		}

		public String getGuaranteeInfo() {
			return guaranteeInfo;
		}

		public InvestingBean getInvesting() {
			return investing;
		}

		/**
		 * Amounts as ints, also used by RecommendProject's rows. It has no parcel code of its own,
		 * so DataBean writes its two fields.
		 */
		public static class InvestingBean {

			private int investedAmt;
			private int availableAmt;

			public int getInvestedAmt() {
				return investedAmt;
			}

			public int getAvailableAmt() {
				return availableAmt;
			}
		}
	}
}
