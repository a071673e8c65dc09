package org.zalbevik.chihuobang.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.CHBApplication;

/**
 * The order info that Alipay's PayTask takes, made from the merchant's settings (the string
 * resources alipay_partner, alipay_seller, alipay_rsa_private and alipay_notify_url), and its RSA
 * signature with the merchant's private key.
 */
public class CHBPayUtil {

    /**
     * The order info in Alipay's key="value"&... form.
     */
    public static String getOrderInfo(String subject, String body, String outTradeNo, String totalFee) {
        CHBApplication app = CHBApplication.getInstance();
        return "partner=\"" + app.getString(R.string.alipay_partner) + "\""
                + "&seller_id=\"" + app.getString(R.string.alipay_seller) + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&notify_url=\"" + app.getString(R.string.alipay_notify_url) + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /**
     * SHA1 with RSA over the order info with the merchant's private key (PKCS8, base64), in base64;
     * "" when there is no usable key, so the order goes out unsigned and Alipay refuses it.
     */
    public static String sign(String content) {
        try {
            byte[] key = Base64.decode(CHBApplication.getInstance().getString(R.string.alipay_rsa_private), Base64.DEFAULT);
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
