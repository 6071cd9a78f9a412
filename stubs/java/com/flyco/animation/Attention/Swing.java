// Stand-in for the FlycoAnimation SDK, written for this app (no animation is played).
package com.flyco.animation.Attention;

import com.flyco.animation.BaseAnimatorSet;

public class Swing extends BaseAnimatorSet {
}
