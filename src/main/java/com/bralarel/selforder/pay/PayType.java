/*
 * Payment kinds a pay button can pick; each selects one payment-method row.
 */
package com.bralarel.selforder.pay;

enum PayType
{
  WXZF,
  ZFB
}
