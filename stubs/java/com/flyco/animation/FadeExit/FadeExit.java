// Stand-in for the FlycoAnimation SDK, written for this app (no animation is played).
package com.flyco.animation.FadeExit;

import com.flyco.animation.BaseAnimatorSet;

public class FadeExit extends BaseAnimatorSet {
}
