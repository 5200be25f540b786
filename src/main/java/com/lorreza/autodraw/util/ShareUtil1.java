/*
 * Share entry points. Image sharing delegates to ShareUtil, while the text variants send plain
 * text either to QQ, through an ACTION_SEND intent limited to its package, or to WeChat, as a text
 * message through the SDK.
 */
package com.lorreza.autodraw.util;

import android.content.Context;
import android.content.Intent;

import com.lorreza.autodraw.Myapp;
import com.lorreza.autodraw.R;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

/**
 * 分享工具（ShareActivity用）：QQ、微信分享图片或文字
 */
public class ShareUtil1 {

    public static void shareForQQ(Context context, String imgPath) {
        ShareUtil.shareFile(context, ShareUtil.QQ_PACKAGE, R.string.share_qq_str, imgPath, "image/*");
    }

    public static void shareForWechat(Context context, String imgPath) {
        ShareUtil.shareForWechat(context, imgPath);
    }

    public static void shareForQQText(Context context, String text) {
        // Uses the same install check and toast as ShareUtil's file sharing.
        if (!ShareUtil.isInstalled(context, ShareUtil.QQ_PACKAGE)) {
            ShareUtil.showNotInstall(context, R.string.share_qq_str);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(ShareUtil.QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    public static void shareForWechatText(Context context, String text) {
        if (!Myapp.wxapi.isWXAppInstalled()) {
            ShareUtil.showNotInstall(context, R.string.share_wechat_str);
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        ShareUtil.sendToWechat("text", msg);
    }
}
