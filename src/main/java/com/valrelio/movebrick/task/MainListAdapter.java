/*
 * Feeds a sticky-header list that shows unfinished tasks first and finished tasks after them, read
 * from two lists kept as passed in. Positions below the unfinished list's size index straight into
 * it, and later positions are shifted down by that size into the finished list. The same boundary
 * picks the view type, the header layout and the header id, so rows and section headers stay in
 * step. Each row type inflates its own layout once and keeps its child views in a holder for
 * reuse, and avatars are loaded through the shared ImageLoader.
 */
package com.valrelio.movebrick.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.task.HomeEntity;
import com.valrelio.utils.TimeUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MainListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    Context mContext;
    /**
     * Both lists are stored as passed and read on every call, so their sizes at that moment decide
     * the row count and where the finished section starts.
     */
    List<HomeEntity.UncompletedTask> uncompletedTaskList;
    List<HomeEntity.CompletedTasks> completedTasksList;
    LayoutInflater mInflater;
    /**
     * View type values must stay within 0 to getViewTypeCount() minus 1, which is 0 and 1 here.
     */
    public final static int itemunfinish=0;
    public final static int itemfinish=1;
    public MainListAdapter(Context context,List<HomeEntity.UncompletedTask> unlist,List<HomeEntity.CompletedTasks> list){
        this.mContext=context;
        this.uncompletedTaskList=unlist;
        this.completedTasksList =list;
        mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 unfinished and 2 finished tasks, positions 0 to 2 give type 0 and
        // positions 3 and 4 give type 1.
        return (position<uncompletedTaskList.size())?itemunfinish:itemfinish;
    }


    @Override
    public int getCount() {
        // Rows are the two lists laid end to end, unfinished first; both empty gives zero rows.
        return uncompletedTaskList.size()+completedTasksList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // The type is worked out once and used both to build and to bind the row. A view handed
        // back by the list was recycled for this same type, so its tag holds the matching holder.
        int type=getItemViewType(position);
        if(view==null) {
            switch (type) {
                case itemunfinish:
                    unCompletedHolder unfinishHolder =new unCompletedHolder();
                    view=mInflater.inflate(R.layout.listitem_main_unfinish,null);
                    unfinishHolder.leftimg=(RoundedImageView)view.findViewById(R.id.item_main_unfinish_leftheadimg);
                    unfinishHolder.leftnick=(TextView)view.findViewById(R.id.item_main_unfinish_leftnick);
                    unfinishHolder.leftsubscribe=(TextView)view.findViewById(R.id.item_main_unfinish_leftsubscribe);
                    unfinishHolder.leftzhuan=(TextView)view.findViewById(R.id.item_main_unfinish_leftzhuan);
                    unfinishHolder.leftseximg=(ImageView)view.findViewById(R.id.item_main_unfinish_leftseximg);
                    unfinishHolder.leftTime=(TextView)view.findViewById(R.id.item_main_unfinish_lefttime);
                    unfinishHolder.rightimg=(RoundedImageView)view.findViewById(R.id.item_main_unfinish_rightheadimg);
                    unfinishHolder.rightnick=(TextView)view.findViewById(R.id.item_main_unfinish_rightnick);
                    unfinishHolder.rightsubscribe=(TextView)view.findViewById(R.id.item_main_unfinish_rightsubscribe);
                    unfinishHolder.rightzhuan=(TextView)view.findViewById(R.id.item_main_unfinish_rightzhuan);
                    unfinishHolder.rightseximg=(ImageView)view.findViewById(R.id.item_main_unfinish_rightseximg);
                    unfinishHolder.content=(TextView)view.findViewById(R.id.item_main_unfinish_content);
                    view.setTag(unfinishHolder);
                    break;
                case itemfinish:
                    completedHolder finishHolder=new completedHolder();
                    view=mInflater.inflate(R.layout.listitem_main_finish,null);
                    finishHolder.headimg=(RoundedImageView)view.findViewById(R.id.item_main_finish_headimg);
                    finishHolder.txtcontent=(TextView)view.findViewById(R.id.item_main_finish_content);
                    finishHolder.txtnick=(TextView)view.findViewById(R.id.item_main_finish_nickname);
                    finishHolder.txttips=(TextView)view.findViewById(R.id.item_main_finish_tips);
                    finishHolder.imgsex=(ImageView)view.findViewById(R.id.item_main_finish_seximg);
                    view.setTag(finishHolder);
                    break;
            }

        }
        switch (type) {
            case itemunfinish:
                unCompletedHolder unfinishHolder =(unCompletedHolder)view.getTag();
                HomeEntity.UncompletedTask u=uncompletedTaskList.get(position);
                // The left side always takes the first top video, so every unfinished task is
                // expected to carry at least one.
                unfinishHolder.leftsubscribe.setText("订阅："+u.topvideos.videos.get(0).user.fanscount);
                unfinishHolder.leftnick.setText(u.topvideos.videos.get(0).user.name);
                unfinishHolder.leftzhuan.setText("砖数："+u.topvideos.videos.get(0).addbricks);
                ImageLoader.getInstance().displayImage(u.topvideos.videos.get(0).user.headThumb,unfinishHolder.leftimg);
                // Gender 0 picks the female icon and any other value picks the male icon, the same
                // rule used for the right side and for finished rows.
                if(u.topvideos.videos.get(0).user.gender==0)
                {
                    unfinishHolder.leftseximg.setImageResource(R.drawable.setting_icon_female);
                }
                else
                {
                    unfinishHolder.leftseximg.setImageResource(R.drawable.setting_icon_male);
                }
                // The remaining-time text is derived from the task's expireTime by TimeUtils.
                String timestr=TimeUtils.getWillEndTimeSpan(u.expireTime);
                unfinishHolder.leftTime.setText("剩余"+timestr);
                unfinishHolder.content.setText(u.require);
                // A second top video fills the right side as the opponent. Otherwise every
                // right-side field is reset below, since a recycled row may still show an earlier
                // task's opponent.
                if(u.topvideos.videos.size()>1)
                {
                    unfinishHolder.rightsubscribe.setText("订阅："+u.topvideos.videos.get(1).user.fanscount);
                    unfinishHolder.rightzhuan.setText("砖数："+u.topvideos.videos.get(1).addbricks);
                    unfinishHolder.rightnick.setText(u.topvideos.videos.get(1).user.name);
                    ImageLoader.getInstance().displayImage(u.topvideos.videos.get(1).user.headThumb, unfinishHolder.rightimg);
                    if(u.topvideos.videos.get(1).user.gender==0)
                    {
                        unfinishHolder.rightseximg.setImageResource(R.drawable.setting_icon_female);
                    }
                    else
                    {
                        unfinishHolder.rightseximg.setImageResource(R.drawable.setting_icon_male);
                    }
                }
                else
                {
                    // no opponent yet: show placeholder values
                    unfinishHolder.rightsubscribe.setText("订阅：0");
                    unfinishHolder.rightzhuan.setText("砖数：0");
                    unfinishHolder.rightnick.setText("暂无对手");
                    // a load still pending for the row's last opponent would land over the placeholder
                    ImageLoader.getInstance().cancelDisplayTask(unfinishHolder.rightimg);
                    unfinishHolder.rightimg.setImageResource(R.drawable.defalutface);
                    // The placeholder reuses the female icon, the same one gender 0 gets.
                    unfinishHolder.rightseximg.setImageResource(R.drawable.setting_icon_female);
                }
                break;
            case itemfinish:
                completedHolder finishHolder=(completedHolder)view.getTag();
                // Example: with 3 unfinished tasks, position 3 reads finished index 0 and position
                // 4 reads index 1.
                HomeEntity.CompletedTasks c= completedTasksList.get(position-uncompletedTaskList.size());
                // One text view carries both the reward and the uploader's fan count, joined by
                // spaces.
                finishHolder.txttips.setText("砖数："+c.reward+"   " + "订阅："+c.video.user.fanscount);
                finishHolder.imgsex.setImageResource((c.video.user.gender==0)?R.drawable.setting_icon_female:R.drawable.setting_icon_male);
                finishHolder.txtnick.setText(c.video.user.name);
                finishHolder.txtcontent.setText(c.task.task.require);
                ImageLoader.getInstance().displayImage(c.video.user.headThumb,finishHolder.headimg);
                break;
        }

        return view;
    }


    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        // A new header is inflated on every call and the passed view is not reused. The layout
        // follows the same boundary as getItemViewType, so a header always matches its section.
        view=(position<uncompletedTaskList.size())? mInflater.inflate(R.layout.listheader_main,viewGroup,false):
                mInflater.inflate(R.layout.listheader_main_finish,viewGroup,false);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky list groups rows by this id: 0 for every unfinished row and 1 for every
        // finished one, giving one header per section. With no unfinished tasks, every row gets id
        // 1 and only the finished header appears.
        return (position<uncompletedTaskList.size())?0:1;
    }


    /**
     * Caches the child views of a finished-task row, which shows one uploader and the task
     * requirement.
     */
    static class completedHolder
    {
        public RoundedImageView headimg;
        public ImageView imgsex;
        public TextView txtnick;
        public TextView txttips;
        public TextView txtcontent;
    }
    /**
     * Caches the child views of an unfinished-task row: a left and a right uploader, the time left
     * and the task requirement.
     */
    static class unCompletedHolder
    {
        public RoundedImageView leftimg;
        public TextView leftnick;
        public TextView leftsubscribe;
        public TextView leftzhuan;
        public ImageView leftseximg;
        public TextView leftTime;
        public RoundedImageView rightimg;
        public TextView rightnick;
        public TextView rightsubscribe;
        public TextView rightzhuan;
        public ImageView rightseximg;
        public TextView content;
    }
}
