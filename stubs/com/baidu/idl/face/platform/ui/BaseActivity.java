// Stand-in for the Baidu face SDK UI module's BaseActivity (com.baidu.idl.face.platform.ui), the
// plain activity its screens extend.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
