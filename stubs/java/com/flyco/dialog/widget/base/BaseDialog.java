// Stand-in for the FlycoDialog SDK (BaseDialog), written for this app.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.flyco.animation.BaseAnimatorSet;

/** A dialog whose content comes from onCreateView(); setUiBeforShow() runs each time it is shown. */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected String TAG;
    protected Context context;
    private float widthScale = 1f;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        this.TAG = getClass().getSimpleName();
    }

    public abstract View onCreateView();

    public abstract boolean setUiBeforShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView());
        Window w = getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        w.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * widthScale),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return self();
    }

    /** Animations are not played here. */
    public T showAnim(BaseAnimatorSet showAnim) {
        return self();
    }

    /**
     * Ignored here as well, so the dialog closes without animation, whereas FlycoDialog plays this
     * animation when the dialog is dismissed.
     */
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        return self();
    }

    protected int dp2px(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
