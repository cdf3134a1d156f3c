// Stand-in for the maker's com.lb.library: the texts a permission dialog shows. The app's dialog
// parameter classes implement it; a null text falls back to the dialog's own.
package com.lb.library.permission;

import android.content.Context;

public interface PermissionDialogText {

    CharSequence getTitle(Context context);

    CharSequence getMessage(Context context);
}
