/*
 * Banner list response; each entry holds only a task number and a video thumbnail.
 */
package com.valrelio.movebrick.models.task;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerEntity extends BaseEntity{
	
	@Expose
	public List<Video> videos = new ArrayList<Video>();
	
	public class Video{
		@Expose
		public String taskNo;
		@Expose
		public String videoThumb;
	}
}
