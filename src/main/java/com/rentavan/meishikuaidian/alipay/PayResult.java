/*
 * Splits Alipay's raw result on semicolons and keeps the resultStatus and result values.
 */
package com.rentavan.meishikuaidian.alipay;

/**
 * 支付宝支付结果：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result"; memo and other
			// keys are ignored.
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = gatValue(resultParam, "result");
			}
		}
	}

	/**
	 * For "resultStatus={9000}" the prefix is 14 characters and the last brace is at index 18,
	 * giving "9000".
	 */
	private String gatValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		return content.substring(prefix.length(), end < prefix.length() ? prefix.length() : end);
	}

	/**
	 * 9000支付成功，8000结果确认中，其他为失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
