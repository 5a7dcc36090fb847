// Stand-in for the Baidu face SDK UI module's FaceErrorDialog (com.baidu.idl.face.platform.ui): the
// dialog after an identity check, with a recollect and a return button.
package com.baidu.idl.face.platform.ui;

import android.content.Context;

import com.baidu.idl.face.platform.ui.yl.TimeoutDialog;

public class FaceErrorDialog extends TimeoutDialog {
    public FaceErrorDialog(Context context) {
        super(context, "人脸核验已结束");
    }
}
