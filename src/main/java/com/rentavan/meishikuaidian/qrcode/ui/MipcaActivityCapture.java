/*
 * Scans table QR codes from the live camera preview and opens ordering for the scanned table.
 * surfaceCreated opens the camera and starts preview callbacks, each frame is decoded with ZXing,
 * and a decoded text is parsed in handleCode as JSON or else as URL parameters. A valid order code
 * triggers a restaurant lookup that opens OrderFoodActivity and finishes this screen. The handling
 * flag stops further frames from being decoded while a code is being processed, and
 * surfaceDestroyed releases the camera.
 */
package com.rentavan.meishikuaidian.qrcode.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.ui.order.OrderFoodActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * @FileName MipcaActivityCapture.java
 * @Description 扫描餐桌二维码：识别相机预览帧，点餐码打开点餐界面
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Non-null only between a successful open in surfaceCreated and surfaceDestroyed.
	 */
	private Camera camera;
	/**
	 * One reader is reused for all frames and reset after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * True from a successful decode until the code is rejected, the restaurant is not found or the
	 * request fails. Preview callbacks arrive on the thread that opened the camera, here the UI
	 * thread, so the flag is read and written there without locking.
	 */
	private boolean handling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Restricting formats to QR_CODE keeps the reader from trying other barcode types on each
		// frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns null when there is no back-facing camera, and the next call
			// then throws a RuntimeException that the catch below turns into a toast.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			ToastUtil.showShort(this, "无法打开相机");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// Clearing the callback before stopping and releasing keeps frames from arriving for a
			// released camera; nulling the field prevents a second release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handling) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Wraps the whole frame, and only its first width*height luminance bytes are read; a
		// 640x480 preview reads 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Set before handleCode so frames arriving during the network request are skipped at
			// the top of this method.
			handling = true;
			handleCode(text);
		} catch (ReaderException e) {
			// 这一帧没有二维码
		} finally {
			// Runs after both success and failure, so a failed frame leaves no state behind for
			// the next one.
			reader.reset();
		}
	}

	/**
	 * 点餐码：{"type":1,"business_id":..,"seat_id":..} 或 http://www.qrcode-host.example/...?type=1&business_id=..&seat_id=..
	 */
	private void handleCode(String text) {
		// A null from the JSON parser means the text was not JSON, so the URL-parameter parser is
		// tried next.
		Map<String, Object> code = JsonUtil.getQrCodeResult(text);
		if (code == null) {
			code = JsonUtil.getQrCode(text);
		}
		Object type = code.get("type");
		// All three keys must be present, and the type's toString must equal the string form of
		// CODE_ORDER exactly. Otherwise scanning resumes by clearing handling.
		if (type == null || code.get("business_id") == null || code.get("seat_id") == null
				|| !String.valueOf(JsonUtil.CodeTyoe.CODE_ORDER).equals(type.toString())) {
			ToastUtil.showShort(this, "不是美食快点的点餐二维码");
			handling = false;
			return;
		}
		final String businessId = code.get("business_id").toString();
		final String seatId = code.get("seat_id").toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cloudId", businessId);
		// Sends an empty userId when nobody is signed in.
		params.put("userId", MyAppData.userInfo == null ? "" : MyAppData.userInfo.getId());
		HttpUtil.post("http://www.foodapp-server.example/meishiappserver/services/RestaurantInfoServer/GetRestaurantInfo",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The response is parsed as an array of restaurant records, and a null
						// result is treated as an unknown restaurant.
						RestaurantInfoModel model = JsonUtil.getMolde(content, RestaurantInfoModel[].class);
						if (model == null) {
							ToastUtil.showShort(MipcaActivityCapture.this, "没有找到该商家");
							handling = false;
							return;
						}
						Intent intent = new Intent(MipcaActivityCapture.this, OrderFoodActivity.class);
						intent.putExtra("businessid", businessId);
						intent.putExtra("businessname", model.getRestaurantName());
						intent.putExtra("seat_id", seatId);
						startActivity(intent);
						// Finishing here keeps the scanner off the back stack behind the ordering
						// screen.
						finish();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ToastUtil.show(MipcaActivityCapture.this, R.string.net_error);
						// Clearing the flag lets the next frame with the same code try the request
						// again.
						handling = false;
					}
				});
	}
}
