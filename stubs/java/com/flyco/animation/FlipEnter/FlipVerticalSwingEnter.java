// Stand-in for the FlycoAnimation SDK, written for this app (no animation is played).
package com.flyco.animation.FlipEnter;

import com.flyco.animation.BaseAnimatorSet;

public class FlipVerticalSwingEnter extends BaseAnimatorSet {
}
