// Stand-in for the xUtils 2 SDK (ViewUtils), written for this app.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Sets @ViewInject fields from the activity's views and binds @OnClick methods as click listeners. */
public class ViewUtils {

    public static void inject(final Activity activity) {
        try {
            for (Field f : activity.getClass().getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                f.setAccessible(true);
                // Unlike xUtils 2, which assigns a field only when its view is found, this stub
                // also assigns null when the id is not in the current layout.
                f.set(activity, activity.findViewById(vi.value()));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        for (final Method m : activity.getClass().getDeclaredMethods()) {
            OnClick oc = m.getAnnotation(OnClick.class);
            if (oc == null) continue;
            m.setAccessible(true);
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        m.invoke(activity, v);
                    } catch (InvocationTargetException e) {
                        Throwable c = e.getCause();
                        throw c instanceof RuntimeException ? (RuntimeException) c : new RuntimeException(c);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            for (int id : oc.value()) {
                View v = activity.findViewById(id);
                if (v != null) v.setOnClickListener(l);
            }
        }
    }
}
