/*
 * Each constant's name is both the ZhiFuFangShi Type queried and the PayType value sent.
 */
package com.bralarel.selforder.activity;

enum PayType
{
	WXZF,
	ZFB;
}
