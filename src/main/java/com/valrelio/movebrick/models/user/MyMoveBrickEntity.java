/*
 * Personal page response: the user, their best video with its task, and a history of dated info
 * entries.
 */
package com.valrelio.movebrick.models.user;

import com.google.gson.annotations.Expose;
import com.valrelio.movebrick.models.BaseEntity;
import com.valrelio.movebrick.models.task.HomeEntity;
import com.valrelio.movebrick.models.task.TaskDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class MyMoveBrickEntity  extends BaseEntity{
	@Expose
	public HomeEntity.User user;
	@Expose
	public BestVideo bestVideo;
	public List<UserInfo> userInfos = new ArrayList<UserInfo>();

	public class UserInfo{
		@Expose
		public Integer date;
		@Expose
		public List<Info> infos = new ArrayList<Info>();
	}

	public class Info{

		@Expose
		public Integer infoDate;
		@Expose
		public Integer infoType;
		@Expose
		public String infoDesc;
		/**
		 * Names HomeEntity.Task_ explicitly, since an unqualified Task_ here would mean this
		 * class's own nested Task_ below.
		 */
		@Expose
		public HomeEntity.Task_ task;
		@Expose
		public HomeEntity.Video video;

	}

	public class BestVideo{

		@Expose
		public HomeEntity.Task task;
		@Expose
		public TaskDetailEntity.Video video;

	}

	public class Task_ extends BaseEntity{

		@Expose
		private HomeEntity.Task task;
		@Expose
		private List<HomeEntity.Video> videos = new ArrayList<HomeEntity.Video>();

	}
}
