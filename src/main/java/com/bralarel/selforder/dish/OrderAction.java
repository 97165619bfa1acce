/*
 * Item actions and dialog modes; GU_DING main dishes are preselected on load.
 */
package com.bralarel.selforder.dish;

enum OrderAction
{
	GU_DING,
	KE_TI_HUAN,
	KE_ZENG_JIA
}
