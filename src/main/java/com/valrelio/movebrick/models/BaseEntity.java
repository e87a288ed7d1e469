/*
 * Error code and message fields inherited by the response models that extend this.
 */
package com.valrelio.movebrick.models;

import com.google.gson.annotations.Expose;

public class BaseEntity {

	@Expose
	public Integer error;
	@Expose
	public String errorMsg;
}
