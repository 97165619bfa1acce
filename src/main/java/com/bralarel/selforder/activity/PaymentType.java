/*
 * Payment kinds; each name is matched against ZhiFuFangShi.Type when a method id is looked up.
 */
package com.bralarel.selforder.activity;

enum PaymentType {
  WXZF, ZFB, HYK, OTHER
}
