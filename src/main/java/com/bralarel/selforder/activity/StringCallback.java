/*
 * Single-method callback that receives one string result.
 */
package com.bralarel.selforder.activity;

public interface StringCallback
{
    public void onResult(String result);
}
