// Stand-in for the FlycoAnimation SDK, written for this app: dialog animations are not played here.
package com.flyco.animation;

public abstract class BaseAnimatorSet {
}
