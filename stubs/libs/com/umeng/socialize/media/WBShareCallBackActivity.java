package com.umeng.socialize.media;

import android.app.Activity;

/**
 * Stand-in for the Umeng activity that receives Weibo's share answer. No share reaches Weibo from
 * the stand-in, so it is an empty activity.
 */
public class WBShareCallBackActivity extends Activity {
}
