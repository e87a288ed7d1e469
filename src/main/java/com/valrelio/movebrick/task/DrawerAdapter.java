/*
 * Supplies a fixed four-row drawer list in which each row gets an icon, a left label and optional
 * right text, and the first row also shows a notification dot and a task count badge. Row content
 * is chosen by position in getView. It reads the current user from UserCenter and two static
 * values on MainActivity each time a row is bound, so changes to them appear only when the rows
 * are bound again.
 */
package com.valrelio.movebrick.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelio.movebrick.R;
import com.valrelio.movebrick.models.user.LoginEntity;
import com.valrelio.movebrick.models.user.UserCenter;

public class DrawerAdapter extends BaseAdapter{

    Context mContext;
    public DrawerAdapter(Context context){
        this.mContext=context;
    }

    @Override
    public int getCount() {
        // The row count is fixed here, and the switch in getView covers positions 0 to 3. Raising
        // it without adding a case would leave the extra rows showing whatever a recycled view
        // last held.
        return 4;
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
        Holder holder;
        if(view==null)
        {
            holder=new Holder();
            // Inflated with no parent, so the row is not yet attached and the list attaches it
            // itself after getView returns.
            view= LayoutInflater.from(mContext).inflate(R.layout.listitem_drawer,null);
            holder.txtleft=(TextView)view.findViewById(R.id.draweritem_left);
            holder.txtright=(TextView)view.findViewById(R.id.draweritem_right);
            holder.img=(ImageView)view.findViewById(R.id.draweritem_img);
            holder.tipsimg=(ImageView)view.findViewById(R.id.drawer_tipspoint);
            holder.tasktipscount=(TextView)view.findViewById(R.id.draweritem_taskpointcount);
            holder.tasktipslayout=(RelativeLayout)view.findViewById(R.id.draweritem_tasktips_layout);
            // The holder rides on the view's tag, so a recycled view skips the six findViewById
            // lookups and only has its contents reset below.
            view.setTag(holder);
        }
        else
        {
            holder=(Holder)view.getTag();
        }
        // Fetched on every bind, though only the first row reads it, for the user's completed task
        // count.
        LoginEntity.User u= UserCenter.getInstance().getUser();
        switch(position)
        {
            case 0:
                holder.img.setImageResource(R.drawable.drawer_1);
                holder.txtleft.setText("我的搬砖");
                // The dot and the badge follow separate MainActivity values. With taskTipsCount 3
                // the badge shows "3" and the right text gives the user's task count; with 0 the
                // badge is hidden and the right text is blanked.
                if(MainActivity.showNotificationTips)
                {
                    holder.tipsimg.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.tipsimg.setVisibility(View.GONE);
                }
                if(MainActivity.taskTipsCount>0)
                {
                    holder.tasktipslayout.setVisibility(View.VISIBLE);
                    holder.tasktipscount.setText(""+MainActivity.taskTipsCount);
                    holder.txtright.setText("你完成了"+u.taskcount+"个任务");
                }
                else
                {
                    holder.tasktipslayout.setVisibility(View.GONE);
                    holder.txtright.setText("");
                }

                break;
            case 1:
                holder.img.setImageResource(R.drawable.drawer_2);
                holder.txtleft.setText("我的钱包");
                holder.txtright.setText("余额，抵用卷");
                // Rows 1 to 3 hide both tips views explicitly, because a recycled view may come
                // from row 0 with them still visible.
                holder.tipsimg.setVisibility(View.GONE);
                holder.tasktipslayout.setVisibility(View.GONE);
                break;
            case 2:
                holder.img.setImageResource(R.drawable.drawer_3);
                holder.txtleft.setText("活动奖励规则");
                holder.txtright.setText("");
                holder.tipsimg.setVisibility(View.GONE);
                holder.tasktipslayout.setVisibility(View.GONE);
                break;
            case 3:
                holder.img.setImageResource(R.drawable.drawer_4);
                holder.txtleft.setText("设置");
                holder.txtright.setText("");
                holder.tipsimg.setVisibility(View.GONE);
                holder.tasktipslayout.setVisibility(View.GONE);
                break;
        }
        return view;
    }
    /**
     * Caches the child views of one drawer row so rebinding a recycled row needs no lookups.
     */
    static class Holder
    {
        public TextView txtleft;
        public TextView txtright;
        public ImageView img;
        public ImageView tipsimg;
        public RelativeLayout tasktipslayout;
        public TextView tasktipscount;
    }
}
