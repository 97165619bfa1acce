/*
 * Draws the QR code on the UI thread. doInBackground does nothing, so all the work happens in
 * onPostExecute. It picks the WeChat or Alipay hint and logo by whether payUrl contains "weixin:".
 * It then renders payUrl as a 512 by 512 QR bitmap with that logo and shows the amount.
 */
package com.bralarel.selforder.pay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.bralarel.lib.util.qrcode.QRImgMaker;
import com.bralarel.selforder.R;

import java.text.NumberFormat;

final class QrRenderTask extends AsyncTask<String, Void, Void>
{
  final QrPayDialog dialog;

  QrRenderTask(QrPayDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  protected final Void doInBackground(String[] params)
  {
    return null;
  }

  @Override
  protected final void onPostExecute(Void result)
  {
    int i;
    if (this.dialog.payUrl.contains("weixin:"))
    {
      this.dialog.hintView.setText("微信扫一扫，进行付款");
      i = R.drawable.wxlogo;
    }
    else
    {
      this.dialog.hintView.setText("支付宝扫一扫，进行付款");
      i = R.drawable.zfb;
    }
    Bitmap qrBitmap = QRImgMaker.makeImg(this.dialog.payUrl, 512, 512, BitmapFactory.decodeResource(this.dialog.getContext().getResources(), i));
    this.dialog.qrView.setImageBitmap(qrBitmap);
    // The currency format follows the device's default locale.
    this.dialog.amountView.setText(NumberFormat.getCurrencyInstance().format(this.dialog.amount));
  }
}
