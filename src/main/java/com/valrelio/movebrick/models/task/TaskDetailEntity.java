/*
 * Task detail response: one HomeEntity.Task_ record plus the videos listed under it.
 */
package com.valrelio.movebrick.models.task;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskDetailEntity extends BaseEntity {

	@Expose
	public HomeEntity.Task_ task;
	@Expose
	public List<Video> videos = new ArrayList<Video>();

	/**
	 * Marked Serializable and reused as the video type by HomeEntity.CompletedTasks,
	 * MyMoveBrickEntity.BestVideo and NotifyEntity; it names its uploader with HomeEntity.User.
	 */
	public class Video implements Serializable{

		@Expose
		public HomeEntity.User user;
		@Expose
		public String video;
		@Expose
		public String videoThumb;
		@Expose
		public Integer pk;
		@Expose
		public String taskNo;
		@Expose
		public Integer playedCount;
		@Expose
		public Integer uploadTime;
		@Expose
		public Integer recommendCount;
		@Expose
		public String require;
		@Expose
		public Boolean isWin;
		@Expose
		public Integer reward;
		@Expose
		public String scoreAvg;
		@Expose
		public Boolean isBanner;

	}
}
