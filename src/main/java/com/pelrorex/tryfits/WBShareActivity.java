/*
 * Subclasses the share library's callback activity unchanged, adding no members of its own.
 */
package com.pelrorex.tryfits;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
