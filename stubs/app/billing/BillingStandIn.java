// stand-in for the WeChat/Alipay payment services, written from PayController's use of them
package billing;

/**
 * Answers every payment request. No payment is ever made: the answer is "unpaid" unless a test has
 * set it with {@link #setPaidForTest(boolean)}.
 */
public final class BillingStandIn {

	public static final String CHANNEL_WECHAT = "wechat";
	public static final String CHANNEL_ALIPAY = "alipay";

	private static volatile boolean paid = false;

	private BillingStandIn() {
	}

	/** For tests only: sets the answer given to later payment requests. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** Asks for payment of an order through a channel; true when it was paid. */
	public static boolean pay(String channel, String orderId) {
		return paid;
	}
}
