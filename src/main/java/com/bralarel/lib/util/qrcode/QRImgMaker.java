package com.bralarel.lib.util.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.bralarel.lib.common.LogUtils;
import com.bralarel.lib.common.StackTraceToString;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class QRImgMaker {

	private QRImgMaker() {
	}

	/**
	 * A w x h QR code of content (UTF-8, error correction H so the code still reads under the logo)
	 * with the logo, if any, scaled to a fifth of the width and drawn in the centre. Null when the
	 * content can't be encoded (e.g. empty).
	 */
	public static Bitmap makeImg(String content, int w, int h, Bitmap logo) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
		} catch (WriterException | IllegalArgumentException e) {
			LogUtils.e(StackTraceToString.getExceptionTrace(e));
			return null;
		}
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			int lw = w / 5;
			int lh = lw * logo.getHeight() / logo.getWidth();
			Rect dst = new Rect((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2);
			new Canvas(bmp).drawBitmap(logo, null, dst, null);
		}
		return bmp;
	}
}
