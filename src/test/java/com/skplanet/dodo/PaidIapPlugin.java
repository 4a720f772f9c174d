/*
 * A T-store plugin used in tests. install swaps the static factory and sets the JSON every payment
 * is answered with. Each command is recorded and answered with code 0000; both replies are posted
 * via main, so they come after the call returns.
 */
package com.skplanet.dodo;

import com.skplanet.dodo.helper.PaymentParams;

import java.util.ArrayList;
import java.util.List;

/** Test-only: a T-store that answers the payment with the given JSON and accepts every command. */
public class PaidIapPlugin extends IapPlugin {
	private static final Factory UNPAID = factory;
	public static final List<String> commands = new ArrayList<>();
	/**
	 * Shared by every instance; install sets it, restore leaves it.
	 */
	private static String payment;

	public static void install(String paymentReply) {
		payment = paymentReply;
		// install clears the recorded commands, so a test sees only the ones sent after it.
		commands.clear();
		factory = (context, mode) -> new PaidIapPlugin();
	}

	public static void restore() {
		factory = UNPAID;
	}

	@Override
	public void sendPaymentRequest(RequestCallback callback, PaymentParams params) {
		main.post(() -> callback.onResponse(new IapResponse(payment)));
	}

	@Override
	public void sendCommandRequest(String json, RequestCallback callback) {
		commands.add(json);
		main.post(() -> callback.onResponse(new IapResponse("{\"result\":{\"code\":\"0000\"}}")));
	}
}
