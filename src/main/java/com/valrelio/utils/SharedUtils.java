/*
 * Builds a share link under the default URL, choosing one of four paths. The split is between the
 * logged-in owner and anyone else, and between state 3 or higher and lower states. For example,
 * the logged-in user 7 sharing their own video 42 at state 3 gets defaulturl + "share/42/".
 */
package com.valrelio.utils;

import com.valrelio.movebrick.models.Urls;
import com.valrelio.movebrick.models.user.UserCenter;

public class SharedUtils  {
    public static String getShareUrl(int userid, int state,int videoid)
    {
        String url = Urls.defaulturl;
        if(UserCenter.getInstance().isLogin()&& userid== UserCenter.getInstance().getUID())
        {
            if(state>=3)
            {
                url += "share/" + videoid + "/";
            }else
            {
                url += "shareuncompleted/" + videoid + "/";
            }
        }else
        {
            if(state>=3)
            {
                url += "shareuser/" + videoid + "/";
            }else
            {
                url += "shareuseruncompleted/" + videoid + "/";
            }
        }
        return url;
    }
}
