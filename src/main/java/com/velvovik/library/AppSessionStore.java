/*
 * Declares a Context-based contract for keeping session data: a string value, a flag and a count,
 * with init and clear methods and setters for a name and a state.
 */
package com.velvovik.library;

import android.content.Context;

public interface AppSessionStore {

    void init(Context context);

    void setValue(Context context,String value);

    void setName(String name);

    String getValue(Context context);

    void setFlag(Context context, boolean flag);
    boolean isEnabled(Context context);

    int getCount(Context context);

    void setState(int state);

    void clear(Context context);
}
