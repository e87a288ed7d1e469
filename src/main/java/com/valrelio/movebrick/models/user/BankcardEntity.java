/*
 * Response listing payment cards, each with holder, card and bank details and its owner as a
 * HomeEntity.User.
 */
package com.valrelio.movebrick.models.user;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;
import com.valrelio.movebrick.models.task.HomeEntity;

import java.util.ArrayList;
import java.util.List;

public class BankcardEntity extends BaseEntity {
	@Expose
	public List<Payment> payment = new ArrayList<Payment>();
	public class Payment {

		@Expose
		public String personName;
		/**
		 * phoneNumber and identityCard are typed Object, so any JSON value, null included, can
		 * land in them.
		 */
		@Expose
		public Object phoneNumber;
		@Expose
		public String cardNumber;
		@Expose
		public String bankName;
		@Expose
		public Object identityCard;
		@Expose
		public Integer pk;
		@Expose
		public HomeEntity.User user;

	}

}
