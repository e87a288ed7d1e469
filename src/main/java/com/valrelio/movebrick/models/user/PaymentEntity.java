/*
 * One payment transaction record: a model name, a pk, and a Fields block with amount, in/out
 * direction, payment type and time.
 */
package com.valrelio.movebrick.models.user;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

public class PaymentEntity extends BaseEntity{
	@Expose
	public Fields fields;
	@Expose
	public String model;
	@Expose
	public Integer pk;
	public class Fields {

		@Expose
		public String transactionLog;
		@Expose
		public String amount;
		@Expose
		public Integer inOut;
		/**
		 * Unlike the other models, the user here is a plain Integer id, not a User object.
		 */
		@Expose
		public Integer user;
		@Expose
		public Integer paymentType;
		@Expose
		public Integer transactionDateTime;

	}
}
