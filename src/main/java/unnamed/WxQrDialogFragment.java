package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.fenvatec.huanzhe.R;

import com.dalritec.core.base.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows the WeChat QR code image whose address comes in the QRCodeUrl argument (set by the My tab
 * from getUserHomeUrl). An empty address leaves the image blank. Close dismisses the dialog.
 */
public class WxQrDialogFragment extends BaseDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.dialog_wx_qr, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String url = "";
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("QRCodeUrl", "");
        }
        SimpleDraweeView image = view.findViewById(R.id.qr_image);
        if (image != null && !TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().display(image, url);
        }
        View close = view.findViewById(R.id.qr_close);
        if (close != null) {
            close.setOnClickListener(v -> dismiss());
        }
    }
}
