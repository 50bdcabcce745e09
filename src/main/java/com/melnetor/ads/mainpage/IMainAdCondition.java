/*
 * Adds a per-position load check to the general ad condition.
 */
package com.melnetor.ads.mainpage;

import com.melnetor.ads.IAdCondition;

public interface IMainAdCondition  extends IAdCondition {
    boolean canLoadAd(int position);
}
