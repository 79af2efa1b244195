// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: keeps the activity that the app hands it.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper
{
    private static Activity s_activity = null;

    public static void init(Activity activity)
    {
        s_activity = activity;
    }

    public static Activity getActivity()
    {
        return s_activity;
    }
}
