package cn.fenvatec.huanzhe.bdface;

import android.os.Bundle;

import cn.fenvatec.huanzhe.R;

import com.baidu.idl.face.platform.ui.BaseActivity;

/**
 * The real-name verification privacy agreement, opened from FaceProtoActivity. The text is in the
 * layout; the back icon closes the page.
 */
public class FaceHomeAgreementActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_home_agreement);
        findViewById(R.id.agreement_back).setOnClickListener(view -> finish());
    }
}
