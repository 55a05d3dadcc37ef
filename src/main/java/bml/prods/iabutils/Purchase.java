package bml.prods.iabutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned item, read from the purchase data (JSON) that the billing service returns.
 */
public class Purchase {

	private final String _sku;
	private final String _token;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		_sku = o.getString("productId");
		_token = o.getString("purchaseToken");
	}

	public String getSku() { return _sku; }

	public String getToken() { return _token; }
}
