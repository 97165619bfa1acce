package com.bralarel.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public final class BitmapDecoder {

	private BitmapDecoder() {
	}

	/**
	 * Decodes the file with the largest power-of-two inSampleSize that still leaves the picture at
	 * least reqW x reqH (the usual Android recipe). Null when the file is missing or not a picture.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqW, int reqH) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (reqW > 0 && reqH > 0) {
			while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
