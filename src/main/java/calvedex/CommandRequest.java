package calvedex;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {

	/**
	 * 수행될 명령어
	 */
	public final String method;

	/**
	 * 파라미터
	 */
	public final Parameter param;

	public static class Parameter {
		/**
		 * 구매가능한 상품에 한함.
		 */
		public final List<String> product_id = new ArrayList<String>();
		public final String action;
		public final String appid;

		/**
		 * @param appid
		 *            차감(쓰기, 사용하기) - subtract_points<br>
		 *            appid - 스토어에 등록한 APP ID<br>
		 *            action - "subtract_points", "consume_all_items", "initialize_items"<br>
		 *            product_id - 구매가능한 상품에 한함.<br>
		 *            <br>
		 */
		private Parameter(String appid, String action, String... productId) {
			this.appid = appid;
			this.action = action;
			if (productId != null) {
				for (int i = 0, length = productId.length; i < length; i++) {
					product_id.add(productId[i]);
				}
			}
		}

		private Parameter(String appid, String... productId) {
			this.appid = appid;
			this.action = null;
			if (productId != null) {
				for (int i = 0, length = productId.length; i < length; i++) {
					product_id.add(productId[i]);
				}
			}
		}

		/**
		 * @param appid
		 *            스토어에 등록한 APP ID<br>
		 * @param productId
		 *            구매가능한 상품에 한함.
		 * @return Parameter
		 */
		public static Parameter makeParam(String appid, String... productId) {
			return new Parameter(appid, productId);
		}

		/**
		 * @param appid
		 *            스토어에 등록한 APP ID<br>
		 * @param action
		 *            "subtract_points", "consume_all_items", "initialize_items"
		 * @param productId
		 *            구매가능한 상품에 한함.
		 * @return Parameter
		 */
		public static Parameter makeParam(String appid, String action,
				String[] productId) {
			return new Parameter(appid, action, productId);
		}

	}

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}
}
