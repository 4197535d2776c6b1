package com.norrifen.pay;

import android.app.Activity;

import com.norrifen.utils.SMLog;

import org.json.JSONException;
import org.json.JSONObject;

import billing.BillingStandIn;

/**
 * Hands WeChat and Alipay payments requested by the H5 pages on to the billing service and reports
 * the answer back to the page as a JSONObject:
 * {"pay_type":1|2, "orderId" (WeChat) or "out_trade_no" (Alipay), "attach", "status":"paid"|"unpaid"}.
 */
public class PayController {

	public static final String STATUS_PAID = "paid";
	public static final String STATUS_UNPAID = "unpaid";

	public interface PayCallBack {
		void setDataToJS(Object object);
	}

	private static PayController instance;

	private PayController() {
	}

	public static synchronized PayController getInstance() {
		if (instance == null) {
			instance = new PayController();
		}
		return instance;
	}

	public void WeChatPay(String orderId, String attach, PayCallBack callBack, Activity activity) {
		boolean paid = BillingStandIn.pay(BillingStandIn.CHANNEL_WECHAT, orderId);
		report(callBack, 1, "orderId", orderId, attach, paid);
	}

	public void AliPay(String outTradeNo, String attach, PayCallBack callBack, String body,
			String totalFee, Activity activity) {
		boolean paid = BillingStandIn.pay(BillingStandIn.CHANNEL_ALIPAY, outTradeNo);
		report(callBack, 2, "out_trade_no", outTradeNo, attach, paid);
	}

	private void report(PayCallBack callBack, int payType, String orderKey, String orderId,
			String attach, boolean paid) {
		JSONObject result = new JSONObject();
		try {
			result.put("pay_type", payType);
			result.put(orderKey, orderId);
			result.put("attach", attach);
			result.put("status", paid ? STATUS_PAID : STATUS_UNPAID);
		} catch (JSONException e) {
			SMLog.e("PayController " + e.getMessage());
		}
		if (callBack != null) {
			callBack.setDataToJS(result);
		}
	}
}
