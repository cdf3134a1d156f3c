// Stand-in for the maker's base library com.prisario.base.activity.BActivity: the root activity
// class of the maker's apps, which the app's BaseActivity extends and its fragments and dialogs
// are typed on.
package com.prisario.base.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BActivity extends AppCompatActivity {
}
